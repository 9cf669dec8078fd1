// Stand-in for the JIRA Mobile Connect client (crash and feedback reports), which no registry serves: it only logs.
package com.atlassian.jconnect.droid;

import android.content.Context;
import android.util.Log;

public class Api {
	private static final String LOG_TAG = "jconnect";

	public static void init(Context context) {
		Log.i(LOG_TAG, "feedback client started for " + context.getPackageName());
	}

	public static void handleException(Throwable e) {
		Log.e(LOG_TAG, "exception reported", e);
	}
}
