/*
 * Main settings screen. Its headers come from app_pref_headers, and it inherits theming and
 * restart-on-change from CommonPrefsActivity. onBuildHeaders turns the first header into an
 * account entry when the user is verified, or a "not logged in" entry otherwise. It also adds a
 * footer button that logs off and relaunches this screen, or opens LoginActivity. Header clicks at
 * positions 1, 2 and 4 add extra actions: a UKey activity launch gated by AuthFilter, update
 * checks for three packages through UpdateService, and ChangePasswordDialog. Up navigation
 * finishes the activity.
 */
package com.allelia.sndsxx.view.setting;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.allelia.sndsxx.R;
import com.allelia.sndsxx.SndsApplication;
import com.allelia.sndsxx.UpdateService;
import com.allelia.sndsxx.filter.AuthFilter;
import com.allelia.sndsxx.view.login.LoginActivity;
import com.allelia.sndsxx.xmpp.dialogs.ChangePasswordDialog;

import java.util.List;

public class PrefsActivity extends CommonPrefsActivity {
	private static final String LOG_TAG = PrefsActivity.class.getName();

	Button buttonLogoff;

	/**
	 * Holds this activity for use inside the anonymous click listeners.
	 */
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(LOG_TAG, "onCreate...");

		super.onCreate(savedInstanceState);

		this.activity = this;

		ActionBar actionBar = getActionBar();

