// Stand-in for the Baidu map SDK, a renderer that no registry serves: it keeps what the app sets so that it can be read back, and draws nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	/**
	 * Empty in this stub. Baidu's SDKInitializer sets up the SDK here, before any MapView is made.
	 */
	public static void initialize(Context context) {
	}
}
