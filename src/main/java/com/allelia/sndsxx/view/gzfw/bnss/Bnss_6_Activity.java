/*
 * Computes the tax on rental income from a monthly rent and a chosen property use, then opens
 * BnssResultActivity with a text summary. The spinner listener stores the selected position in
 * index, and the calculate handler reads it. The handler validates the rent field through
 * isEmptyValid, picks a rate from the use and the rent band, rounds the result, and passes
 * item_name and bnss_result extras. The clear button resets both inputs and index.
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

public class Bnss_6_Activity extends CommonActivity {
	private EditText etZjs;
	private Spinner spinner;
	/**
	 * Position 0 selects the business-use rates and position 1 the private-housing rates; the same
	 * array supplies the label shown in the result text.
	 */
	private String[] mStrings = { "生产、经营用房", "私人住房" };
	private Context activity;
	private Button bCal;
	private Button bClear;
	
	private String itemName;
	/**
	 * Spinner position shared between the listener and the calculate handler; it is 0, the first
	 * item, until a selection arrives.
	 */
	private int index;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_fwtd_bnss_6);

		// The launching intent must carry extras with item_name; the same title is forwarded to
		// the result screen.
		itemName = getIntent().getExtras().getString("item_name");
		initActionBar(itemName);
		etZjs = (EditText) findViewById(R.id.grfwcz_zjs);
		spinner = (Spinner) findViewById(R.id.grfwcz_czlx);
		spinner.setAdapter(new SimpleSpinnerAdapter(this, mStrings));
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
		bCal = (Button) findViewById(R.id.button_cal);
		bClear = (Button) findViewById(R.id.button_clear);
		activity = this;
		bCal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, BnssResultActivity.class);
				// Returns early, with an error on the field, unless the trimmed text matches
				// NUMBER, so the parse below only sees text that pattern accepts.
				if(!isEmptyValid(etZjs, "租金数！")){
					return;
				}
				// 获取租金额
				Double zjs = Double.valueOf(etZjs.getText().toString().trim());
				Double res = 0.0;
				// 按房屋用途和月租金档次计算应纳税额
				if(index == 0){
					// Business use has two bands: a rent of 1500 is not below 1000, so the tax is
					// 1500 × 0.196 = 294.00.
					if(zjs < 1000){
						res = zjs * 0.141;
					}else{
						res = zjs * 0.196;
					}
				}else{
					// Private housing has three bands: below 1000 at 4.1%, below 2000 at 8.1%,
					// otherwise 10.1%; a rent of exactly 1000 falls in the middle band and gives
					// 81.00.
					if(zjs < 1000){
						res = zjs * 0.041;
					}else if(zjs < 2000){
						res = zjs * 0.081;
					}else{
						res = zjs * 0.101;
					}
				}
				// Rounds half-up to two decimals through BigDecimal(double), whose exact binary
				// value decides ties; this rounded tax is also what gets subtracted below.
				res = new BigDecimal(res).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
				StringBuilder sb = new StringBuilder();
				sb.append("您输入的出租房屋用途为：" + mStrings[index] + "\n");
				sb.append("房屋出租的租金为：" + new BigDecimal(zjs).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "\n");
				sb.append("应纳税额为：" + res + "\n");
				// The after-tax figure uses the rounded tax, e.g. 1500 − 294.0 = 1206.0.
				sb.append("税后总额为：" + new BigDecimal(zjs - res).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "元");
				
				Bundle bundle = new Bundle();
				bundle.putString("item_name", itemName);
				bundle.putString("bnss_result", sb.toString());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		bClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// index is also set directly, so the calculation does not depend on the spinner
				// callback firing.
				spinner.setSelection(0);
				etZjs.setText("");
				index = 0;
			}
		});
	}

	/**
	 * Rejects any text that does not match the inherited NUMBER pattern, not only empty text; on
	 * failure it shows msg as the field's error and returns false.
	 */
	private boolean isEmptyValid(EditText et, String msg){
		String str = et.getText().toString().trim();
		if(!str.matches(NUMBER)){
			et.setError(msg);
			return false;
		}
		return true;
	}
}
