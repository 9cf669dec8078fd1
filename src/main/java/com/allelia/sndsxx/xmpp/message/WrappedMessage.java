package com.allelia.sndsxx.xmpp.message;

import com.allelia.sndsxx.xmpp.util.LogUtil;
import com.allelia.sndsxx.xmpp.util.StringUtilities;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Smack message whose body is a JSON string built from tlpWrappedMessage, so every body carries
 * all template keys.
 */
public class WrappedMessage extends Message{
	//用于设置message的body
	public final static String tlpWrappedMessage = "{\"type\":0,\"senderName\":\"\",\"fromUserId\":\"\",\"toUserId\":\"\",\"timeSend\":\"\",\"content\":\"\",\"fileName\":\"\",\"fileSize\":0,\"fileData\":\"\",\"timeLen\":0,\"location_x\":0,\"location_y\":0}";
	
	/** Constructs an empty message without a recipient or sender.
     */
    public WrappedMessage() {
    	super();
    }

    /** Constructs a message to the specified recipient.
     *
     * @param to the recipient of the message.
     */
    public WrappedMessage(String to) {
    	super(to);
    }

    /** Constructs a message  with the specified recipient and type.
     *
     * @param to  the recipient of the message.
     * @param type the type of the message.
     */
    public WrappedMessage(String to, Message.Type type) {
    	super(to, type);
    }

    /**
     * 设置文本消息的body：消息类型、发送者名称、发送者bare jid、接收者bare jid和消息文本(可有表情)
     * @param senderName 发送者名称
     * @param fromUserId 发送者bare jid
     * @param toUserId 接收者bare jid
     * @param content 消息文本(可有表情)
     */
    public void setTextBody(String senderName, String fromUserId, 
    		String toUserId, String content) {
    	try {
			// Parsing the template anew each call gives every message its own object, so no field
			// leaks between messages.
			JSONObject jsonObject = new JSONObject(tlpWrappedMessage);
			// Type 0 marks a text message; setFileBody takes the type from the caller.
			jsonObject.put("type", 0);
			jsonObject.put("senderName", senderName);
			jsonObject.put("fromUserId", fromUserId);
			jsonObject.put("toUserId", toUserId);
			jsonObject.put("content", content);
			// Send time is the local clock at the moment the body is built, not when the packet is
			// sent.
			jsonObject.put("timeSend", StringUtilities.getDateString(System.currentTimeMillis()));
			String wrapperMessage = jsonObject.toString();
			LogUtil.d("WrappedMessage", "wrapperMessage = " + wrapperMessage);
			super.setBody(wrapperMessage);
		} catch (JSONException e) {
			LogUtil.e("WrappedMessage", e.getMessage(),e);
		}
    }
    
    /**设置文件、语音消息
     * @param type
     * @param senderName
     * @param fromUserId
     * @param toUserId
     * @param content
     * @param fileName
     * @param fileSize
     * @param fileData
     * @param timeLen
     */
    public void setFileBody(int type, String senderName, String fromUserId, 
    		String toUserId, String content, String fileName, long fileSize, String fileData, int timeLen) {
    	try {
			JSONObject jsonObject = new JSONObject(tlpWrappedMessage);
			jsonObject.put("type", type);
			jsonObject.put("senderName", senderName);
			jsonObject.put("fromUserId", fromUserId);
			jsonObject.put("toUserId", toUserId);
			jsonObject.put("content", content);
			jsonObject.put("fileName", fileName);
			// Stored as a JSON number; timeLen is an int number too.
			jsonObject.put("fileSize", fileSize);
			jsonObject.put("fileData", fileData);
			jsonObject.put("timeLen", timeLen);
			jsonObject.put("timeSend", StringUtilities.getDateString(System.currentTimeMillis()));
			String wrapperMessage = jsonObject.toString();
			LogUtil.d("WrappedMessage", "wrapperMessage = " + wrapperMessage);
			super.setBody(wrapperMessage);
		} catch (JSONException e) {
			LogUtil.e("WrappedMessage", e.getMessage(),e);
		}
    }
    
	/*
	 * 设置地理位置消息
	 */
	public void setLocationBody(String senderName, String fromUserId, 
			String toUserId, String location_x, String location_y) {
		try {
			JSONObject jsonObject = new JSONObject(tlpWrappedMessage);
			// Type 3 marks a location message.
			jsonObject.put("type", 3);
			jsonObject.put("senderName", senderName);
			jsonObject.put("fromUserId", fromUserId);
			jsonObject.put("toUserId", toUserId);
			// Coordinates are put as strings here, replacing the template's numeric 0, so readers
			// must accept either form.
			jsonObject.put("location_x", location_x);
			jsonObject.put("location_y", location_y);
			jsonObject.put("timeSend", StringUtilities.getDateString(System.currentTimeMillis()));
			String wrapperMessage = jsonObject.toString();
			LogUtil.d("WrappedMessage", "wrapperMessage = " + wrapperMessage);
			super.setBody(wrapperMessage);
		} catch (JSONException e) {
			LogUtil.e("WrappedMessage", e.getMessage(),e);
		}
	}
	
}
