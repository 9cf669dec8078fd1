/*
 * Tests the login screen against the server and an XMPP service that setUp binds; no account is
 * signed in beforehand. login builds LoginActivity from a given intent, types phone and password
 * and presses login. target makes the intent that names, in TARGET_ACTIVITY_NAME_FROM_SE, the
 * screen to open after a successful login. Success shows up as the started target intent together
 * with SndsApplication's verified flag and stored userName. Failure shows up as the error view and
 * no started activity. The last test starts at a screen that needs login and checks that login
 * leads back to it.
 */
package com.allelia.sndsxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.allelia.sndsxx.view.dzfw.GzcyActivity;
import com.allelia.sndsxx.view.gzfw.bnss.BnssListActivity;
import com.allelia.sndsxx.view.login.LoginActivity;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
		AppTestSupport.bindXMPPService();
	}

	private LoginActivity login(Intent intent, String phone, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.login_username)).setText(phone);
		((EditText) activity.findViewById(R.id.login_password)).setText(password);
		activity.findViewById(R.id.login_button).performClick();
		return activity;
	}

	private static Intent target(String className) {
		// The item_name extra set here reaches the target unchanged, as checked after a good
		// login.
		return new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
				.putExtra("TARGET_ACTIVITY_NAME_FROM_SE", className).putExtra("item_name", "纳税计算");
	}

	@Test
	public void aGoodLoginOpensTheTargetAndVerifiesTheAccount() throws Exception {
		// newXMPPAccount creates an account with the given password and returns its phone number,
		// used as the login name.
		String phone = AppTestSupport.newXMPPAccount("secret1");
		final LoginActivity activity = login(target(BnssListActivity.class.getName()), phone, "secret1");
		// getNextStartedActivity takes the intent off the queue, so the lambda keeps the one it
		// found in this one-element array.
		final Intent[] next = new Intent[1];
		AppTestSupport.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(BnssListActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("纳税计算", next[0].getStringExtra("item_name"));
		assertTrue(SndsApplication.isAccountVerified(activity));
		assertEquals(phone, SndsApplication.getConfig(activity).userName);
		// The one-minute timeout is dropped with the login done.
		Field timer = LoginActivity.class.getDeclaredField("scheduledExecutorService");
		timer.setAccessible(true);
		assertTrue(((ExecutorService) timer.get(activity)).awaitTermination(2, TimeUnit.SECONDS));
	}

	@Test
	public void aWrongPasswordShowsTheErrorAndStays() throws Exception {
		String phone = AppTestSupport.newXMPPAccount("secret1");
		final LoginActivity activity = login(target(BnssListActivity.class.getName()), phone, "wrong");
		final TextView error = (TextView) activity.findViewById(R.id.error_view);
		AppTestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);
		// Only the prefix of the error text is fixed; the rest may vary.
		assertTrue(error.getText().toString().startsWith("连接失败"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(SndsApplication.isAccountVerified(activity));
	}

	@Test
	public void anEmptyPhoneIsRefusedBeforeAnyConnection() {
		LoginActivity activity = login(target(BnssListActivity.class.getName()), "", "secret1");
		// The empty phone is rejected through setError on the field; the button stays enabled and
		// no userName is stored.
		assertEquals("手机号不能为空!", ((EditText) activity.findViewById(R.id.login_username)).getError());
		assertTrue(((Button) activity.findViewById(R.id.login_button)).isEnabled());
		assertNull(SndsApplication.getConfig(activity).userName);
	}

	@Test
	public void aLoginOnlyScreenGoesToLoginAndComesBack() throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), GzcyActivity.class)
				.putExtra("item_name", "局长信箱").putExtra("WF_CHANNEL_ID", "1005");
		GzcyActivity gzcy = Robolectric.buildActivity(GzcyActivity.class, open).setup().get();
		// Without a signed-in account, GzcyActivity finishes itself during setup and starts
		// LoginActivity instead.
		assertTrue(gzcy.isFinishing());
		Intent toLogin = shadowOf(gzcy).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

		String phone = AppTestSupport.newXMPPAccount("secret2");
		final LoginActivity activity = login(toLogin, phone, "secret2");
		final Intent[] next = new Intent[1];
		// After login the user is sent back to GzcyActivity, and its WF_CHANNEL_ID survives the
		// round trip.
		AppTestSupport.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(GzcyActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("1005", next[0].getStringExtra("WF_CHANNEL_ID"));
	}
}
