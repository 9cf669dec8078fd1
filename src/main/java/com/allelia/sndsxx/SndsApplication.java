/*
 * On startup this Application subclass reads a theme name and an auto-update flag from the default
 * shared preferences. It builds the static AppConfig, writes crash-reporting preferences when the
 * config enables them, and records every declared activity name in a static list. The static
 * fields expose the config, the context and these values to other code. Static helpers show
 * centered toasts and read this package's version code and name. In onCreate, appConfig must be
 * assigned before initAcraJiraConfig, which reads it.
 */
package com.allelia.sndsxx;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.allelia.sndsxx.bean.ZeroDeclare;
import com.allelia.sndsxx.view.gzfw.RevenueOffice;
import com.allelia.sndsxx.xmpp.BreezeApplication;

import java.util.ArrayList;
import java.util.List;

import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "", // will not be used
		resToastText = R.string.crash_toast_text, // optional, displayed as soon
													// as
													// the crash occurs, before
													// collecting data which can
													// take a few seconds
		resDialogText = R.string.crash_dialog_text, resDialogIcon = android.R.drawable.ic_dialog_info, // optional.
																										// default
																										// is
																										// a
																										// warning
																										// sign
		resDialogTitle = R.string.crash_dialog_title, // optional. default is
														// your application name
		resDialogCommentPrompt = R.string.crash_dialog_comment_prompt, // optional.
																		// when
																		// defined,
																		// adds a
																		// user
																		// text
																		// field
																		// input
																		// with
																		// this
																		// text
																		// resource
																		// as a
																		// label
		resDialogOkToast = R.string.crash_dialog_ok_toast, // optional. displays
															// a Toast message
															// when the user
															// accepts to send a
															// report.
		mode = ReportingInteractionMode.TOAST)
public class SndsApplication extends BreezeApplication {
	public RevenueOffice office;
	public static final String KEY_THEME = "key_current_theme";
	
	/**
	 * Used as the fallback when no theme is stored in preferences.
	 */
	public static String currentTheme = "default";
	public  ZeroDeclare zeroDeclare;
	
	public static final String PREF_KEY_AUTOUPDATE = "PREF_KEY_AUTOUPDATE";
	private static final String LOG_TAG = SndsApplication.class.getName();
	public static AppConfig appConfig = null;
	public static Context context = null;
	public static boolean autoUpdate = true;

	// 保存所有activity
	public static List<String> listActivities = new ArrayList<String>();

	@Override
	public void onCreate() {
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// When the key is absent, the current static value, "default" at first, is kept.
		currentTheme = settings.getString(KEY_THEME, currentTheme);
		// The applied theme is fixed here and does not depend on currentTheme.
		setTheme(R.style.AppDarkGreyTheme);
		appConfig = new AppConfig(this);
		// Assigned through this, but the field is static, so the application context becomes
		// reachable from static code.
		this.context = getApplicationContext();
		// Initialize WF Reporting
		initAcraJiraConfig();
		// The config and the crash-reporting preferences are already set up when the superclass
		// onCreate runs.
		super.onCreate();
		 // Defaults to true when the user has never stored a preference.
		 autoUpdate = settings.getBoolean(PREF_KEY_AUTOUPDATE,
				 true);

		 try {
			/* 获取activity列表 */
			ActivityInfo[] list = getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
			for (ActivityInfo i : list) {
				listActivities.add(i.name);
			}

		} catch (PackageManager.NameNotFoundException e) {
			Log.e(LOG_TAG, "获取Activity列表错误！", e);
		}
	}

	// WF Specific Initialization
	private void initAcraJiraConfig() {
		// Skipped entirely unless the enableAcra property in the assets file is "true".
		if (appConfig.enableAcra()) {
			// ACRA field
			final String acraJiraSharedPrefsName = "com.atlassian.jconnect.droid.config";
			final String acraJiraProjectKey = "jconnect.droid.config.project";
			final String acraJiraApiKey = "jconnect.droid.config.api_key";

			// Setup Acra Jira integration sharedPrefs
			SharedPreferences mSettings = getSharedPreferences(
					acraJiraSharedPrefsName, MODE_PRIVATE);
			SharedPreferences.Editor acraPrefEditor = mSettings.edit();
			acraPrefEditor.putString(acraJiraProjectKey, "snds");
			acraPrefEditor.putString(acraJiraApiKey,
					"YOUR_JCONNECT_API_KEY");
			// commit writes synchronously; its boolean result is not checked.
			acraPrefEditor.commit();
		}
	}

	public static void displayMsg(Context context, String strMessage) {
		// Looper.prepare throws if the calling thread already has a Looper, so this is for threads
		// without one, such as background workers. Looper.loop then blocks and does not return
		// until that looper quits.
		Looper.prepare();
		Toast toast = Toast.makeText(context, strMessage, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		 Looper.loop();
	}
	public static void displayMsgWithoutLooper(Context context, String strMessage) {
		// Needs a caller that already has a Looper, such as the main thread, because no looper is
		// prepared here.
		Toast toast = Toast.makeText(context, strMessage, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 获取程序版本代码
	 * 
	 * @return
	 */
	public static int getVerCode(Context context) {
		// Stays -1 when the package lookup fails.
		int verCode = -1;
		try {
			// Looks up a fixed package name rather than context.getPackageName().
			verCode = context.getPackageManager().getPackageInfo(
					"com.allelia.sndsxx", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Log.e(LOG_TAG, e.getMessage());
		}
		return verCode;
	}

	/**
	 * 获取程序版本名称
	 * 
	 * @return
	 */
	public static String getVerName(Context context) {
		// The empty string is returned if the lookup fails.
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(
					"com.allelia.sndsxx", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Log.e(LOG_TAG, e.getMessage());
		}
		return verName;
	}

}
