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
		AppTestSupport.server();
		AppTestSupport.bindXMPPService();
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private void next() {
		activity.findViewById(R.id.button_next).performClick();
	}

	private void waitForStep(final int id) throws Exception {
		AppTestSupport.waitFor(() -> activity.findViewById(id).getVisibility() == View.VISIBLE);
	}

	private void choose(final int spinnerId) throws Exception {
		final Spinner spinner = (Spinner) activity.findViewById(spinnerId);
		AppTestSupport.waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 1);
		spinner.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theWizardCreatesTheAccountAndSignsIn() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegActivity.class)
				.putExtra("TARGET_ACTIVITY_NAME_FROM_SE", BnssListActivity.class.getName()).putExtra("item_name", "纳税计算");
		activity = Robolectric.buildActivity(RegActivity.class, intent).setup().get();
		String phone = "137" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);

		type(R.id.reg_gldm, "14010009");
		type(R.id.reg_qyqc, "示例企业");
		type(R.id.reg_name, "王小二");
		type(R.id.reg_mobile, phone);
		next();
		assertEquals("非法管理代码", ((EditText) activity.findViewById(R.id.reg_gldm)).getError());
		type(R.id.reg_gldm, "140100099");
		next();

		waitForStep(R.id.reg_s2);
		choose(R.id.reg_tax_fj);
		choose(R.id.reg_tax_sws);
		next();
		waitForStep(R.id.reg_s3);
		choose(R.id.reg_tax_zgy);
		next();
		waitForStep(R.id.reg_s4);

		type(R.id.reg_verify, "135791");
		type(R.id.reg_password, "pw1234");
		type(R.id.reg_password_again, "pw1234");
		next();
		AppTestSupport.waitFor(() -> "该验证码已经被使用。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.reg_s4).getVisibility());

		type(R.id.reg_verify, "246810");
		next();
		waitForStep(R.id.reg_s5);
		assertEquals("李四", ((TextView) activity.findViewById(R.id.reg_s5_zgy)).getText().toString());
		final TextView title = (TextView) activity.findViewById(R.id.reg_s5_title);
		AppTestSupport.waitFor(() -> "注册办税通成功".equals(title.getText().toString()) && SndsApplication.isAccountVerified(activity));

		next();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(BnssListActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(phone, SndsApplication.getConfig(activity).userName);
		assertTrue(activity.isFinishing());
	}
}
