/*
 * Drives the RegActivity registration wizard step by step, finding views by id, typing into them
 * and pressing the shared next button. The helpers build on one another. open starts a fresh
 * wizard, typeStep1 fills step 1, chooseTheOffices moves from step 2 to step 4 by picking an
 * office in each spinner, and finish submits the step 4 code and waits for the signed-in success
 * screen. The first test walks through a refused management code and an already-used verification
 * code before it succeeds. The second test compares the account screen with step 5 and shows that
 * the same phone cannot register twice.
 */
package com.allelia.sndsxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.allelia.sndsxx.view.gzfw.bnss.BnssListActivity;
import com.allelia.sndsxx.view.login.RegActivity;
import com.allelia.sndsxx.view.setting.AccountPrefs;
import com.allelia.sndsxx.view.setting.PrefsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
	private RegActivity activity;

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each wizard starts with the server and the XMPP service from
		// AppTestSupport already in place.
		AppTestSupport.server();
		AppTestSupport.bindXMPPService();
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private void next() {
		activity.findViewById(R.id.button_next).performClick();
	}

	/**
	 * Each wizard step is its own view, and a step change shows as that view becoming VISIBLE.
	 * Waiting for it is how the helpers know the asynchronous move to the next step has finished.
	 */
	private void waitForStep(final int id) throws Exception {
		AppTestSupport.waitFor(() -> activity.findViewById(id).getVisibility() == View.VISIBLE);
	}

	/**
	 * Waits for more than one entry, so that index 1 exists, then picks it. Idling the main looper
	 * runs whatever the selection posted before the caller reads the next spinner.
	 */
	private void choose(final int spinnerId) throws Exception {
		final Spinner spinner = (Spinner) activity.findViewById(spinnerId);
		AppTestSupport.waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 1);
		spinner.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The TARGET_ACTIVITY_NAME_FROM_SE extra names the screen that must start once registration
	 * succeeds, as checked after step 5 in the first test.
	 */
	private void open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegActivity.class)
				.putExtra("TARGET_ACTIVITY_NAME_FROM_SE", BnssListActivity.class.getName()).putExtra("item_name", "纳税计算");
		activity = Robolectric.buildActivity(RegActivity.class, intent).setup().get();
	}

	/**
	 * Builds "137" plus eight zero-padded digits of the microsecond clock, so the number differs
	 * from run to run. For example, nanoTime 5,123,456,789,000 gives 5,123,456,789 microseconds,
	 * which modulo 100,000,000 is 23,456,789, producing "13723456789".
	 */
	private static String newPhone() {
		return "137" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
	}

	/**
	 * Uses a nine-digit reg_gldm that step 1 accepts. The first test overwrites it with an
	 * eight-digit value to provoke the field error.
	 */
	private void typeStep1(String phone) {
		type(R.id.reg_gldm, "140100099");
		type(R.id.reg_qyqc, "示例企业");
		type(R.id.reg_name, "王小二");
		type(R.id.reg_idcode, "140105199002021235");
		type(R.id.reg_mobile, phone);
	}

	/** From step 2 to step 4, where the password is typed. */
	private void chooseTheOffices() throws Exception {
		waitForStep(R.id.reg_s2);
		choose(R.id.reg_tax_fj);
		choose(R.id.reg_tax_sws);
		next();
		waitForStep(R.id.reg_s3);
		choose(R.id.reg_tax_zgy);
		next();
		waitForStep(R.id.reg_s4);
		type(R.id.reg_password, "pw1234");
		type(R.id.reg_password_again, "pw1234");
	}

	/** Sends step 4 with the code and waits until the new account is created and signed in. */
	private void finish(String code) throws Exception {
		type(R.id.reg_verify, code);
		next();
		waitForStep(R.id.reg_s5);
		final TextView title = (TextView) activity.findViewById(R.id.reg_s5_title);
		AppTestSupport.waitFor(() -> "注册办税通成功".equals(title.getText().toString()) && SndsApplication.isAccountVerified(activity));
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void theWizardCreatesTheAccountAndSignsIn() throws Exception {
		open();
		String phone = newPhone();
		typeStep1(phone);
		// The code is one digit shorter than the accepted 140100099. Step 1 must refuse it with an
		// error on the field itself.
		type(R.id.reg_gldm, "14010009");
		next();
		assertEquals("非法管理代码", ((EditText) activity.findViewById(R.id.reg_gldm)).getError());
		type(R.id.reg_gldm, "140100099");
		next();
		chooseTheOffices();
		// The server answers 135791 with a toast saying the code was already used, and the wizard
		// stays on step 4. The codes passed to finish are accepted.
		type(R.id.reg_verify, "135791");
		next();
		AppTestSupport.waitFor(() -> "该验证码已经被使用。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.reg_s4).getVisibility());

		finish("246810");
		assertEquals("李四", text(R.id.reg_s5_zgy));
		next();
		// Pressing next on step 5 starts the target activity passed in by open, stores the new
		// phone as the config's userName, and finishes the wizard.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(BnssListActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(phone, SndsApplication.getConfig(activity).userName);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aRegisteredTaxpayerSeesTheirDetailsAndTheirPhoneIsTaken() throws Exception {
		open();
		String phone = newPhone();
		typeStep1(phone);
		next();
		chooseTheOffices();
		finish("357913");

		// The account screen fills in asynchronously, so the test waits for the company name typed
		// in step 1. Each pair then compares a view on that screen (pair[0]) with the matching
		// step 5 view (pair[1]).
		final PrefsActivity prefs = AppTestSupport.prefs(AccountPrefs.class);
		AppTestSupport.waitFor(() -> "示例企业".equals(((TextView) prefs.findViewById(R.id.tv_qymc)).getText().toString()));
		int[][] shown = { { R.id.tv_gldm, R.id.reg_s5_gldm }, { R.id.tv_idcode, R.id.reg_s5_sfzh }, { R.id.tv_ssds, R.id.reg_s5_ssds },
				{ R.id.tv_fj, R.id.reg_s5_fj }, { R.id.tv_sws, R.id.reg_s5_sws } };
		for (int[] pair : shown) {
			assertEquals(text(pair[1]), ((TextView) prefs.findViewById(pair[0])).getText().toString());
		}

		// A second wizard with the same phone is refused at step 1 with a toast, and step 1 stays
		// visible.
		open();
		typeStep1(phone);
		next();
		AppTestSupport.waitFor(() -> "该手机号已经注册。\n请返回登录或者修改手机号。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.reg_s1).getVisibility());
	}
}
