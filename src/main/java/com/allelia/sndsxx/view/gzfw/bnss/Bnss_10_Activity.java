/*
 * Computes monthly social-insurance contributions for the insurance type picked in a spinner.
 * Picking a type pre-fills the employer and personal rate fields in percent and records its
 * position in index, which the Calculate handler reads. For the first four types, the personal
 * wage is clamped between 40% and 300% of the city's average wage and then multiplied by each rate
 * divided by 100. The rounded amounts are sent to BnssResultActivity. The last type, 大病补充, skips
 * the inputs and reports a fixed 8, 6.4 and 1.6 yuan, both on selection and on Calculate.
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
 * 社保费计算
 */
public class Bnss_10_Activity extends CommonActivity {
	private EditText etSbf1, etSbf2, etSbf3, etSbf4;
	private Button bCal, bClear;
	private Context activity;
	private Spinner spinner;
	private String[] mStrings = { "基本医疗保险", "失业保险", "工伤保险", "生育保险",
			"大病补充" };
	/**
	 * Defaults to 0, the first spinner entry, until onItemSelected sets it; it must stay a valid
	 * index into mStrings.
	 */
	private int index;
	private String itemName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fwtd_bnss_10);
		Bundle bundle = getIntent().getExtras();
		itemName = bundle.getString("item_name");
		initActionBar(itemName);
		etSbf1 = (EditText) findViewById(R.id.sbf_1);
		etSbf2 = (EditText) findViewById(R.id.sbf_2);
		etSbf3 = (EditText) findViewById(R.id.sbf_3);
		etSbf4 = (EditText) findViewById(R.id.sbf_4);
		bCal = (Button) findViewById(R.id.button_cal);
		bClear = (Button) findViewById(R.id.button_clear);
		activity = this;
		spinner = (Spinner) findViewById(R.id.sbf_sfblx);
		spinner.setAdapter(new SimpleSpinnerAdapter(this, mStrings));
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				index = position;
				// Each selection overwrites the rate fields with that type's preset, discarding
				// any values typed there before.
				if (position == 0) {
					etSbf3.setText("7");
					etSbf4.setText("2");
				} else if (position == 1) {
					etSbf3.setText("1");
					etSbf4.setText("0.5");
				} else if (position == 2) {
					etSbf3.setText("0.25");
					etSbf4.setText("0");
				} else if (position == 3) {
					etSbf3.setText("0.25");
					etSbf4.setText("0");
				} else if (position == 4) {
					// Selecting the last type opens the result screen at once, without waiting for
					// Calculate.
					Intent intent = new Intent();
					intent.setClass(activity, BnssResultActivity.class);
					String result = "今年您每月缴存的" + mStrings[position]
							+ "为：8元\n其中单位缴存：6.4元\n个人缴存：1.6元";
					Bundle bundle = new Bundle();
					bundle.putString("item_name", itemName);
					bundle.putString("bnss_result", result);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		bCal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, BnssResultActivity.class);
				if (index == 4) {
					String result = "今年您每月缴存的" + mStrings[index]
							+ "为：8元\n其中单位缴存：6.4元\n个人缴存：1.6元";
					Bundle bundle = new Bundle();
					bundle.putString("item_name", itemName);
					bundle.putString("bnss_result", result);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					// 进行非空检验
					if (isEmptyValid(etSbf1, "您上一年月均工资！")) {
						if (isEmptyValid(etSbf2, "本市职工上一年月均工资！")) {
							if (isEmptyValid(etSbf3, "单位缴存比例！")) {
								if (isEmptyValid(etSbf4, "个人缴存比例！")) {
									Double PA = Double.valueOf(etSbf1.getText()
											.toString().trim());
									Double BA = Double.valueOf(etSbf2.getText()
											.toString().trim());
									Double CR = Double.valueOf(etSbf3.getText()
											.toString().trim()) / 100.0;
									Double PR = Double.valueOf(etSbf4.getText()
											.toString().trim()) / 100.0;
									// Example: an own wage of 2000 with a city average of 6000 is
									// raised to 6000 × 0.4 = 2400; an own wage of 20000 would be
									// cut to 6000 × 3 = 18000.
									if (PA < BA * 0.4) {
										// new BigDecimal(double) takes the exact binary value,
										// unlike BigDecimal.valueOf in the business tax screen, so
										// a value like 1.005 rounds to 1.0 here.
										PA = (new BigDecimal(BA * 0.4))
												.setScale(2,
														BigDecimal.ROUND_HALF_UP)
												.doubleValue();
									}
									if (PA > BA * 3) {
										PA = (new BigDecimal(BA * 3)).setScale(
												2, BigDecimal.ROUND_HALF_UP)
												.doubleValue();
									}
									// With PA 2400 and the first type's rates of 7 and 2: C = 2400
									// × 0.07 = 168, P = 2400 × 0.02 = 48, and S = 216. S is summed
									// before rounding, so the total shown can differ by 0.01 from
									// the sum of the two parts shown.
									Double P = PA * PR;
									Double C = PA * CR;
									Double S = P + C;
									String result = "今年您每月缴存的"
											+ mStrings[index]
											+ "为："
											+ (new BigDecimal(S)).setScale(2,
													BigDecimal.ROUND_HALF_UP)
													.doubleValue()
											+ "元\n其中单位缴存："
											+ (new BigDecimal(C)).setScale(2,
													BigDecimal.ROUND_HALF_UP)
													.doubleValue()
											+ "元\n个人缴存："
											+ (new BigDecimal(P)).setScale(2,
													BigDecimal.ROUND_HALF_UP)
													.doubleValue() + "元";
									Bundle bundle = new Bundle();
									bundle.putString("item_name", itemName);
									bundle.putString("bnss_result", result);
									intent.putExtras(bundle);
									startActivity(intent);
								}
							}
						}
					}
				}
			}
		});
		// Clears the preset rates as well, but leaves the spinner selection and index unchanged.
		bClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etSbf1.setText("");
				etSbf2.setText("");
				etSbf3.setText("");
				etSbf4.setText("");
			}
		});
	}

	// EditText是否为空校验方法
	private boolean isEmptyValid(EditText et, String s) {
		// Marks a field that is empty or not a number with the message s and returns false;
		// whitespace-only text counts as empty.
		boolean valid = true;
		String content = et.getText().toString().trim();
		if (!content.matches(NUMBER)) {
			et.setError(s);
			valid = false;
		}
		return valid;
	}

}
