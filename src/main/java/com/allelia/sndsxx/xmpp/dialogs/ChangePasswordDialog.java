/*
 * A two-field dialog asks for the new password. If the entries are empty or differ, it reports
 * FAILED and never contacts the server. Otherwise it binds XMPPService through the application
 * context and calls changePassword on a background thread. Only after the server accepts does it
 * store the password locally. Back on the UI thread it unbinds, shows a message and reports
 * CHANGED or FAILED. Cancel reports CANCELED.
 */
package com.allelia.sndsxx.xmpp.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.allelia.sndsxx.R;
import com.allelia.sndsxx.SndsApplication;
import com.allelia.sndsxx.view.setting.PasswordChecker;
import com.allelia.sndsxx.xmpp.BreezeApplication;
import com.allelia.sndsxx.xmpp.service.Smackable;
import com.allelia.sndsxx.xmpp.service.XMPPService;

/**
 * Asks for the new password twice, changes it on the XMPP server through the signed-in
 * connection of XMPPService and then stores it locally. An activity that is a PasswordChecker
 * gets the outcome.
 */
public class ChangePasswordDialog {

	/**
	 * The outcome handed to an activity that is a PasswordChecker, once per dialog action.
	 */
	public enum ActionResult {
		CHANGED, FAILED, CANCELED
	}

	private final Activity activity;
	private final EditText password1;
	private final EditText password2;

	public ChangePasswordDialog(Activity activity) {
		this.activity = activity;
		password1 = passwordField("新密码");
		password2 = passwordField("再次输入新密码");
	}

	private EditText passwordField(String hint) {
		EditText et = new EditText(activity);
		et.setHint(hint);
		// The password variation masks what is typed.
		et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		return et;
	}

	public void show() {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(password1);
		layout.addView(password2);
		new AlertDialog.Builder(activity).setTitle(R.string.change_password).setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String newPassword = password1.getText().toString();
						// An empty or mismatched entry never reaches the server.
						if (newPassword.length() == 0 || !newPassword.equals(password2.getText().toString())) {
							SndsApplication.displayMsgWithoutLooper(activity, activity.getString(R.string.passwords_dont_match));
							report(ActionResult.FAILED);
						} else {
							changePassword(newPassword);
						}
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						report(ActionResult.CANCELED);
					}
				}).show();
	}

	private void changePassword(final String newPassword) {
		// Binding through the application context ties the binding to the application rather than
		// the activity, and the unbind later uses the same context.
		final Context app = activity.getApplicationContext();
		app.bindService(new Intent(app, XMPPService.class), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, final IBinder service) {
				final ServiceConnection connection = this;
				// onServiceConnected runs on the main thread, and the password change talks to the
				// server, so the call runs on its own thread.
				new Thread("ChangePassword") {
					@Override
					public void run() {
						ActionResult result;
						try {
							((Smackable) service).changePassword(newPassword);
							// The local copy changes only when the server call did not throw.
							// After a failure the stored password stays as it was.
							BreezeApplication.updateLocalPassword(app, newPassword);
							result = ActionResult.CHANGED;
						} catch (Exception e) {
							result = ActionResult.FAILED;
						}
						final ActionResult outcome = result;
						// Unbinding, showing the message and reporting all happen on the UI
						// thread, once the result is known.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The anonymous connection passed to bindService is unbound with
								// the same context, once per change.
								app.unbindService(connection);
								SndsApplication.displayMsgWithoutLooper(app,
										outcome == ActionResult.CHANGED ? "密码已修改。" : "修改密码失败。");
								report(outcome);
							}
						});
					}
				}.start();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
	}

	private void report(ActionResult result) {
		// Activities that are not a PasswordChecker see only the message.
		if (activity instanceof PasswordChecker) {
			((PasswordChecker) activity).PasswordVerified(result);
		}
	}
}
