/*
 * Turns a Base64 string into a Bitmap, returning null when decoding fails; exceptions are logged,
 * not thrown.
 */
package com.allelia.sndsxx.xmpp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

public class ImageUtils {

	private static final String LOG_TAG = ImageUtils.class.getName();
	
	public static Bitmap stringtoBitmap( String string ){

		//将字符串转换成Bitmap类型  
		Bitmap bitmap = null;
		try {
			byte[] bitmapArray = Base64.decode(string,Base64.CRLF);
			// decodeByteArray yields null for bytes that are not an image.
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);

		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage());
		}
		return bitmap;
	} 
}
