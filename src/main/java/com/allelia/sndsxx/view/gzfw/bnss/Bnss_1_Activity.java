/*
 * Multiplies the sum of two entered tax amounts by an entered rate and passes a three-line summary
 * to BnssResultActivity, with the product rounded to two decimals. The calculate button checks all
 * three fields first. The clear button blanks them.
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

public class Bnss_1_Activity extends CommonActivity{
	private Button bCal;
	private Button bClear;
	private EditText etYye;//应纳营业税税额
	private EditText etYnzzs;//已纳增值税
	private EditText etSysl;//适用税率
	private Context activity;
	private String itemName;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fwtd_bnss_1);
		// The launching Intent must carry extras with item_name, used as the title here and
		// forwarded to the result screen.
		itemName = getIntent().getExtras().getString("item_name");
		initActionBar(itemName);
		this.etYye = (EditText) findViewById(R.id.id_edittext_yye);
		this.etYnzzs = (EditText) findViewById(R.id.id_edittext_ynzzs);
		this.etSysl = (EditText) findViewById(R.id.id_edittext_sysl);
		this.bCal = (Button) findViewById(R.id.button_cal);
		this.bClear = (Button) findViewById(R.id.button_clear);
		this.activity = this;
		this.bCal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity,BnssResultActivity.class);
				boolean isEv = true;
				// Validation stops at the first field that is empty or not a number, so only one
				// error mark shows at a time.
				if(isEv)
					isEv = isEmptyValid(etYye,"应纳营业税税额！");
				if(isEv) isEv = isEmptyValid(etYnzzs,"已纳增值税！");
				if(isEv) isEv = isEmptyValid(etSysl,"适用税率！");
				if(isEv){
					Double paynum = Double.valueOf(etYye.getText().toString().trim());
					Double mchengben = Double.valueOf(etYnzzs.getText().toString().trim());
					Double mshuilv = Double.valueOf(etSysl.getText().toString().trim());
					// The rate multiplies the sum as entered, so 1000 and 500 at a rate of 0.07
					// give 105.0.
					Double tax = (paynum + mchengben) * mshuilv;
					// new BigDecimal(double) takes the exact binary value, so the half-up rounding
					// acts on that value rather than on the decimal a user would expect.
					tax = new BigDecimal(tax).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
					// The two inputs are echoed as parsed doubles, so an entry of 1000 shows as
					// 1000.0.
					String result = "您输入应纳营业税税额为："+paynum+"元\n";
					result = result+"应纳增值税："+mchengben+"元\n";
					result = result+"应纳城市维护建设税为："+tax+"元";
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
				etYye.setText("");
				etYnzzs.setText("");
				etSysl.setText("");
			}
		});
	}
	/**
	 * Checks the trimmed text against NUMBER, which this class does not declare; on a mismatch it
	 * marks the field with the message and returns false so no later field is checked.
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
