/*
 * Computes business tax from turnover, deductible cost and a rate, then shows the breakdown on the
 * result screen. On Calculate each field is validated in turn. When all three pass, tax =
 * (turnover − cost) × rate, rounded half-up to two decimals, and the result text is sent to
 * BnssResultActivity together with item_name. Clear empties the three fields. The rate is
 * multiplied as typed, with no division by 100.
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

/**
 * 营业税计算
 */
public class Bnss_0_Activity extends CommonActivity {
	private EditText etYye, etKkccb, etSysl;
	private Button bCal, bClear;
	private Context activity;
	private String itemName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fwtd_bnss_0);
		Bundle bundle = getIntent().getExtras();
		itemName = bundle.getString("item_name");
		initActionBar(itemName);
		// 窗口组件初始化
		etYye = (EditText) findViewById(R.id.id_edittext_yye);
		etKkccb = (EditText) findViewById(R.id.id_edittext_kkccb);
		etSysl = (EditText) findViewById(R.id.id_edittext_sysl);
		bCal = (Button) findViewById(R.id.button_cal);
		bClear = (Button) findViewById(R.id.button_clear);
		activity = this;
		bCal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, BnssResultActivity.class);
				// Checks run in order and stop at the first field that is empty or not a number,
				// so only that field gets an error mark.
				if (isEmptyValid(etYye, "营业额！")) {
					if (isEmptyValid(etKkccb, "可扣除的经营成本！")) {
						if (isEmptyValid(etSysl, "适用税率！")) {
							Double paynum = Double.valueOf(etYye.getText()
									.toString().trim());
							Double mchengben = Double.valueOf(etKkccb.getText()
									.toString().trim());
							Double mshuilv = Double.valueOf(etSysl.getText()
									.toString().trim());
							// Example: turnover 10000, cost 2000 and rate 0.05 give (10000 − 2000)
							// × 0.05 = 400.0, and an after-tax income of 10000 − 400 − 2000 =
							// 7600.0.
							Double tax = (paynum - mchengben) * mshuilv;
							// 保留两位小数(四舍五入)
							tax = BigDecimal.valueOf(tax).setScale(2,
									BigDecimal.ROUND_HALF_UP).doubleValue();
							// After-tax income uses the already rounded tax; the Double values
							// print with Java's default formatting, such as 10000.0.
							String result = "您输入的营业总额为："+paynum + "元\n"+"可扣除的经营成本："
									+ mchengben + "元\n"+"应纳营业税税额为："
									+ tax+"元\n"+"税后的营业收入为："+(paynum-tax-mchengben)
									+"元";
							Bundle bundle = new Bundle();
							bundle.putString("item_name", itemName);
							bundle.putString("bnss_result", result);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				}
			}
		});
		bClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etYye.setText("");
				etKkccb.setText("");
				etSysl.setText("");
			}
		});
	}

	// EditText是否为空校验方法
	private boolean isEmptyValid(EditText et, String s) {
		boolean valid = true;
		String content = et.getText().toString().trim();
		// String.matches needs the whole trimmed text to match NUMBER, which comes from the base
		// class; on failure setError shows s on the field as its error.
		if (!content.matches(NUMBER)) {
			et.setError(s);
			valid = false;
		}
		return valid;
	}

}
