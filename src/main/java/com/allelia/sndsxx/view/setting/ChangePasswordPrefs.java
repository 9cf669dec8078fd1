/*
 * Change-password form for the logged-in user. onCreateView shows the stored user name and wires
 * three buttons: confirm, clear, and back, which finishes the whole host activity. On confirm,
 * applyPassword compares the two new-password entries. On a mismatch it shakes the second entry
 * and shows a message. On a match it calls changePassword, which invokes the "changePassword"
 * procedure with the user name, the current password and the new password. The server's msg, or a
 * network error text, is then shown through SndsApplication.displayMsg.
 */
package com.allelia.sndsxx.view.setting;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.allelia.common.WFApplication;
import com.allelia.sndsxx.R;
import com.allelia.sndsxx.SndsApplication;
import com.allelia.wfclient.api.WFClient;
import com.allelia.wfclient.api.WFFailResponse;
import com.allelia.wfclient.api.WFProcedureInvocationData;
import com.allelia.wfclient.api.WFProcedureInvocationResult;
import com.allelia.wfclient.api.WFResponse;
import com.allelia.wfclient.api.WFResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordPrefs extends Fragment {
	private final static String LOG_TAG = ChangePasswordPrefs.class
			.getSimpleName();

	private PrefsActivity activity;

	/**
	 * Written by the reply callbacks just before it is displayed; it keeps its last value between
	 * attempts.
	 */
	private String msg = "";

	/**
	 * Its displayed text is what changePassword sends as the user name.
	 */
	private TextView tvGldm;
	private EditText curPassword;
	private EditText password1;
	private EditText password2;
	boolean success = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Throws ClassCastException if the host is not a PrefsActivity.
		this.activity = (PrefsActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.app_pref_change_password,
				container, false);
		activity.getActionBar()
				.setTitle("  " + getString(R.string.change_password));

		tvGldm = (TextView) layout.findViewById(R.id.tv_gldm);

		curPassword = (EditText) layout.findViewById(R.id.currentPassword);
		password1 = (EditText) layout.findViewById(R.id.tempPassword1);
		password2 = (EditText) layout.findViewById(R.id.tempPassword2);

		// Read once when the view is built; a later change in the config is not reflected here.
		String userName = SndsApplication.getConfig(activity).userName;
		tvGldm.setText(userName);

		layout.findViewById(R.id.account_setting_confirm).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						applyPassword();
					}
				});

		layout.findViewById(R.id.account_setting_clear).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clearPassword();
					}
				});

		layout.findViewById(R.id.account_setting_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Finishes the host activity, closing the settings screen, not only this
						// fragment.
						activity.finish();
					}
				});

		return layout;
	}

	@Override
	public void onDestroy() {
		Log.d(LOG_TAG, "onDestroy ...");
		super.onDestroy();
	}

	private void applyPassword() {
		PreferenceManager.getDefaultSharedPreferences(activity);

		// The comparison is exact and case-sensitive; two empty entries count as equal, and the
		// request is then sent with an empty new password.
		if (!password1.getText().toString()
				.equals(password2.getText().toString())) {
			Animation shake = AnimationUtils.loadAnimation(activity,
					R.anim.shake);
			password2.startAnimation(shake);
			SndsApplication.displayMsgWithoutLooper(activity,
					getText(R.string.passwords_dont_match).toString());
		} else {
			changePassword(tvGldm.getText().toString(), curPassword.getText().toString(),
					password1.getText().toString());
		}
	}

	private void clearPassword() {
		curPassword.setText("");
		password1.setText("");
		password2.setText("");
	}

	/**
	 * 修改密码
	 */
	private void changePassword(String username, String password,
			String newPassword) {
		WFClient wfClient = WFApplication.wfClient;
		WFProcedureInvocationData invocationData = new WFProcedureInvocationData(
				"snds_breeze", "changePassword");
		// Parameter order is user name, current password, new password, as the procedure receives
		// them.
		String[] params = { username, password, newPassword };
		invocationData.setParameters(params);
		wfClient.connectAndInvokeProcedure(invocationData,
				new WFResponseListener() {
					@Override
					public void onSuccess(WFResponse response) {
						try {
							JSONObject resObject = ((WFProcedureInvocationResult) response)
									.getResult();
							// A missing isSuccessful key throws here, before msg is read, so the
							// catch block's network text is shown instead.
							boolean isSuccessful = resObject
									.getBoolean("isSuccessful");

							// The reply's msg tells of the change, or, when isSuccessful is false,
							// why it was refused.
							msg = resObject.getString("msg");
						} catch (JSONException e) {
							Log.e(LOG_TAG,
									"Parse JSONObject error : " + e.getMessage());
							msg = "网络访问异常，请检查网络设置。";
						} finally {
							// Runs for both a parsed reply and a parse error, so the user always
							// sees a message after an answered request.
							SndsApplication.displayMsg(activity, msg);
						}
					}

					@Override
					public void onFailure(WFFailResponse response) {
						String resText = response.getErrorMsg();
						Log.v(LOG_TAG,
								"Failed response text of getTaxpayer is : "
										+ resText);
						msg = "网络访问异常，请检查网络设置。";

						SndsApplication.displayMsg(activity, msg);
					}
				});
	}
}
