/*
 * A preference fragment that shows the theme list, and a font list if the XML has one, from a
 * resource, keeping each list's summary equal to its selected entry label. It registers itself on
 * the default SharedPreferences in onCreate and unregisters in onDestroy, so changes made while
 * the screen lives refresh the summaries. onCreate depends on the activity that onAttach stores,
 * which the fragment lifecycle supplies first. The public theme and font constants are the stored
 * values for other code to compare against.
 */
package com.allelia.sndsxx.view.setting;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.allelia.sndsxx.R;

public class ThemePrefs extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	public static final String KEY_FONT_TYPE_EDITOR = "key_font_type_editor";
	public static final String KEY_THEME = "key_current_theme";

	public static final String THEME_DEFAULT = "default";
	public static final String THEME_BLUE = "blue";
	public static final String THEME_DARK = "dark";
	public static final String THEME_DARKBLUE = "darkblue";
	public static final String THEME_LIGHT = "light";
	public static final String THEME_DARKGREY= "darkgray";

	public static final String SANS = "Sans";
	public static final String SERIF = "Serif";
	public static final String MONOSPACE = "Monospace";

	private ListPreference prefTheme, prefFontType;
	private Activity activity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for later use in onCreate, onDestroy and the change listener.
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Two leading spaces pad the title in the action bar.
		activity.getActionBar().setTitle("  " + getString(R.string.change_theme));
		addPreferencesFromResource(R.xml.app_pref_theme);

		// The XML must declare a ListPreference under KEY_THEME, because the summary step below
		// uses it without a null check.
		prefTheme = (ListPreference) findPreference(KEY_THEME);
		// Null while the screen has no font list.
		prefFontType = (ListPreference) findPreference(KEY_FONT_TYPE_EDITOR);

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		sharedPrefs.registerOnSharedPreferenceChangeListener(this);

		// Set once here, because the listener only fires on later changes.
		prefTheme.setSummary(prefTheme.getEntry());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate, using the same default preferences.
		PreferenceManager.getDefaultSharedPreferences(activity).unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			// No summary update is made while the activity is finishing.
			if (!activity.isFinishing()) {
				// Keys other than these two are ignored; the font summary is updated only when
				// that preference exists, and an IllegalStateException from either update is
				// caught and dropped.
				if (KEY_THEME.equals(key))
					prefTheme.setSummary(prefTheme.getEntry());
				else if (KEY_FONT_TYPE_EDITOR.equals(key) && prefFontType != null)
					prefFontType.setSummary(prefFontType.getEntry());
			}
		} catch (IllegalStateException e) {
		}
	}
}
