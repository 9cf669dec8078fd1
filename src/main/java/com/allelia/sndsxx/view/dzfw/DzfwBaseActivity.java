/*
 * An abstract base for screens that need a verified account. After CommonActivity has finished its
 * setup, it asks SndsApplication whether the account is verified. If not, it opens LoginActivity
 * with the original extras plus the name of the concrete screen class, and closes itself.
 */
package com.allelia.sndsxx.view.dzfw;

import android.content.Intent;
import android.os.Bundle;

import com.allelia.sndsxx.SndsApplication;
import com.allelia.sndsxx.common.PasswordAuthFilter;
import com.allelia.sndsxx.view.CommonActivity;
import com.allelia.sndsxx.view.login.LoginActivity;

public abstract class DzfwBaseActivity extends CommonActivity implements PasswordAuthFilter{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!isPasswordAuthValid()) {
			startLoginActivity();
			finish();
		}
	}
	
	@Override
	public boolean isPasswordAuthValid() {
		return SndsApplication.isAccountVerified(DzfwBaseActivity.this);
	}
	
	protected void startLoginActivity() {
		Intent intent = new Intent();
		intent.setClass(DzfwBaseActivity.this, LoginActivity.class);
		// The incoming extras are carried over so that the login screen receives the same data
		// this screen was started with.
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			bundle = new Bundle();
		}
		// getClass gives the concrete subclass, not DzfwBaseActivity.
		bundle.putString("TARGET_ACTIVITY_NAME_FROM_SE", this.getClass().getName());
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
}
