/*
 * A base activity that applies a theme read from the default shared preferences before the screen
 * is built. It registers itself as a listener so any preference change raises a static restart
 * flag. It also gives subclasses shared helpers: a settings and up-navigation menu, a centred long
 * toast, a reused progress dialog, and action bar setup. restartAndRefresh relaunches the same
 * intent without animation and clears the flag.
 */
package com.allelia.sndsxx.view;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.allelia.sndsxx.R;
import com.allelia.sndsxx.view.setting.PrefsActivity;

public class CommonActivity extends FragmentActivity  implements OnSharedPreferenceChangeListener {
    
	private final static String LOG_TAG = CommonActivity.class.getName();
	/**
	 * A preference key whose string value setTypeOfTheme maps to a style.
	 */
	public final static String KEY_THEME = "key_current_theme";
	/** A plain decimal number, such as 12, 12.5 or .5, as the calculators' fields take it. */
	public final static String NUMBER = "[-+]?(\\d+\\.?\\d*|\\.\\d+)";
	
	/**
	 * The flag is static, so it is shared by every instance. It is set by any preference change
	 * and cleared only in restartAndRefresh. Nothing in this class reads it.
	 */
	public static boolean shouldRestart = false;
	
	public String currentTheme = "default";
	private ProgressDialog commonProgressDialog;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate, and so before any subclass calls setContentView,
        // so the chosen style applies to the views that get inflated.
        readAndSetSettings();
        super.onCreate(savedInstanceState);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * The launching intent is reused, so the new instance gets the same extras. The zero
	 * transitions and the no-animation flag make the swap invisible.
	 */
	public void restartAndRefresh() {
		shouldRestart = false;
		Intent intent = getIntent();
		overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		
		overridePendingTransition(0, 0);
		startActivity(intent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d(LOG_TAG, "onCreateOptionsMenu ...");
		getMenuInflater().inflate(R.menu.menu_setting, menu);
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item opens PrefsActivity, and the home (up) arrow closes this screen. Both
        // still return the superclass result.
        if (item.getItemId() == R.id.menu_settings) {
        	Intent intent = new Intent();
			intent.setClass(this, PrefsActivity.class);
			startActivity(intent);
		}else if(item.getItemId() == android.R.id.home) {
			finish();
		}
        return super.onOptionsItemSelected(item);
    }
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Every key sets the flag, not only KEY_THEME.
		shouldRestart = true;
	}
	
	private void readAndSetSettings() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		currentTheme =  settings.getString(KEY_THEME, currentTheme);
		setTypeOfTheme();
		// The listener is registered after the theme is applied, so reading the stored theme here
		// does not itself raise the flag.
		settings.registerOnSharedPreferenceChangeListener(this);
	}
	
	private void setTypeOfTheme() {
		// Both "default" and "darkgray" map to AppDarkGreyTheme. Any other value calls no
		// setTheme, so the activity keeps the theme it already has.
		if ("default".equals(currentTheme)) {
			setTheme(R.style.AppDarkGreyTheme);
		}else if ("light".equals(currentTheme)) {
			setTheme(R.style.AppLightTheme);
		}else if ("dark".equals(currentTheme)) {
			setTheme(R.style.AppDarkTheme);
		}else if ("darkgray".equals(currentTheme)) {
			setTheme(R.style.AppDarkGreyTheme);
		}else if ("darkblue".equals(currentTheme)) {
			setTheme(R.style.AppDarkBlueTheme);
		}else if ("blue".equals(currentTheme)) {
			setTheme(R.style.AppBlueTheme);
		}
	}
	
	public void displayMsg(String strMessage){
		Toast toast = Toast.makeText(getApplicationContext(), strMessage, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);//居中显示
		toast.show();
	}
	
    public void showProDialog() {
    	// The dialog is created on the first call and reused after that. Because it is cancelable,
    	// the back key can close it.
    	if (commonProgressDialog == null) {
    		commonProgressDialog = new ProgressDialog(this);
    		commonProgressDialog.setMessage("正在载入数据...");
		    commonProgressDialog.setIndeterminate(true);
		    commonProgressDialog.setCancelable(true);
    	}
	    commonProgressDialog.show();
	}
    
    public void dismissProDialog() {
    	// This does nothing when showProDialog has never been called.
    	if (commonProgressDialog != null) {
    		commonProgressDialog.dismiss();
    	}
    }
    
    protected void initActionBar(String actionBarTitle) {
    	ActionBar actionBar = getActionBar();
    	final String separator = "  ";
    	// Two spaces are put in front of the title to set it apart from the home icon.
    	actionBar.setTitle(separator + actionBarTitle);
    	actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
    }
}
