/*
 * Compares monthly personal income tax under two bracket schedules, old and new, for either wage
 * income or business income chosen in the spinner. The spinner listener stores the chosen position
 * in index and swaps which input and description areas are visible. The calculate handler reads
 * index, validates only that branch's two fields, runs both schedules, rounds each to two places
 * and starts BnssResultActivity with the formatted text. The clear button returns the spinner and
 * both area pairs to the wage layout.
 */
package com.allelia.sndsxx.view.gzfw.bnss;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.allelia.sndsxx.R;
import com.allelia.sndsxx.ui.SimpleSpinnerAdapter;
import com.allelia.sndsxx.view.CommonActivity;

import java.math.BigDecimal;

/**
 * 个人所得税新旧税法税负比较计算器Activity
 */
public class Bnss_3_Activity extends CommonActivity {

	/**
	 * Position 0 is the wage calculator and any other position the business calculator, matching
	 * the index checks in the calculate handler.
	 */
	private final String[] mStrings = { "工资薪金所得个人所得税税负比较计算器",
			"个体工商户和承包承租生产经营所得个人所得税税负比较计算器" };

	/**
	 * Holds this activity so the anonymous listeners can pass it to Intent.setClass, where this
	 * would mean the listener itself.
	 */
	private Context activity;

	private Button bCal;
	private Button bClear;
	private Spinner spinner;

	private EditText etYsr;
	private EditText etSxyj;

	private EditText etNsrze;
	private EditText etCbfyss;

	private View id_edittext_gzxjsd_area;
	private View id_edittext_gtgsh_area;

	private View areaGzxj;
	private View areaGtgs;

	private int index;

