/*
 * Base preference activity that applies a saved theme and restarts itself after any preference
 * change. onCreate reads KEY_THEME into the static currentTheme, applies the matching style before
 * super.onCreate builds views, and registers itself as a preference listener. Any change sets the
 * static shouldRestart flag. The next onResume then finishes the activity and relaunches its own
 * intent without animation. Both static fields are shared by every instance and subclass.
 */
package com.allelia.sndsxx.view.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import com.allelia.sndsxx.R;

public class CommonPrefsActivity extends PreferenceActivity
						implements SharedPreferences.OnSharedPreferenceChangeListener {
	private static final String LOG_TAG = CommonPrefsActivity.class.getName();
	
	public static final String KEY_THEME = "key_current_theme";
	/**
	 * Also the fallback when KEY_THEME has no stored value.
	 */
	public static String currentTheme = "default";
	public static boolean shouldRestart = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(LOG_TAG, "onCreate...");
		// Must run before super.onCreate, because setTheme takes effect only on views created
		// after it.
		readAndSetSettings();
		super.onCreate(savedInstanceState);		
	}
	
	@Override
	public void onResume() {
	    if (shouldRestart) restartAndRefresh();
	    super.onResume();
	}
	
	public void restartAndRefresh() {
	    // Cleared before the relaunch so that the new instance's onResume does not restart again.
	    shouldRestart = false;
	    Intent intent = getIntent();
	    // Transitions are set to zero on both sides of finish so the restart does not animate.
	    overridePendingTransition(0, 0);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    finish();
	    overridePendingTransition(0, 0);
	    startActivity(intent);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
										  String key) {
	    // Any key sets the flag, not only KEY_THEME.
	    shouldRestart = true;
	}
	
	private void readAndSetSettings() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        currentTheme = prefs.getString(KEY_THEME, currentTheme);
        setTypeOfTheme();
        prefs.registerOnSharedPreferenceChangeListener(this);
	}
		
	private void setTypeOfTheme() {
        // An unrecognised value sets no theme; "default" and "darkgray" give the same style.
        if ("default".equals(currentTheme)) {
            setTheme(R.style.AppDarkGreyTheme);
        } else if ("light".equals(currentTheme)){
            setTheme(R.style.AppLightTheme);
        } else if ("dark".equals(currentTheme)){
            setTheme(R.style.AppDarkTheme);
        } else if ("darkgray".equals(currentTheme)){
            setTheme(R.style.AppDarkGreyTheme);
        } else if ("darkblue".equals(currentTheme)){
            setTheme(R.style.AppDarkBlueTheme);
        } else if ("blue".equals(currentTheme)){
            setTheme(R.style.AppBlueTheme);
        }
    }
}
