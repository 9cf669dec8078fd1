/*
 * Exercises the settings screens. It covers the PrefsActivity header list and footer button when
 * logged out and logged in, the account, password, theme and about pages, and the server URL check
 * in WFPreferences. Screens are opened through AppTestSupport.prefs, with a fragment class or with
 * null for the bare header list. Tests that need a user sign in through AppTestSupport first. The
 * password test edits the first user in server.data and restores the password at the end.
 */
package com.allelia.sndsxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allelia.common.WFPreferences;
import com.allelia.sndsxx.view.login.LoginActivity;
import com.allelia.sndsxx.view.main.MainActivity;
import com.allelia.sndsxx.view.setting.AboutPrefs;
import com.allelia.sndsxx.view.setting.AccountPrefs;
import com.allelia.sndsxx.view.setting.ChangePasswordPrefs;
import com.allelia.sndsxx.view.setting.PrefsActivity;
import com.allelia.sndsxx.view.setting.ThemePrefs;
import com.allelia.sndsxx.xmpp.service.Smackable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import wfstandin.WFServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private WFServerStandIn server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.server();
	}

	/**
	 * The list adapter's items are the Header objects. The tests use position 0 as the account
	 * header and position 4 as the password header.
	 */
	private static PreferenceActivity.Header header(PrefsActivity activity, int position) {
		return (PreferenceActivity.Header) activity.getListAdapter().getItem(position);
	}

	/**
	 * The footer button is found through AppTestSupport.findButton on the decor view. Its text and
	 * its action depend on whether a user is signed in.
	 */
	private static Button footer(PrefsActivity activity) {
		return AppTestSupport.findButton(activity.getWindow().getDecorView(), "");
	}

	@Test
	public void loggedOutTheAccountHeaderOffersLoginBackToSettings() {
		PrefsActivity activity = AppTestSupport.prefs(null);
		assertEquals("未登录", header(activity, 0).title);
		// When logged out, the account header carries no fragment.
		assertNull(header(activity, 0).fragment);
		Button login = footer(activity);
		assertEquals("登录", login.getText().toString());
		login.performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The login screen is told to return to PrefsActivity, and that name must be one of
		// SndsApplication.listActivities.
		assertEquals(PrefsActivity.class.getName(), next.getStringExtra("TARGET_ACTIVITY_NAME_FROM_SE"));
		assertTrue(SndsApplication.listActivities.contains(next.getStringExtra("TARGET_ACTIVITY_NAME_FROM_SE")));
	}

	@Test
	public void loggedInTheAccountHeaderIsTheUserAndLogOffClearsIt() {
		AppTestSupport.signIn("13800000001", "x");
		PrefsActivity activity = AppTestSupport.prefs(null);
		assertEquals("13800000001", header(activity, 0).title);
		// When signed in, the footer logs off: the account is no longer verified and PrefsActivity
		// is started again.
		footer(activity).performClick();
		assertFalse(SndsApplication.isAccountVerified(activity));
		assertEquals(PrefsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void changePasswordAsksToLogInWhenLoggedOut() {
		PrefsActivity activity = AppTestSupport.prefs(null);
		// Clicking the password header while logged out shows an alert asking the user to log in
		// instead.
		activity.onHeaderClick(header(activity, 4), 4);
		assertEquals("请先登录。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void accountPrefsShowsTheTaxpayer() throws Exception {
		AppTestSupport.signIn("13800000001", "x");
		PrefsActivity activity = AppTestSupport.prefs(AccountPrefs.class);
		final TextView qymc = (TextView) activity.findViewById(R.id.tv_qymc);
		// The taxpayer details load asynchronously, so the test waits for the company name the
		// server holds for 13800000001.
		AppTestSupport.waitFor(() -> "太原市示例商贸有限公司".equals(qymc.getText().toString()));
		assertEquals("140100001", ((TextView) activity.findViewById(R.id.tv_gldm)).getText().toString());
	}

	@Test
	public void changePasswordPrefsChecksTheNewPasswordsAndTheOldOne() throws Exception {
		AppTestSupport.signIn("13800000001", "x");
		PrefsActivity activity = AppTestSupport.prefs(ChangePasswordPrefs.class);
		EditText current = (EditText) activity.findViewById(R.id.currentPassword);
		EditText p1 = (EditText) activity.findViewById(R.id.tempPassword1);
		EditText p2 = (EditText) activity.findViewById(R.id.tempPassword2);

		// Runs three cases in order. Mismatched new passwords are refused with an animation on the
		// second field and a toast. A wrong old password is refused and leaves the server's
		// password unchanged. The correct old password stores new1.
		current.setText("wf123456");
		p1.setText("new1");
		p2.setText("new2");
		activity.findViewById(R.id.account_setting_confirm).performClick();
		assertTrue(p2.getAnimation() != null);
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());

		current.setText("wrong");
		p2.setText("new1");
		activity.findViewById(R.id.account_setting_confirm).performClick();
		AppTestSupport.waitFor(() -> "原密码错误。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("wf123456", server.data.getJSONArray("users").getJSONObject(0).getString("password"));

		current.setText("wf123456");
		activity.findViewById(R.id.account_setting_confirm).performClick();
		AppTestSupport.waitFor(() -> "密码修改成功。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("new1", server.data.getJSONArray("users").getJSONObject(0).getString("password"));
		// Puts back the value found at the start, leaving the server's user record as it was.
		server.data.getJSONArray("users").getJSONObject(0).put("password", "wf123456");
	}

	@Test
	public void changePasswordDialogChangesTheXMPPPassword() throws Exception {
		// Uses a fresh XMPP account and waits until it is authenticated, so the dialog changes the
		// password of a live connection.
		final Smackable xmpp = AppTestSupport.bindXMPPService();
		String phone = AppTestSupport.newXMPPAccount("old123");
		AppTestSupport.signIn(phone, "old123");
		xmpp.connect(false, null);
		AppTestSupport.waitFor(() -> xmpp.isAuthenticated());

		PrefsActivity activity = AppTestSupport.prefs(null);
		activity.onHeaderClick(header(activity, 4), 4);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's view is a LinearLayout whose first two children are the new password and
		// its repeat.
		LinearLayout fields = (LinearLayout) shadowOf(dialog).getView();
		((EditText) fields.getChildAt(0)).setText("new456");
		((EditText) fields.getChildAt(1)).setText("new456");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until the stored config has the new password, then checks that the server accepts
		// only the new password.
		AppTestSupport.waitFor(() -> "new456".equals(SndsApplication.getConfig(RuntimeEnvironment.getApplication()).password));
		assertTrue(AppTestSupport.canLogIn(phone, "new456"));
		assertFalse(AppTestSupport.canLogIn(phone, "old123"));
	}

	@Test
	public void aChosenThemeIsStoredAndTakenByTheNextScreen() {
		// After the preference changes of the start the screen restarts itself once; the
		// restarted one is used.
		assertTrue(AppTestSupport.prefs(ThemePrefs.class).isFinishing());
		// This second call returns the restarted screen that the comment above refers to.
		PrefsActivity activity = AppTestSupport.prefs(ThemePrefs.class);
		ListPreference theme = (ListPreference) findThemePreference(activity);
		// The font list is not on this screen; its key changing is passed over.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(ThemePrefs.KEY_FONT_TYPE_EDITOR, ThemePrefs.SERIF).commit();
		// setValue stores "light" under key_current_theme in the default preferences. A
		// MainActivity built afterwards must apply AppLightTheme.
		theme.setValue("light");
		assertEquals("light", PreferenceManager.getDefaultSharedPreferences(activity).getString("key_current_theme", null));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(R.style.AppLightTheme, (int) shadowOf(main).callGetThemeResId());
	}

	/**
	 * Searches the attached fragments for ThemePrefs and throws an AssertionError if none is
	 * present, so the test fails with a clear message.
	 */
	private static Object findThemePreference(PrefsActivity activity) {
		for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
			if (f instanceof ThemePrefs) {
				return ((ThemePrefs) f).findPreference("key_current_theme");
			}
		}
		throw new AssertionError("no ThemePrefs");
	}

	@Test
	public void aboutShowsTheVersionName() {
		PrefsActivity activity = AppTestSupport.prefs(AboutPrefs.class);
		assertTrue(((TextView) activity.findViewById(R.id.about_version_name)).getText().toString().contains("1.0"));
	}

	@Test
	public void wfPreferencesRefusesAnInvalidURLAndStoresAValidOneForTheClient() {
		WFPreferences activity = Robolectric.buildActivity(WFPreferences.class).setup().get();
		EditTextPreference url = (EditTextPreference) activity.findPreference("editWFServerURLPref");
		// The change listener decides whether a value is accepted. It rejects an invalid URL and
		// shows an alert, while a valid URL is accepted and passed straight to
		// SndsApplication.wfClient.
		assertFalse(url.getOnPreferenceChangeListener().onPreferenceChange(url, "not a url"));
		assertEquals("服务器地址无效", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertTrue(url.getOnPreferenceChangeListener().onPreferenceChange(url, "http://127.0.0.1:9999"));
		assertEquals("http://127.0.0.1:9999", SndsApplication.wfClient.getServerURL());
	}
}
