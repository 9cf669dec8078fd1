package com.allelia.wfclient;

import android.content.Context;

import com.allelia.sndsxx.AppConfig;

/**
 * The WF client's view of assets/wfclient.properties; AppConfig reads the same file.
 */
public class WFConfig extends AppConfig {

	/**
	 * Adds nothing; every property lookup is AppConfig's.
	 */
	public WFConfig(Context context) {
		super(context);
	}
}
