/*
 * Builds a Smack VCard from vCard XML with a pull parser, reading only the nickname, the home
 * address fields and the photo. The card is created at START_DOCUMENT. TYPE and BINVAL text is
 * held until PHOTO closes, then set as the avatar. Any exception discards the card and yields
 * null.
 */
package com.allelia.sndsxx.xmpp.util;

import android.util.Log;
import android.util.Xml;

import java.io.InputStream;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.xmlpull.v1.XmlPullParser;

public class VCardParser {
	
	public static VCard getVCard( InputStream source ){
		XmlPullParser parser = Xml.newPullParser();

		VCard card = null;
		String binVal = "";
		// Used as the avatar type when no TYPE element comes before the end of PHOTO.
		String binType = "image/jpeg";
		try {
			parser.setInput(source, "UTF-8");
			int eventType = parser.getEventType();
			//if not end document
			while(eventType != XmlPullParser.END_DOCUMENT){
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					card = new VCard();
					break;
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();
					if("NICKNAME".equalsIgnoreCase(tagName)){
						String value = parser.nextText();
						card.setNickName(value);
					}else if("TYPE".equalsIgnoreCase(tagName)){
						binType = parser.nextText();
					}else if("BINVAL".equalsIgnoreCase(tagName)){
						binVal = parser.nextText();
					}else if("ADR".equalsIgnoreCase(tagName)){
						// Reads every child element up to the closing ADR as a key and value, e.g.
						// <PCODE>123</PCODE> gives key PCODE and value 123; nextText leaves the
						// parser on each child's end tag.
						eventType = parser.next();
						while(eventType != XmlPullParser.END_TAG || !"ADR".equalsIgnoreCase(parser.getName())){
							switch(eventType){
							case XmlPullParser.START_TAG:
								String key = parser.getName();
								String value = parser.nextText();
								card.setAddressFieldHome(key, value);
								break;
							default:

								break;	
							}
							eventType = parser.next();
						}
					}
					break;


				case XmlPullParser.END_TAG:
					if("PHOTO".equalsIgnoreCase(parser.getName())){
						card.setAvatar(binVal,binType);
					}
					break;
				default:
					break;
				}       
				eventType = parser.next();
			}

		}catch (Exception e) {
			Log.e("xml pull error", e.toString());
			card = null;
		}

		return card;
	}

}
