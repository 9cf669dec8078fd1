/*
 * Computes monthly basic pension insurance contributions from a wage, the city average wage and
 * employer and personal rates given in percent, then sends the breakdown to BnssResultActivity.
 * The rate fields start at 20 and 8 when the screen opens. The clear button blanks all four
 * fields, these defaults included.
 */
package com.allelia.sndsxx.view.gzfw.bnss;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.allelia.sndsxx.R;
import com.allelia.sndsxx.view.CommonActivity;

import java.math.BigDecimal;

public class Bnss_12_Activity extends CommonActivity{
	private Button bCal;
	private Button bClear;
	private EditText etSbf1;
	private EditText etSbf2;
	private EditText etSbf3;
	private EditText etSbf4;
	private Context activity;
	private String itemName;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fwtd_bnss_12);
		// The launching Intent must carry extras with item_name, used as this screen's title and
		// forwarded with the result.
		itemName = getIntent().getExtras().getString("item_name");
		initActionBar(itemName);
		this.etSbf1 = (EditText) findViewById(R.id.sbf_1);
		this.etSbf2 = (EditText) findViewById(R.id.sbf_2);
		this.etSbf3 = (EditText) findViewById(R.id.sbf_3);
		this.etSbf4 = (EditText) findViewById(R.id.sbf_4);
		this.etSbf3.setText("20");
		this.etSbf4.setText("8");

		this.bCal = (Button) findViewById(R.id.button_cal);
		this.bClear = (Button) findViewById(R.id.button_clear);
		this.activity = this;
		this.bCal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity,BnssResultActivity.class);
				boolean isEv = true;
				// Fields are checked in order and the first failure stops the rest, so at most one
				// error mark shows.
				if(isEv) isEv = isEmptyValid(etSbf1,"您上一年月均工资！");
				if(isEv) isEv = isEmptyValid(etSbf2,"本市职工上一年月均工资！");
				if(isEv) isEv = isEmptyValid(etSbf3,"单位缴存比例！");
				if(isEv) isEv = isEmptyValid(etSbf4,"个人缴存比例！");
				if(isEv){
					Double wage = Double.valueOf(etSbf1.getText().toString().trim());
					// The wage counts within 0.6 to 3 times the city average, as in the pension
					// calculator.
					Double averageWage = Double.valueOf(etSbf2.getText().toString().trim());
					if(wage<(averageWage*0.6)) {wage=(averageWage*0.6);}
					if(wage>(averageWage*3)) {wage=(averageWage*3);}
					// Rates are divided by 100, so 20 means 20%: a clamped wage of 5000 gives 1000
					// from the employer, 400 personal at 8%, and 1400 in total.
					Double companyRate = Double.valueOf(etSbf3.getText().toString().trim()) / 100;
					Double personalRate = Double.valueOf(etSbf4.getText().toString().trim()) / 100;
					Double personalAmount = wage * personalRate;
					Double companyAmount = wage * companyRate;
					Double total = companyAmount + personalAmount;
					// Each amount is rounded half-up to two decimals only for display; the total
					// is summed from the unrounded parts.
					String result = "基本养老保险月缴存额："+new BigDecimal(total).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue()+"元\n";
					result = result+"单位缴存额："+new BigDecimal(companyAmount).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue()+"元\n";
					result = result+"个人缴存额："+new BigDecimal(personalAmount).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue()+"元";
					// Title and text are passed under item_name and bnss_result, the same keys the
					// other calculators in this package use.
					Bundle bundle = new Bundle();
					bundle.putString("item_name",itemName);
					bundle.putString("bnss_result",result);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		this.bClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etSbf1.setText("");
				etSbf2.setText("");
				etSbf3.setText("");
				etSbf4.setText("");
			}
		});
	}
	/**
	 * Returns false and marks the field with the message when its trimmed text does not match
	 * NUMBER, which this class does not declare.
	 */
	private boolean isEmptyValid(EditText et, String error){
		String content = et.getText().toString().trim();
		if(!content.matches(NUMBER)){
			et.setError(error);
			return false;
		}
		return true;
	}

}
