/*
 * Preference screen fragment that builds its settings list from the prefs_setting XML resource
 * when created.
 */
package com.allelia.sndsxx.xmpp.preferences;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.allelia.sndsxx.R;

/**
 * Main Preferences
 */
public class MainPrefs extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs_setting);
	}
}
