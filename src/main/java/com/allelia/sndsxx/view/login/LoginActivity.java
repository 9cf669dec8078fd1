/*
 * Runs the login screen: it gathers a phone number, password and city, checks them, saves the
 * account, and starts the connection inherited from MainWindow. On success it opens the activity
 * named in its own launch extras. The city spinner fills codeCityDS and xmppServerDS, and login
 * reads them later. A tap on the login button clears shownAlready. setConnectingStatus may then
 * record one loginError per attempt, and a 60-second timer set in login2Server shows that error
 * when it fires. A successful hookExtConnectedStatus marks the account verified and shuts that
 * timer down in startTargetActivity.
 */
package com.allelia.sndsxx.view.login;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.allelia.sndsxx.R;
import com.allelia.sndsxx.SndsApplication;
import com.allelia.sndsxx.common.CityHelper;
import com.allelia.sndsxx.utils.PhoneNumberUtils;
import com.allelia.sndsxx.xmpp.MainWindow;
import com.allelia.sndsxx.xmpp.util.XMPPHelper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class LoginActivity extends MainWindow {

	private static final String LOG_TAG = LoginActivity.class.getName();
	private static final int DIALOG_CAPTCHA_KEY = 0;
	private static final int DIALOG_LOGIN_KEY = 1;

	public static boolean shouldRestart = false;

	EditText userCodeEditText; // 用户名

	EditText passwordEditText; // 密码

	Spinner citySpinner; // 城市

	/**
	 * Stays empty until the spinner reports a selection, and login refuses to go on while it is
	 * empty.
	 */
	String codeCityDS = "";

	Button loginButton; // 登陆按钮

	Button regButton; // 申请账号按钮

	Button findPasswordButton;

	private Activity activity;

	SharedPreferences settings;

	ProgressDialog dialog;

	boolean authenticated = true;
	boolean success = false;

	private Handler handler = null;

	String xmppServerDS = "";

	// 在onResume()中关闭错误提示
	boolean shownAlready = true;

	// 记录登录错误信息
	private String loginError = null;

	/**
	 * Holds at most one pending 60-second login timeout. Each attempt replaces it, and
	 * startTargetActivity shuts it down.
	 */
	private ScheduledExecutorService scheduledExecutorService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isNoTitle = true;
		super.onCreate(savedInstanceState);

		settings = PreferenceManager.getDefaultSharedPreferences(this);

		// Verification is cleared on every launch and set to true again only through
		// setAuthPasswordStatus when hookExtConnectedStatus gets true.
		SndsApplication.setAccountVerified(this, false);

		handler = new Handler();
		activity = this;
		this.dialog = new ProgressDialog(this);
		userCodeEditText = (EditText) findViewById(R.id.login_username);
		passwordEditText = (EditText) findViewById(R.id.login_password);
		citySpinner = (Spinner) findViewById(R.id.login_city);
		citySpinner.setAdapter(CityHelper.CityDSHelper.getSimpleSpinnerAdapter(activity));

		citySpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The code array and the server array are indexed by the same position, so both
				// must list cities in the adapter's order. For example, position 2 picks the third
				// code together with the third server.
				codeCityDS = CityHelper.CityDSHelper.getCodes(activity)[position];
				xmppServerDS = CityHelper.CityDSHelper.getXmppServerUrl(activity)[position];
			}

			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing.
			}
		});

		loginButton = (Button) findViewById(R.id.login_button);
		regButton = (Button) findViewById(R.id.button_reg);
		findPasswordButton = (Button) findViewById(R.id.button_findpassword);

		userCodeEditText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
				// Only the text colour changes: red for a number that fails the check, the themed
				// colour otherwise. An invalid number does not block login.
				if (PhoneNumberUtils.isPhoneNumberValid(s.toString())) {
					int themedTextColor = XMPPHelper.getEditTextColor(activity);
					userCodeEditText.setTextColor(themedTextColor);
				} else {
					userCodeEditText.setTextColor(Color.RED);
				}
			}

			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
			}

			public void afterTextChanged(final Editable editor) {
			}

		});

		loginButton.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				userCodeEditText.setError(null);
				shownAlready = false; // 确保连接失败消息能被显示
				login();

			}
		});

		regButton.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, RegActivity.class);
				// The extras are forwarded so that a target-activity name given to this screen
				// also reaches RegActivity.
				if (null != LoginActivity.this.getIntent().getExtras()) {
					intent.putExtras(LoginActivity.this.getIntent().getExtras());
				}
				LoginActivity.this.startActivity(intent);
				LoginActivity.this.finish();
			}

		});

		// Restores the saved user id, password and city, so a returning user usually needs only to
		// tap login.
		populatePrefs();
	}

	@Override
	public void onResume() {
		// Setting shownAlready makes setConnectingStatus ignore status reports until the next
		// login tap clears it again.
		shownAlready = true;
		userCodeEditText.setError(null);
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown for this screen.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem mi) {
		return false;
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		// Both ids reuse the same ProgressDialog and change only its message. Any other id gives
		// null.
		switch (id) {
		case DIALOG_CAPTCHA_KEY:
			this.dialog.setMessage("获取验证码...");
			this.dialog.setIndeterminate(true);
			this.dialog.setCancelable(true);
			return this.dialog;
		case DIALOG_LOGIN_KEY:
			this.dialog.setMessage("登录...");
			this.dialog.setIndeterminate(true);
			this.dialog.setCancelable(true);
			return this.dialog;
		}
		return null;
	}

	public static void displayMsg(Context context, String strMessage) {
		// Looper.prepare() throws on a thread that already has a Looper, such as the main thread,
		// so this must run on a worker thread. Looper.loop() then keeps that thread in the loop
		// until the looper quits.
		Looper.prepare();
		Toast toast = Toast.makeText(context, strMessage, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		Looper.loop();
	}

	private void populatePrefs() {
		userCodeEditText.setText(settings.getString("account_userid", ""));
		passwordEditText.setText(settings.getString("account_jabberPW", ""));

		// 定位到用户所属城市
		citySpinner.setSelection(CityHelper.CityDSHelper.getCodePosition(this,
				settings.getString("code_city_ds", "")));
	}

	private void login2Server(final String userid, final String password, final String name, final String codeCityDS,
			final String xmppServer) {

		// The timer of an earlier attempt is dropped with its thread.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdownNow();
		}
		// A fresh single-thread executor per attempt, because the previous one cannot be reused
		// after shutdownNow().
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 1分钟后如果没有登录进行提示
		scheduledExecutorService.schedule(new Runnable() {
			@Override
			public void run() {
				// The timer's own thread may not touch the views.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						// When setConnectingStatus recorded an error during the attempt, it
						// appears on the user-name field once the 60 seconds pass. Otherwise the
						// dialog is only dismissed.
						if (null != loginError) {
							userCodeEditText.setError("用户名密码错误");
							userCodeEditText.setFocusable(true);
							userCodeEditText.requestFocus();
						}
					}
				});
			}
		}, 60L, TimeUnit.SECONDS);

		showDialog(DIALOG_LOGIN_KEY);

		SndsApplication.setAccount(this, userid, password, name, codeCityDS, xmppServer);

		startConnection(false, null);
	}

	private void login() {
		
		success = false;

		disableLoginButton();

		Log.d(LOG_TAG, "登录 ...");

		final String userid = userCodeEditText.getText().toString();
		final String password = passwordEditText.getText().toString();

		// The checks run in order and stop at the first failure. With an empty user id and an
		// empty password, only the user-id error is shown.
		if ("".equals(userid)) {
			userCodeEditText.setError("手机号不能为空!");
			userCodeEditText.setFocusable(true);
			userCodeEditText.requestFocus();
			enableLoginButton();
		} else if ("".equals(password)) {
			passwordEditText.setError("密码不能为空!");
			passwordEditText.setFocusable(true);
			passwordEditText.requestFocus();
			enableLoginButton();
		} else if ("".equals(codeCityDS)) {
			SndsApplication.displayMsgWithoutLooper(activity, "请选择地市");
			enableLoginButton();
		} else {
			login2Server(userid, password, "", codeCityDS, this.xmppServerDS);
			// The button is enabled again as soon as login2Server returns. A second tap then
			// starts a new attempt and replaces the pending timeout.
			enableLoginButton();
		}
	}

	private void enableLoginButton() {
		loginButton.setEnabled(true);
	}

	private void disableLoginButton() {
		loginButton.setEnabled(false);
	}

	private void startTargetActivity() {

		// Cancel the progress dialog and stop the pending 60 s timeout first, so the timeout task
		// does not fire against this activity after login succeeds; shutdownNow() drops the
		// scheduled task, and the null check guards only a login that never started.
		dialog.cancel();
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdownNow();
		}

		Intent srcIntent = getIntent();
		Bundle srcBundle = srcIntent.getExtras();

		// Stays empty without extras, and getString gives null when the key is absent. Either way
		// the listActivities check decides whether to navigate.
		String targetActivity = "";
		// 其他Activity中调用登录Activity
		if (srcBundle != null) {
			targetActivity = srcBundle.getString("TARGET_ACTIVITY_NAME_FROM_SE");
		}

		// 校验由其它Activity传来的目标Activity名称是否合法，并进行跳转
		if (SndsApplication.listActivities.contains(targetActivity)) {
			Intent intent = new Intent();
			intent.setClassName(this, targetActivity);
			intent.putExtras(srcBundle);
			startActivity(intent);
			activity.finish();
		} else {
			// 非法调用时给出提示
			SndsApplication.displayMsgWithoutLooper(this, "非法调用，返回主页面！");
		}
	}

	public void setAuthPasswordStatus(boolean suc) {
		SndsApplication.setAccountVerified(this, suc);
	}

	@Override
	protected void setupContenView(Bundle savedInstanceState) {
		// Binds mConnectingText to the error view of the login layout.
		setContentView(R.layout.activity_login);
		mConnectingText = (TextView) findViewById(R.id.error_view);
	}

	@Override
	protected void hookExtConnectedStatus(boolean sign) {
		// On a false value nothing happens here. On true the account is marked verified and the
		// target activity is opened, and this activity finishes even when the target name was
		// rejected.
		if (sign) {
			setAuthPasswordStatus(true);
			startTargetActivity();
			this.finish();
		}
	}

	@Override
	protected void setConnectingStatus(boolean show) {
		// Acts only on the first report with show true after a login tap. shownAlready is set at
		// once, so later reports in the same attempt are ignored. For example, with an adapter
		// that is not authenticated, the first report stores the error, and the timeout shows it
		// later.
		if (show && !shownAlready) {
			shownAlready = true;
			if (this.serviceAdapter != null && !serviceAdapter.isAuthenticated()) {
				String status = this.serviceAdapter.getConnectionStateString();
				if (status != null) {
					loginError = "用户名密码错误";
					return;
				}
			}
			// Covers a missing adapter and an adapter that is not authenticated with a null state
			// string, which the branch above skips.
			if (this.serviceAdapter == null || !serviceAdapter.isAuthenticated()) {
				loginError = "用户名密码错误";
			}
		}
	}
	
}