		// getActionBar returns null when the applied theme has no action bar.
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle("  " + getString(R.string.prefs_title));
		}
	}

	@Override
	public void onResume() {
		Log.d(LOG_TAG, "onResume ...");

		super.onResume();
	}

	@Override
	public void onBuildHeaders(List<PreferenceActivity.Header> target) {
		Log.d(LOG_TAG, "onBuildHeaders...");
		// Clears any headers already in target so a rebuild does not append a second set.
		target.clear();

		loadHeadersFromResource(R.xml.app_pref_headers, target);

		if (SndsApplication.isAccountVerified(this)) {
			String userName = SndsApplication.getConfig(this).userName;
			String name = SndsApplication.getConfig(this).resource;

			// The first header is the account entry; its title and summary become the stored user
			// name and resource.
			target.get(0).title = userName;
			target.get(0).summary = name;

			Button buttonLogoff = new Button(this);

			buttonLogoff.setText("退出登录");
			buttonLogoff.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(LOG_TAG, "退出。。。");
					
					// Clears the verified flag and all five account values, then relaunches this
					// activity so the headers are rebuilt in the logged-out state.
					SndsApplication.setAccountVerified(SndsApplication.context, false);
					SndsApplication.setAccount(SndsApplication.context, "", "", "", "", "");
					
					Intent intent = new Intent();
					intent.setClass(
							PrefsActivity.this.activity,
							PrefsActivity.class);
					startActivity(intent);

					PrefsActivity.this.activity.finish();
				}
			});

			this.setListFooter(buttonLogoff);
		} else {
			target.get(0).title = "未登录";
			target.get(0).summary = "";
			// With no fragment, clicking the first header opens nothing while logged out.
			target.get(0).fragment = null;

			Button buttonLogoff = new Button(this);

			buttonLogoff.setText("登录");
			buttonLogoff.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(LOG_TAG, "登录。。。");
					
					Intent intent = new Intent();
					intent.setClass(
							PrefsActivity.this.activity,
							LoginActivity.class);

					// Keeps the extras this activity was started with and adds this class's name
					// under TARGET_ACTIVITY_NAME_FROM_SE for LoginActivity.
					Bundle bundle = getIntent().getExtras();
					if (bundle == null)
						bundle = new Bundle();
					bundle.putString("TARGET_ACTIVITY_NAME_FROM_SE",
							"com.allelia.sndsxx.view.setting.PrefsActivity");
					intent.putExtras(bundle);

					startActivity(intent);

					PrefsActivity.this.activity.finish();
				}
			});

			this.setListFooter(buttonLogoff);
		}
		Log.d(LOG_TAG, "app_pref_headers...");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no options menu.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		case android.R.id.home:
			// Only the home/up item is handled here; the method returns false for every item.
			finish();
			break;
		}

		return false;
	}

	@Override
	public void onHeaderClick(PreferenceActivity.Header header, int position) {
		// super runs first, so each header's own fragment handling happens before the extra
		// actions, which depend on header order in app_pref_headers.
		super.onHeaderClick(header, position);
		Log.d(LOG_TAG, "onHeaderClick: " + position);
		
		if (position == 1) {
			kickoffUKeyActivity();
		} else if (position == 2) {
			checkAutoUpdate();
		} else if (position == 4) {
			changePassword();
		}
	}

	@Override
	public void onDestroy() {
		Log.d(LOG_TAG, "onDestroy ...");
		super.onDestroy();
	}
	
	/**
	 * 检查更新
	 */
	private void checkAutoUpdate() {
		Log.d(LOG_TAG, "检测更新，是否自动：" + SndsApplication.autoUpdate);
		
		// Starts UpdateService three times, once per package name, each with the silent flag and
		// the not-installed flag set to false.
		Intent autoUpdateIntent_SE = new Intent(this, UpdateService.class);
		Bundle bundle_SE = new Bundle();
        bundle_SE.putString("PACKAGE_NAME", "com.allelia.sndsxx");
        bundle_SE.putBoolean("PACKAGE_UPDATE_IS_SILENT", false);
        bundle_SE.putBoolean("PACKAGE_UPDATE_EVEN_NOTINSTALL", false);
		autoUpdateIntent_SE.putExtras(bundle_SE);
		
		Log.d(LOG_TAG, "检查更新：com.allelia.sndsxx");
		startService(autoUpdateIntent_SE);
		
		Intent autoUpdateIntent_EE = new Intent(this, UpdateService.class);
		Bundle bundle_EE = new Bundle();
        bundle_EE.putString("PACKAGE_NAME", "com.allelia.snds.ee");
        bundle_EE.putBoolean("PACKAGE_UPDATE_IS_SILENT", false);
        bundle_EE.putBoolean("PACKAGE_UPDATE_EVEN_NOTINSTALL", false);
		autoUpdateIntent_EE.putExtras(bundle_EE);
		
		Log.d(LOG_TAG, "检查更新：com.allelia.snds.ee");
		startService(autoUpdateIntent_EE);

		Intent autoUpdateIntent_B = new Intent(this, UpdateService.class);
		Bundle bundle_b = new Bundle();
        bundle_b.putString("PACKAGE_NAME", "com.allelia.snds.b");
        bundle_b.putBoolean("PACKAGE_UPDATE_IS_SILENT", false);
        bundle_b.putBoolean("PACKAGE_UPDATE_EVEN_NOTINSTALL", false);
		autoUpdateIntent_B.putExtras(bundle_b);
		
		Log.d(LOG_TAG, "检查更新：com.allelia.snds.b");
		startService(autoUpdateIntent_B);
	}
	
	private void kickoffUKeyActivity() {
		String ukeyActivity = "com.allelia.snds.ee.view.login.UKeyActivity";

		Intent intent = new Intent();
		// The intent is passed in empty; on success the activity started is whatever
		// AuthFilter.check placed in it.
		String authFilterMessage = AuthFilter.check(this,
				1, ukeyActivity,
				intent);

		// A null message means the check passed; a non-null message is only logged, and nothing is
		// started.
		if (authFilterMessage == null) {
			// 验证通过。执行正常指令
			Log.d(LOG_TAG, "auth filter pass ...");
			startActivity(intent);
		} else {
			// 验证失败
			Log.d(LOG_TAG, "auth filter failed with message: "
					+ authFilterMessage);
		}
	}
	
	private void changePassword() {
		// An unverified user gets an alert with only an OK button; a verified user gets the
		// password dialog.
		if (!SndsApplication.isAccountVerified(activity)) {
			int icon_id = android.R.drawable.ic_dialog_alert;
			// 还没有登录，提示登录
			new AlertDialog.Builder(activity)
					.setTitle(R.string.change_password)
					.setIcon(icon_id)
					.setMessage("请先登录。")
					.setPositiveButton(activity.getString(android.R.string.ok),
							null).create().show();
		} else {
			// 已经登录，显示修改密码对话框
			new ChangePasswordDialog(this).show();
		}
	}
}
