/*
 * Maps a file to a chat message type code, and copies stream data into files. Two routes find the
 * type: one asks the app's content resolver for the MIME type of the file's URI, the other sniffs
 * the file's first bytes. Both hand the MIME string to
 * ChatProvider.ChatsConstants.getFileMessageType. writeToFile creates or truncates the target and
 * relies on writeToStream for the copy.
 */
package com.allelia.sndsxx.xmpp.util;

import android.content.ContentResolver;
import android.net.Uri;

import com.allelia.sndsxx.xmpp.BreezeApplication;
import com.allelia.sndsxx.xmpp.provider.ChatProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

public class FileUtilities {
	
	private static final String TAG = FileUtilities.class.getName();
	
	/**
	 * 获取Uri取得MimeType  通过Uri 得到FILE
	 */
	public static int getFileType(File file)
	{
	   Uri fileUri = Uri.fromFile(file);
	   ContentResolver cr = BreezeApplication.APP_CONTEXT.getContentResolver();
	   String mime = cr.getType(fileUri);
	   LogUtil.d(TAG, "File Mime type is : " + mime);
	   return ChatProvider.ChatsConstants.getFileMessageType(mime);
	}
	
	/**
	 * 获取Uri取得MimeType  通过File产生 getURLConnection 产生流
	 */
	public static int getFileTypeFromContent(File file)
	{
		// This default is returned if reading the file fails.
		int type = ChatProvider.ChatsConstants.MESSAGE_TYPE_FILE;
		try
		{
			// The buffered wrapper supplies the mark/reset support that guessContentTypeFromStream
			// needs to peek at the header.
			InputStream is = new BufferedInputStream(new FileInputStream(file));
			String mimetype = URLConnection.guessContentTypeFromStream(is);
			is.close();
			LogUtil.d(TAG, "File Mime type2 is : " + mimetype);
			type = ChatProvider.ChatsConstants.getFileMessageType(mimetype);
		}
		catch (IOException e)
		{

		}
		return type;
	}


	/**
	 * Copies in 1024-byte chunks until read returns -1; neither stream is closed here, so the
	 * caller owns both.
	 */
	public static void writeToStream(InputStream inputStream,
			OutputStream outputStream) throws IOException {
		byte[] buff = new byte[1024];
		while (true) {
			int read = inputStream.read(buff);
			if (read == -1) {
				return;
			}
			outputStream.write(buff, 0, read);
		}
	}


	public static void writeToFile(InputStream inputStream, File file)
			throws IOException {
		if (file == null) {
			throw new IllegalArgumentException("File cannot be null");
		}
		if (!file.exists()) {
			file.createNewFile();
		}
		if (!file.canWrite()) {
			throw new IllegalArgumentException("Cannot write to provided file");
		}
		// Opening the file truncates any existing content; the input stream is left open for the
		// caller.
		OutputStream output = new FileOutputStream(file);
		try {
			writeToStream(inputStream, output);
			output.flush();
		} finally {
			output.close();
		}
	}
	
}
