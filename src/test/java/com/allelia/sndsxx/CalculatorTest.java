/*
 * Drives the tax calculator activities under Robolectric. open builds an activity, set fills
 * EditTexts, and choose picks spinner positions, then calculate clicks the compute button and
 * reads the result string from the intent that was started. The activity field is shared by all
 * helpers and replaced by each open, so helpers act on the calculator opened last. Fields keep
 * their text between calculations on the same activity. The validation tests check that a bad
 * field gets an error and that nothing starts.
 */
package com.allelia.sndsxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.allelia.sndsxx.view.gzfw.bnss.BnssListActivity;
import com.allelia.sndsxx.view.gzfw.bnss.BnssResultActivity;
import com.allelia.sndsxx.view.gzfw.bnss.Bnss_0_Activity;
import com.allelia.sndsxx.view.gzfw.bnss.Bnss_10_Activity;
import com.allelia.sndsxx.view.gzfw.bnss.Bnss_11_Activity;
import com.allelia.sndsxx.view.gzfw.bnss.Bnss_12_Activity;
import com.allelia.sndsxx.view.gzfw.bnss.Bnss_1_Activity;
import com.allelia.sndsxx.view.gzfw.bnss.Bnss_2_Activity;
import com.allelia.sndsxx.view.gzfw.bnss.Bnss_3_Activity;
import com.allelia.sndsxx.view.gzfw.bnss.Bnss_4_Activity;
import com.allelia.sndsxx.view.gzfw.bnss.Bnss_5_Activity;
import com.allelia.sndsxx.view.gzfw.bnss.Bnss_6_Activity;
import com.allelia.sndsxx.view.gzfw.bnss.Bnss_7_Activity;
import com.allelia.sndsxx.view.gzfw.bnss.Bnss_8_Activity;
import com.allelia.sndsxx.view.gzfw.bnss.Bnss_9_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each calculator through its activity: fields set, 计算 pressed, the result read from the
 * intent that opens BnssResultActivity. The amounts are worked out in the comments.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {
	/**
	 * Set by open and read by every helper.
	 */
	private Activity activity;

	private void open(Class<? extends Activity> calculator) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), calculator).putExtra("item_name", "算税");
		// setup() runs the activity through create and resume, so its views exist before set and
		// choose look them up.
		activity = Robolectric.buildActivity(calculator, intent).setup().get();
	}

	private void set(int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	private void choose(int spinnerId, int position) {
		((Spinner) activity.findViewById(spinnerId)).setSelection(position);
		// Idling the main looper lets the activity's selection handling run before the test goes
		// on; the visibility check in personalIncomeTaxBranches depends on it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String calculate() {
		activity.findViewById(R.id.button_cal).performClick();
		// getNextStartedActivity removes the intent it returns, so each calculate sees only the
		// intent from its own click.
		Intent result = shadowOf(activity).getNextStartedActivity();
		assertEquals(BnssResultActivity.class.getName(), result.getComponent().getClassName());
		return result.getStringExtra("bnss_result");
	}

	@Test
	public void theListOpensTheCalculatorOfItsRow() {
		activity = Robolectric.buildActivity(BnssListActivity.class,
				new Intent().putExtra("item_name", "帮您算税")).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list_view);
		assertEquals(13, list.getAdapter().getCount());
		// Position 4 with id 4 must start Bnss_4_Activity, so the row order matches the activity
		// numbers at this row.
		list.performItemClick(null, 4, 4);
		assertEquals("com.allelia.sndsxx.view.gzfw.bnss.Bnss_4_Activity",
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void businessTax() {
		open(Bnss_0_Activity.class);
		set(R.id.id_edittext_yye, "10000");
		set(R.id.id_edittext_kkccb, "2000");
		set(R.id.id_edittext_sysl, "0.05");
		String result = calculate();
		// (10000 - 2000) x 0.05 = 400; 10000 - 400 - 2000 = 7600
		assertTrue(result, result.contains("应纳营业税税额为：400.0元") && result.contains("税后的营业收入为：7600.0元"));
	}

	@Test
	public void cityConstructionSurcharge() {
		open(Bnss_1_Activity.class);
		set(R.id.id_edittext_yye, "1000");
		set(R.id.id_edittext_ynzzs, "2000");
		set(R.id.id_edittext_sysl, "0.07");
		// (1000 + 2000) x 0.07 = 210
		assertTrue(calculate().contains("应纳城市维护建设税为：210.0元"));
	}

	/**
	 * Picks the income type at spinner position kind, then sets fields given as pairs of a view id
	 * as text and a value; the list needs an even length.
	 */
	private String incomeTax(int kind, String... fields) {
		choose(R.id.grsds_srlx, kind);
		for (int i = 0; i < fields.length; i += 2) {
			set(Integer.parseInt(fields[i]), fields[i + 1]);
		}
		return calculate();
	}

	/**
	 * Gives a view id the string form that incomeTax parses back with Integer.parseInt.
	 */
	private static String id(int id) {
		return String.valueOf(id);
	}

	@Test
	public void personalIncomeTaxBranches() {
		open(Bnss_2_Activity.class);
		// Later calls do not reset fields set by earlier ones: gx keeps 500 through the labour,
		// authors' pay and royalty cases, and those results show it has no effect on them.
		String srje = id(R.id.id_edittext_srje), gx = id(R.id.id_edittext_gxshbxf);
		// Wages: 10000 - 1000 - 3500 = 5500 in the 20% band: 1100 - 555 = 545
		assertEquals("您应交纳的个人所得税为：545.0元", incomeTax(0, srje, "10000", gx, "1000"));
		// Wages: 6000 - 500 - 3500 = 2000 in the 10% band: 200 - 105 = 95
		assertEquals("您应交纳的个人所得税为：95.0元", incomeTax(0, srje, "6000", gx, "500"));
		// Labour: 24000 less 20% is 19200, in the 20% band: 3840
		assertEquals("您应交纳的个人所得税为：3840.0元", incomeTax(3, srje, "24000"));
		// Labour: 30000 less 20% is 24000, past the 20000 edge: 7200 - 2000 = 5200
		assertEquals("您应交纳的个人所得税为：5200.0元", incomeTax(3, srje, "30000"));
		// Authors' pay: (3000 - 800) x 20% x 70% = 308
		assertEquals("您应交纳的个人所得税为：308.0元", incomeTax(4, srje, "3000"));
		// Royalties: (3000 - 800) x 20% = 440
		assertEquals("您应交纳的个人所得税为：440.0元", incomeTax(5, srje, "3000"));
		// Property transfer: (100000 - 60000 - 1000) x 20% = 7800
		choose(R.id.grsds_srlx, 8);
		// For income type 8, the view id_edittext_srje_area must be visible before its fields are
		// filled.
		assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.id_edittext_srje_area).getVisibility());
		assertEquals("您应交纳的个人所得税为：7800.0元", incomeTax(8, srje, "100000", id(R.id.id_edittext_ccyz), "60000",
				id(R.id.id_edittext_jyfy), "1000"));
		// Year-end bonus: 5000 - 500 >= 3500, so 24000 / 12 = 2000 in the 10% band: 2400 - 105 = 2295
		assertEquals("您应交纳的个人所得税为：2295.0元", incomeTax(11, id(R.id.id_edittext_nzjj), "24000",
				id(R.id.id_edittext_dygz), "5000", gx, "500"));
	}

	@Test
	public void incomeTaxComparison() {
		open(Bnss_3_Activity.class);
		set(R.id.id_edittext_ysr, "10000");
		set(R.id.id_edittext_sxyj, "1000");
		// New: 5500 x 20% - 555 = 545; old: 7000 x 20% - 375 = 1025; difference 480
		assertEquals("旧税法月应纳税额：1025.0元。\n新税法月应纳税额：545.0元。\n税负差：480.0元", calculate());
	}

	@Test
	public void stampDutyByAmountAndByPiece() {
		open(Bnss_4_Activity.class);
		// Position 0 of yhs_sysm taxes by amount from srje, and position 10 taxes by piece count
		// from js.
		choose(R.id.yhs_sysm, 0);
		set(R.id.id_edittext_srje, "100000");
		// Purchase contract: 100000 x 0.0003 = 30
		assertTrue(calculate().endsWith("应纳印花税额为：30.0元"));
		// srje still holds 100000 from the first case, yet the 15 shows that only the piece count
		// counts here.
		choose(R.id.yhs_sysm, 10);
		set(R.id.id_edittext_js, "3");
		// Other account books: 3 x 5 = 15
		assertTrue(calculate().endsWith("应纳印花税额为：15.0元"));
	}

	@Test
	public void companyRent() {
		open(Bnss_5_Activity.class);
		set(R.id.qyfwcz_zjs, "2000");
		// Domestic company, rent of 1000 or more: 2000 x 17.6% = 352; 2000 - 352 = 1648
		String result = calculate();
		// endsWith requires the after-tax total to be the last part of the text.
		assertTrue(result, result.contains("应纳税额为：352.0") && result.endsWith("税后总额为：1648.0元"));
	}

	@Test
	public void personalRent() {
		open(Bnss_6_Activity.class);
		// Position 1 of grfwcz_czlx selects the private-home case that the sum below uses.
		choose(R.id.grfwcz_czlx, 1);
		set(R.id.grfwcz_zjs, "1500");
		// Private home, rent from 1000 to 2000: 1500 x 8.1% = 121.5; 1500 - 121.5 = 1378.5
		assertTrue(calculate().endsWith("税后总额为：1378.5元"));
	}

	@Test
	public void secondHandHome() {
		open(Bnss_7_Activity.class);
		// Position 1 of each spinner selects the over-five-years case and the luxury case that the
		// sum below assumes.
		choose(R.id.esf_nx, 1);
		choose(R.id.esf_lx, 1);
		set(R.id.esf_gfje, "1000000");
		set(R.id.esf_zrje, "2000000");
		// Over five years, luxury: 2000000 x 5% + 1000000 x 5.5% = 155000
		assertTrue(calculate().contains("应纳税额为：155000.0\n税后总额为：1845000.0元"));
	}

	@Test
	public void homePurchase() {
		open(Bnss_8_Activity.class);
		set(R.id.id_edittext_dj, "8000");
		set(R.id.id_edittext_mj, "100");
		// 800000 in all; stamp 0.05% = 400; deed 1.5% = 12000; notary 0.3% = 2400; fee 500 up to 120 m2
		assertEquals("房款总价为：800000.0元\n印花税：400.0元\n公证费：2400.0元\n契税：12000.0元\n委托办理产权手续费：2400.0元\n房屋买卖手续费：500.0元",
				calculate());
	}

	@Test
	public void landValueAddedTax() {
		open(Bnss_9_Activity.class);
		set(R.id.tdzzs_srze, "1000000");
		set(R.id.tdzzs_xmje, "400000");
		// Gain 600000 is 150% of 400000: 600000 x 50% - 400000 x 15% = 240000
		assertTrue(calculate().contains("应纳的税额为：240000.0元"));
	}

	@Test
	public void socialInsurance() {
		open(Bnss_10_Activity.class);
		choose(R.id.sbf_sfblx, 0);
		set(R.id.sbf_1, "3000");
		set(R.id.sbf_2, "4000");
		// Medical insurance fills 7% and 2%: 3000 x 9% = 270, company 210, person 60
		assertEquals("今年您每月缴存的基本医疗保险为：270.0元\n其中单位缴存：210.0元\n个人缴存：60.0元", calculate());
	}

	@Test
	public void retirementPension() {
		open(Bnss_11_Activity.class);
		// The values pair with ids by index: sbf_3 gets 59 and sbf_4 gets 60, which gives the one
		// year left that the account sum counts.
		String[] values = { "5000", "4000", "59", "60", "1200", "100", "0", "900" };
		int[] ids = { R.id.sbf_1, R.id.sbf_2, R.id.sbf_3, R.id.sbf_4, R.id.sbf_5, R.id.sbf_6, R.id.sbf_7, R.id.sbf_8 };
		for (int i = 0; i < ids.length; i++) {
			set(ids[i], values[i]);
		}
		// Base 4000 x 20% = 800; account 1200 + 5000 x 8% x 12 x (2 - 1) / 1 = 6000, / 120 = 50
		String result = calculate();
		assertTrue(result, result.contains("退休后每月大致能拿基础养老金为：850.0元。"));

		// No wage growth: the account still gains 5000 x 8% x 12 for the one year left
		set(R.id.sbf_6, "0");
		// The same activity is reused, so every field other than sbf_6 keeps its earlier text.
		result = calculate();
		assertTrue(result, result.contains("退休后每月大致能拿基础养老金为：850.0元。"));
		// Retiring now: 800 + 1200 / 120 = 810, short of 2000 by 1190, x 10 over at least one year
		set(R.id.sbf_3, "60");
		set(R.id.sbf_8, "2000");
		// With sbf_3 now equal to sbf_4, no years are left to add to the account, and sbf_8 sets
		// the 2000 that the 810 falls short of.
		result = calculate();
		// Both the monthly pension and the extra amount must appear in the one result string.
		assertTrue(result, result.contains("810.0元。") && result.contains("每月额外增加养老金11900.0元。"));
	}

	@Test
	public void basicPension() {
		open(Bnss_12_Activity.class);
		set(R.id.sbf_1, "3000");
		set(R.id.sbf_2, "4000");
		set(R.id.sbf_3, "20");
		set(R.id.sbf_4, "8");
		// 3000 x 20% = 600 and 3000 x 8% = 240
		assertEquals("基本养老保险月缴存额：840.0元\n单位缴存额：600.0元\n个人缴存额：240.0元", calculate());
		// A wage below 60% of the city average counts as 2400: 480 and 192
		set(R.id.sbf_1, "2000");
		// 2000 is below 4000 x 60% = 2400, so 2400 x 20% = 480 and 2400 x 8% = 192, which give 672
		// together; the rates 20 and 8 are still set.
		assertEquals("基本养老保险月缴存额：672.0元\n单位缴存额：480.0元\n个人缴存额：192.0元", calculate());
	}

	/**
	 * Clicks compute, then requires the named field to carry the given error and no activity to
	 * have started.
	 */
	private void assertRefused(int id, String error) {
		activity.findViewById(R.id.button_cal).performClick();
		assertEquals(error, ((EditText) activity.findViewById(id)).getError());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aFieldThatIsEmptyOrNotANumberIsMarkedAndNothingOpens() {
		open(Bnss_0_Activity.class);
		set(R.id.id_edittext_kkccb, "2000");
		// yye is left empty while kkccb holds a value, so only the empty field can be refused.
		assertRefused(R.id.id_edittext_yye, "营业额！");
		set(R.id.id_edittext_yye, ".");
		// A lone dot is refused like an empty field, so the check is about parsing and not only
		// about empty text.
		assertRefused(R.id.id_edittext_yye, "营业额！");

		open(Bnss_2_Activity.class);
		choose(R.id.grsds_srlx, 0);
		set(R.id.id_edittext_srje, "10000");
		set(R.id.id_edittext_gxshbxf, "1000");
		set(R.id.id_edittext_qze, "");
		// The income type, wage and insurance fields are valid and the threshold field is emptied,
		// so only the threshold field can raise the error.
		assertRefused(R.id.id_edittext_qze, "起征额！");

		open(Bnss_9_Activity.class);
		set(R.id.tdzzs_srze, "1000000");
		set(R.id.tdzzs_yzsl, "-");
		// A lone minus sign is refused in yzsl, while srze holds a valid amount.
		assertRefused(R.id.tdzzs_yzsl, "预征税率！");
	}

	@Test
	public void clearEmptiesTheFields() {
		open(Bnss_8_Activity.class);
		set(R.id.id_edittext_dj, "8000");
		set(R.id.id_edittext_mj, "100");
		// Clear must empty both fields without computing anything.
		activity.findViewById(R.id.button_clear).performClick();
		assertEquals("", ((EditText) activity.findViewById(R.id.id_edittext_dj)).getText().toString());
		assertEquals("", ((EditText) activity.findViewById(R.id.id_edittext_mj)).getText().toString());
	}
}
