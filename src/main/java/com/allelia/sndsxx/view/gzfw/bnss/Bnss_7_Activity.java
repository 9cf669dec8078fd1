/*
 * Computes the tax on selling a second-hand home from a purchase amount, a transfer amount, a
 * holding period and a housing type, then opens BnssResultActivity with a text summary. Two
 * spinners store their positions in indexNx and indexLx, which the calculate handler reads to pick
 * one of four formulas. Only the long-held luxury case uses the purchase amount. Both amount
 * fields are validated through isEmptyValid before parsing, and the text travels as the
 * bnss_result extra together with item_name.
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
 * Resale housing tax calculator: the tax depends on holding period (indexNx) and housing type
 * (indexLx), computed from the transfer amount.
 */
public class Bnss_7_Activity extends CommonActivity {
	private EditText etGzje;
	private EditText etZrje;
	private Spinner spinnerNx;
	private Spinner spinnerLx;
	/**
	 * Position 0 of each array takes the first branch of its test in the calculation; the two
	 * chosen labels are joined in the result text.
	 */
	private String[] mStringsNx = { "不足5年", "超过5年" };
	private String[] mStringsLx = { "普通住房", "豪华住房" };
	private Context activity;
	private Button bCal;
	private Button bClear;
	
	private String itemName;
	private int indexNx;
	private int indexLx;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_fwtd_bnss_7);

		// The launching intent must carry extras with item_name, which is forwarded to the result
		// screen.
		itemName = getIntent().getExtras().getString("item_name");
		initActionBar(itemName);
		// 获得购置金额
		etGzje = (EditText) findViewById(R.id.esf_gfje);
		// 获得转让金额
		etZrje = (EditText) findViewById(R.id.esf_zrje);
		spinnerNx = (Spinner) findViewById(R.id.esf_nx);
		spinnerNx.setAdapter(new SimpleSpinnerAdapter(this, mStringsNx));
		spinnerNx.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				indexNx = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		spinnerLx = (Spinner) findViewById(R.id.esf_lx);
		spinnerLx.setAdapter(new SimpleSpinnerAdapter(this, mStringsLx));
		spinnerLx.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				indexLx = position;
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
				// Both amounts must pass validation, even though three of the four formulas ignore
				// the purchase amount.
				if(!isEmptyValid(etGzje, "购置金额！")){
					return;
				}
				if(!isEmptyValid(etZrje, "转让金额！")){
					return;
				}
				// 获取购置金额
				Double gzje = Double.valueOf(etGzje.getText().toString().trim());
				// 获取转让金额
				Double zrje = Double.valueOf(etZrje.getText().toString()
						.trim());
				Double res = 0.0;
				// 按持有年限和住房类型计算应纳税额
				if(indexNx == 0){
					if(indexLx == 0){
						res = zrje * 0.07;
					}else{
						res = zrje * 0.105;
					}
				}else{
					if(indexLx == 0){
						res = zrje * 0.015;
					}else{
						// Luxury home held over five years: 5% of the transfer amount plus 5.5% of
						// the gain, e.g. transfer 1000000 and purchase 800000 give 50000 + 11000 =
						// 61000.00. A purchase above the transfer makes the second term negative.
						res = zrje * 0.05 + (zrje - gzje) * 0.055;
					}
				}
				// Rounds half-up to two decimals; the after-tax total below subtracts this rounded
				// value.
				res = new BigDecimal(res).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
				StringBuilder sb = new StringBuilder();
				sb.append("您输入的二手住房为：" + mStringsNx[indexNx] + mStringsLx[indexLx] + "\n");
				sb.append("房屋转让的金额为：" + new BigDecimal(zrje).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "\n");
				sb.append("应纳税额为：" + res + "\n");
				// The after-tax total is the transfer amount minus the rounded tax, e.g. 1000000 −
				// 70000.0 = 930000.0.
				sb.append("税后总额为：" + new BigDecimal(zrje - res).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "元");
				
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
				spinnerNx.setSelection(0);
				spinnerLx.setSelection(0);
				etGzje.setText("");
				etZrje.setText("");
				// indexLx is not reset here; it is updated only if the spinnerLx listener fires after
				// setSelection(0).
				indexNx = 0;
			}
		});
	}

	/**
	 * Rejects any text that does not match the inherited NUMBER pattern; on failure it shows msg
	 * as the field's error and returns false.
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
