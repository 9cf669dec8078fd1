package com.allelia.sndsxx;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.allelia.util.WFAndroidUtils;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import wfstandin.WFServerStandIn;

/**
 * Starts the WF server stand-in once per sandbox and points the app's WF client at it.
 */
public class AppTestSupport {
	private static WFServerStandIn server;

	public static synchronized WFServerStandIn server() throws Exception {
		if (server == null) {
			server = new WFServerStandIn(0);
		}
		WFAndroidUtils.writeWFPref(RuntimeEnvironment.getApplication(), "WFServerURL", server.baseUrl());
		return server;
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(20);
		}
	}
}
