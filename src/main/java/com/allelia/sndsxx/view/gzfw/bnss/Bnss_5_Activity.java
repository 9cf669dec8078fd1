/*
 * Estimates the tax on rent from an entered amount, using a flat rate picked by enterprise type
 * from the spinner and by whether the rent is below 1000. The calculate handler validates the
 * rent, applies the rate, rounds half-up to two places and sends a text with type, rent, tax and
 * rent after tax to BnssResultActivity.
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
 * 企业房屋出租税额计算器
 */
public class Bnss_5_Activity extends CommonActivity {

	/**
	 * Index 0 selects the domestic rates and any other index the foreign ones; the same array
	 * supplies the type label in the result.
	 */
	private final String[] mStrings = { "内资企业", "外资企业" };

	private Context activity;

	private Button bCal;
	private Button bClear;
	private Spinner spinner;
	private int index;

	private EditText etZjs;

	private String itemName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = this;
		this.setContentView(R.layout.activity_fwtd_bnss_5);
		itemName = getIntent().getExtras().getString("item_name");

		this.initActionBar(itemName);

		this.etZjs = (EditText) this.findViewById(R.id.qyfwcz_zjs);

		this.spinner = (Spinner) this.findViewById(R.id.qyfwcz_czlx);
		this.spinner.setAdapter(new SimpleSpinnerAdapter(this, mStrings));

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				index = position;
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

				if (!isEmptyValid(etZjs, "租金数！")) {
					return;
				}
				Double zjs = Double.valueOf(etZjs.getText().toString().trim());

				Double payMoney = 0.0;

				// 计算应纳税额。
				if (index == 0) {
					// The test is strict, so rent of exactly 1000 takes the higher rate. Domestic
					// rent 2000 gives 2000 × 0.176 = 352.00 tax and 1648.00 after tax.
					if (zjs < 1000) {
						payMoney = zjs * 0.121;
					} else {
						payMoney = zjs * 0.176;
					}
				} else {
					// Foreign rent 800 gives 800 × 0.181 = 144.80 tax and 655.20 after tax.
					if (zjs < 1000) {
						payMoney = zjs * 0.181;
					} else {
						payMoney = zjs * 0.231;
					}
				}

				payMoney = new BigDecimal(payMoney.doubleValue())
						.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

				// The after-tax figure subtracts the already rounded tax from the unrounded rent,
				// then rounds that result to two places.
				String result = "您输入的企业类型为：" + mStrings[index] + "\n"
						+ "房屋出租的租金为："
						+ new BigDecimal(zjs.doubleValue()).setScale(2,
								BigDecimal.ROUND_HALF_UP).doubleValue() + "\n"
						+ "应纳税额为：" + payMoney + "\n" + "税后总额为："
						+ new BigDecimal(zjs.doubleValue() - payMoney)
								.setScale(2, BigDecimal.ROUND_HALF_UP)
								.doubleValue() + "元";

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
				// index is reset explicitly in case the spinner is already at 0 and no selection
				// callback follows.
				spinner.setSelection(0);
				etZjs.setText("");
				index = 0;
			}
		});
	}

	/**
	 * A trimmed text that fails NUMBER gets the given label as its error, and false stops the
	 * calculation.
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
