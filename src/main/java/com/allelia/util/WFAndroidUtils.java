package com.allelia.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the WF client's own preferences, kept apart from the app's default ones.
 */
public class WFAndroidUtils {

	public static final String WF_PREFS_NAME = "WFPrefs";

	/**
	 * Returns null when the key was never written.
	 */
	public static String readWFPref(Context context, String key) {
		return getPrefs(context).getString(key, null);
	}

	public static void writeWFPref(Context context, String key, String value) {
		// commit writes to storage on the calling thread before returning.
		getPrefs(context).edit().putString(key, value).commit();
	}

	private static SharedPreferences getPrefs(Context context) {
		// MODE_PRIVATE keeps the file readable by this app only.
		return context.getSharedPreferences(WF_PREFS_NAME, Context.MODE_PRIVATE);
	}
}
