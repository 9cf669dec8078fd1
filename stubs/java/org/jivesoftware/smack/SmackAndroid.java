// Stand-in for SmackAndroid of Smack's Android build, which no registry serves: loads Smack's configuration on the plain Java build.
package org.jivesoftware.smack;

import android.content.Context;

public class SmackAndroid {
	private static SmackAndroid instance;

	private SmackAndroid() {
		SmackConfiguration.getVersion();
	}

	/**
	 * Ignores the context, which Smack's SmackAndroid uses to follow network changes for DNS.
	 */
	public static synchronized SmackAndroid init(Context context) {
		if (instance == null) {
			instance = new SmackAndroid();
		}
		return instance;
	}
}
