package com.allelia.sndsxx.xmpp.util;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtilities {

	/**
	 * A 16-character hexadecimal code for the text (the middle of its MD5), safe in a file name.
	 */
	public static String get16Code(String text) {
		try {
			// String.valueOf turns null into the text "null", so null is hashed as that word
			// instead of throwing.
			byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			// Bytes 4 to 11 of the 16-byte digest, two hex digits each, give 16 characters.
			for (int i = 4; i < 12; i++) {
				sb.append(String.format("%02x", digest[i]));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * yyyy-MM-dd HH:mm:ss in local time.
	 */
	public static String getDateString(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}
}
