/*
 * Computes land value-added tax from total income and either deductible item costs or a
 * provisional levy rate, then shows the outcome on BnssResultActivity. The calculate handler
 * validates the income field and requires at least one of the two optional fields. When the cost
 * field is empty it applies the rate to income. Otherwise it finds the gain over costs and its
 * ratio to costs, and applies one of four bracket formulas. Each branch builds its own message,
 * which is forwarded with the item_name extra.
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

public class Bnss_9_Activity extends CommonActivity {
	private EditText etSrze;
	private EditText etXmje;
	private EditText etYzsl;
	private Context activity;
	private Button bCal;
	private Button bClear;
	
	private String itemName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fwtd_bnss_9);

		itemName = getIntent().getExtras().getString("item_name");
		initActionBar(itemName);
		etSrze = (EditText) findViewById(R.id.tdzzs_srze);
		etXmje = (EditText) findViewById(R.id.tdzzs_xmje);
		etYzsl = (EditText) findViewById(R.id.tdzzs_yzsl);
		bCal = (Button) findViewById(R.id.button_cal);
		bClear = (Button) findViewById(R.id.button_clear);
		activity = this;
		bCal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, BnssResultActivity.class);
				if(!isEmptyValid(etSrze, "收入总额！")){
					return;
				}
				// Only the case where both fields are empty is rejected here; if both are filled,
				// the cost field is used because the branch below tests it first.
				if(etXmje.getText().toString().trim().isEmpty() && etYzsl.getText().toString().trim().isEmpty()){
					etXmje.setError("项目金额或者预征税率必须只有一项输入！");
					etYzsl.setError("项目金额或者预征税率必须只有一项输入！");
					return;
				}
				Double paynum = Double.valueOf(etSrze.getText().toString()
						.trim());// 收入总额
				String res = "";
				Double tax = 0.0;
				if(etXmje.getText().toString().trim().isEmpty()){
					// The rate must match NUMBER and multiplies income as given, e.g. income
					// 100000 at rate 0.02 gives 2000.00.
					if(!isEmptyValid(etYzsl, "预征税率！")){
						return;
					}
					Double mshuilv = Double.valueOf(etYzsl.getText().toString()
							.trim());
					tax = paynum * mshuilv;
					res = "您的收入总额为：" + paynum
							+ "元。\n经营成本不可预期。\n预征税率为：" + mshuilv
							+ "。\n应纳的税额为：" + new BigDecimal(tax).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue()
							+ "元。";
				}else{
					if(!isEmptyValid(etXmje, "扣除项目金额！")){
						return;
					}
					Double mchengben = Double.valueOf(etXmje.getText().toString()
							.trim());
					// A gain of zero or less skips the brackets, leaves tax at 0.0 and reports a
					// loss.
					if (paynum - mchengben > 0) {
						Double zengzhi = paynum - mchengben;
						// The gain-to-cost ratio picks the bracket; the tests are strict, so a
						// ratio of exactly 2 uses the 100% bracket.
						Double ratio = zengzhi / mchengben;
						if (ratio > 2) {// 1、增值额超过扣除项目金额的200%的部分,税率为60%
							// The brackets stack: 30% on the first half of costs, 40% on the next
							// half, 50% on the next full cost and 60% beyond twice the costs.
							// Income 400 with costs 100 gives gain 300 and tax (300 − 200) × 0.6 +
							// 50 + 20 + 15 = 145.00.
							tax = (zengzhi - 2.0 * mchengben) * 0.60 + mchengben * 0.5
									+ mchengben * 0.2 + mchengben * 0.15;
							
							res = "您的收入总额为：" + paynum
									+ "元。\n您的经营成本：" + mchengben
									+ "元。\n您的项目获得利润超200%。\n应纳的税额为：" + new BigDecimal(tax).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue()
									+ "元。";
						} else if (ratio > 1) {// 2、增值额超过扣除项目金额的100%的部分,税率为50%
							// Income 250 with costs 100 gives gain 150 and tax 50 × 0.5 + 20 + 15
							// = 60.00.
							tax = (zengzhi - mchengben) * 0.5 + mchengben * 0.2
									+ mchengben * 0.15;
							res = "您的收入总额为：" + paynum
									+ "元。\n您的经营成本：" + mchengben
									+ "元。\n您的项目获得利润超100%。\n应纳的税额为：" + new BigDecimal(tax).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue()
									+ "元。";
						} else if (ratio > 0.5) {// 3、增值额超过扣除项目金额的50%的部分,税率为40%
							// Income 180 with costs 100 gives gain 80 and tax (80 − 50) × 0.4 + 50
							// × 0.3 = 12 + 15 = 27.00.
							tax = (zengzhi - mchengben / 2.0) * 0.4
									+ (mchengben / 2.0) * 0.3;
							
							res = "您的收入总额为：" + paynum
									+ "元。\n您的经营成本：" + mchengben
									+ "元。\n您的项目获得利润超50%。\n应纳的税额为：" + new BigDecimal(tax).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue()
									+ "元";
						} else {// 4、增值额未超过扣除项目金额的50%时,税率为30%
							// For a ratio up to 0.5 the tax is a flat 30% of the gain, e.g. gain
							// 40 on costs 100 gives 12.00.
							tax = zengzhi * 0.3;
							
							res = "您的收入总额为：" + paynum
									+ "元\n您的经营成本：" + mchengben
									+ "元。\n您的项目获得利润小于50%。\n应纳的税额为：" + new BigDecimal(tax).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue()
									+ "元。";
						}

					} else {
						res = "您的收入总额为：" + paynum
								+ "元。\n您的经营成本：" + mchengben
								+ "元。\n您的项目亏损。\n应纳的税额为：" + new BigDecimal(tax).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue()
								+ "元。";
					}
				}
				Bundle bundle = new Bundle();
				bundle.putString("item_name", itemName);
				bundle.putString("bnss_result", res);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		bClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etSrze.setText("");
				etXmje.setText("");
				etYzsl.setText("");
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