	private String itemName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_fwtd_bnss_3);
		// The launching Intent must carry extras with item_name; the same string titles the action
		// bar and is forwarded to the result screen.
		itemName = getIntent().getExtras().getString("item_name");

		this.initActionBar(itemName);

		this.id_edittext_gzxjsd_area = this
				.findViewById(R.id.id_edittext_gzxjsd_area);
		this.id_edittext_gtgsh_area = this
				.findViewById(R.id.id_edittext_gtgsh_area);

		this.areaGzxj = this.findViewById(R.id.gzxj_desc_area);
		this.areaGtgs = this.findViewById(R.id.gtgs_desc_area);

		this.etYsr = (EditText) this.findViewById(R.id.id_edittext_ysr);
		this.etSxyj = (EditText) this.findViewById(R.id.id_edittext_sxyj);

		this.etNsrze = (EditText) this.findViewById(R.id.id_edittext_nsrze);
		this.etCbfyss = (EditText) this.findViewById(R.id.id_edittext_cbfyss);

		this.spinner = (Spinner) this.findViewById(R.id.gs_sfbjlx);
		this.spinner.setAdapter(new SimpleSpinnerAdapter(this, mStrings));

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Stored so the calculate handler runs the branch the user sees; the two input
				// areas and the two description areas are always toggled to opposite states.
				index = position;
				if (position == 0) {
					id_edittext_gzxjsd_area.setVisibility(View.VISIBLE);
					id_edittext_gtgsh_area.setVisibility(View.GONE);

					areaGzxj.setVisibility(View.VISIBLE);
					areaGtgs.setVisibility(View.GONE);
				} else {
					id_edittext_gzxjsd_area.setVisibility(View.GONE);
					id_edittext_gtgsh_area.setVisibility(View.VISIBLE);

					areaGzxj.setVisibility(View.GONE);
					areaGtgs.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		this.bCal = (Button) this.findViewById(R.id.button_cal);
		this.bClear = (Button) this.findViewById(R.id.button_clear);
		this.activity = this;

		this.bCal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, BnssResultActivity.class);

				String result = "";

				// Only the fields of the visible branch are checked for blank or non-numeric
				// input.
				if (index == 0) {

					if (!isEmptyValid(etYsr, "月收入！")) {
						return;
					}

					if (!isEmptyValid(etSxyj, "三险一金！")) {
						return;
					}
					// Parsing happens only after both fields matched NUMBER, so a blank or
					// rejected field ends the click before any conversion.
					Double ysr = Double.valueOf(etYsr.getText().toString()
							.trim());
					Double sxyj = Double.valueOf(etSxyj.getText().toString()
							.trim());

					Double ye;

					Double newLawTax = 0.0;
					Double oldLawTax = 0.0;
					Double taxDifference = 0.0;

					ye = ysr - sxyj;

					// A net of income minus deductions below 2000 yields the zero text, with no
					// difference line. A net between 2000 and 3500 leaves the new-law base at or
					// below zero, so no new bracket matches and newLawTax stays 0.0: net 3000
					// gives new tax 0.00, old base 1000 and old tax 1000 × 0.1 − 25 = 75.00,
					// difference 75.00.
					if (ye < 2000) {
						result = "旧税法月应纳税额：0.00元。\n新税法月应纳税额：0.00元。";
					} else {
						// Brackets applied after taking 3500 off; they give newLawTax. For example,
						// income 10000 and deductions 1000 give 5500, which falls in the 4500 to
						// 9000 band: 5500 × 0.2 − 555 = 545.00.
						ye = ysr - sxyj - 3500;
						// Each band excludes its lower bound and includes its upper one, so a base
						// of exactly 1500 takes the lowest band: 1500 × 0.03 = 45.00.
						if (0 < ye && ye <= 1500) {
							newLawTax = ye * 0.03;
						} else if (1500 < ye && ye <= 4500) {
							newLawTax = ye * 0.1 - 105;
						} else if (4500 < ye && ye <= 9000) {
							newLawTax = ye * 0.2 - 555;
						} else if (9000 < ye && ye <= 35000) {
							newLawTax = ye * 0.25 - 1005;
						} else if (35000 < ye && ye <= 55000) {
							newLawTax = ye * 0.3 - 2755;
						} else if (55000 < ye && ye <= 80000) {
							newLawTax = ye * 0.35 - 5505;
						} else if (80000 < ye) {
							newLawTax = ye * 0.45 - 13505;
						}
						// Each tax is rounded half-up to two places before the difference is
						// taken, so the difference matches the two figures shown.
						newLawTax = new BigDecimal(newLawTax.doubleValue()).setScale(2,
								BigDecimal.ROUND_HALF_UP).doubleValue();

						// Brackets applied after taking 2000 off; they give oldLawTax. With the same
						// input the base is 7000: 7000 × 0.2 − 375 = 1025.00, and taxDifference = 1025.00
						// − 545.00 = 480.00.
						ye = ysr - sxyj - 2000;
						if (0 < ye && ye <= 500) {
							oldLawTax = ye * 0.05;
						} else if (500 < ye && ye <= 2000) {
							oldLawTax = ye * 0.1 - 25;
						} else if (2000 < ye && ye <= 5000) {
							oldLawTax = ye * 0.15 - 125;
						} else if (5000 < ye && ye <= 20000) {
							oldLawTax = ye * 0.2 - 375;
						} else if (20000 < ye && ye <= 40000) {
							oldLawTax = ye * 0.25 - 1375;
						} else if (40000 < ye && ye <= 60000) {
							oldLawTax = ye * 0.3 - 3375;
						} else if (60000 < ye && ye <= 80000) {
							oldLawTax = ye * 0.35 - 6375;
						} else if (80000 < ye && ye <= 100000) {
							oldLawTax = ye * 0.4 - 10375;
						} else if (100000 < ye) {
							oldLawTax = ye * 0.45 - 15375;
						}
						oldLawTax = new BigDecimal(oldLawTax.doubleValue()).setScale(2,
								BigDecimal.ROUND_HALF_UP).doubleValue();
						// The difference is rounded again because subtracting two doubles can
						// leave binary residue beyond two places.
						taxDifference = new BigDecimal(oldLawTax.doubleValue()
								- newLawTax.doubleValue()).setScale(2,
								BigDecimal.ROUND_HALF_UP).doubleValue();

						// oldLawTax is shown under the old-law label and newLawTax under the new-law
						// label; the difference is oldLawTax minus newLawTax.
						result = "旧税法月应纳税额：" + oldLawTax + "元。\n"
								+ "新税法月应纳税额：" + newLawTax + "元。\n" + "税负差：" + taxDifference
								+ "元";
					}
				} else {
					if (!isEmptyValid(etNsrze, "年收入总额！")) {
						return;
					}

					if (!isEmptyValid(etCbfyss, "成本、费用、损失！")) {
						return;
					}
					// In this branch ysr holds annual gross receipts and sxyj the costs, expenses
					// and losses; their difference is the base for both schedules with no further
					// deduction.
					Double ysr = Double.valueOf(etNsrze.getText().toString()
							.trim());
					Double sxyj = Double.valueOf(etCbfyss.getText().toString()
							.trim());

					Double ye;

					Double newLawTax = 0.0;
					Double oldLawTax = 0.0;
					Double taxDifference = 0.0;

					ye = ysr - sxyj;

					// A net below 5000 yields the zero text. At exactly 5000 both schedules give
					// 5000 × 0.05 = 250.00 and the difference is 0.00.
					if (ye < 5000) {
						result = "旧税法月应纳税额：0.00元。\n新税法月应纳税额：0.00元。";
					} else {
						ye = ysr - sxyj;
						if (0 < ye && ye <= 15000) {
							newLawTax = ye * 0.05;
						} else if (15000 < ye && ye <= 30000) {
							newLawTax = ye * 0.1 - 750;
						} else if (30000 < ye && ye <= 60000) {
							// For a net of 40000 this band gives 40000 × 0.2 − 3750 = 4250.00,
							// while the old schedule gives 40000 × 0.3 − 4250 = 7750.00, a
							// difference of 3500.00.
							newLawTax = ye * 0.2 - 3750;
						} else if (60000 < ye && ye <= 100000) {
							newLawTax = ye * 0.3 - 9750;
						} else if (100000 < ye) {
							newLawTax = ye * 0.35 - 14750;
						}
						newLawTax = new BigDecimal(newLawTax.doubleValue()).setScale(2,
								BigDecimal.ROUND_HALF_UP).doubleValue();

						// For example, a base of 20000 gives newLawTax = 20000 × 0.1 − 750 = 1250.00
						// and oldLawTax = 20000 × 0.2 − 1250 = 2750.00, a difference of 1500.00.
						ye = ysr - sxyj;
						if (0 < ye && ye <= 5000) {
							oldLawTax = ye * 0.05;
						} else if (5000 < ye && ye <= 10000) {
							oldLawTax = ye * 0.1 - 250;
						} else if (10000 < ye && ye <= 30000) {
							oldLawTax = ye * 0.2 - 1250;
						} else if (30000 < ye && ye <= 50000) {
							oldLawTax = ye * 0.3 - 4250;
						} else if (50000 < ye) {
							oldLawTax = ye * 0.35 - 6750;
						}
						oldLawTax = new BigDecimal(oldLawTax.doubleValue()).setScale(2,
								BigDecimal.ROUND_HALF_UP).doubleValue();
						taxDifference = new BigDecimal(oldLawTax.doubleValue()
								- newLawTax.doubleValue()).setScale(2,
								BigDecimal.ROUND_HALF_UP).doubleValue();

						// Doubles are joined with Double.toString, so a tax of 1250.00 appears as
						// 1250.0 in the text.
						result = "旧税法月应纳税额：" + oldLawTax + "元。\n"
								+ "新税法月应纳税额：" + newLawTax + "元。\n" + "税负差：" + taxDifference
								+ "元";
					}
				}

				// The text and title travel under the keys bnss_result and item_name; a failed
				// validation returns earlier, so no screen opens.
				Bundle bundle = new Bundle();
				bundle.putString("item_name", itemName);
				bundle.putString("bnss_result", result);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		this.bClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The wage areas are set visible here directly, so the layout is reset even if the
				// spinner was already at 0 and no selection callback follows.
				spinner.setSelection(0);
				id_edittext_gzxjsd_area.setVisibility(View.VISIBLE);
				id_edittext_gtgsh_area.setVisibility(View.GONE);

				areaGzxj.setVisibility(View.VISIBLE);
				areaGtgs.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Trims the field and tests it against NUMBER; on a mismatch the field shows the given label
	 * as its error and false tells the click handler to stop.
	 */
	private boolean isEmptyValid(EditText et, String error) {
		String content = et.getText().toString().trim();
		if (!content.matches(NUMBER)) {
			et.setError(error);
			return false;
		} else {
			return true;
		}
	}
}
