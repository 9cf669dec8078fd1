/*
 * Estimates the costs of buying a home from a unit price and a floor area: the total price, stamp
 * duty, notarial fee, deed tax, a commission line and a transaction fee banded by area. The
 * calculate handler validates both fields through isEmptyValid, derives each charge from the total
 * price or the inputs, and rounds each to two decimals only for display. It then forwards the text
 * to BnssResultActivity with the item_name extra. The clear button only empties the two fields.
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

public class Bnss_8_Activity extends CommonActivity {
	private EditText etDj;
	private EditText etMj;
	private Button bCal;
	private Button bClear;
	private Context activity;
	
	private String itemName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fwtd_bnss_8);

		// The launching intent must carry extras with item_name, which is forwarded to the result
		// screen.
		itemName = getIntent().getExtras().getString("item_name");
		initActionBar(itemName);
		etDj = (EditText) findViewById(R.id.id_edittext_dj);
		etMj = (EditText) findViewById(R.id.id_edittext_mj);
		bCal = (Button) findViewById(R.id.button_cal);
		bClear = (Button) findViewById(R.id.button_clear);
		activity = this;
		bCal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, BnssResultActivity.class);
				if(!isEmptyValid(etDj, "单价！")){
					return;
				}
				if(!isEmptyValid(etMj, "面积！")){
					return;
				}
				double dj = Double.valueOf(etDj.getText().toString().trim());
				double mj = Double.valueOf(etMj.getText().toString().trim());
				// 1. 获取房款总价( 购房单价x购房面积)
				Double fkz = dj * mj;
				// 2. 获取印花税( 房款总价x0.05%)
				Double yh = fkz * 0.0005;
				// 3. 获取契税( 单价不超过9432时为房款总价x1.5%，否则为x3%)
				Double q = 0.0;
				// The two complementary tests send every price to one branch; e.g. price 10000 ×
				// area 100 = 1000000 gives deed tax 30000.00, because 10000 exceeds 9432.
				if (dj <= 9432) {
					q = fkz * 0.015;
				} else if (dj > 9432) {
					q = fkz * 0.03;
				}

				// 4. 获取房屋买卖手续费( 按面积分档)
				int fw = 0;
				// Each band includes its upper bound: an area of exactly 120 gives 500, 120.5
				// gives 1500, and anything above 5000 gives 5000.
				if (mj <= 120) {
					fw = 500;
				} else if (120 < mj & mj <= 5000) {
					fw = 1500;
				} else if (mj > 5000) {
					fw = 5000;
				}

				// 5. 获取公证费（房款总价x0.3%）
				Double gzh = fkz * 0.003;
				// The charges are listed one by one; no sum of them is computed.
				StringBuilder sb = new StringBuilder();
				sb.append("房款总价为：" + new BigDecimal(fkz).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "元\n");
				sb.append("印花税：" + new BigDecimal(yh).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "元\n");
				sb.append("公证费：" + new BigDecimal(gzh).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "元\n");
				sb.append("契税：" + new BigDecimal(q).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "元\n");
				sb.append("委托办理产权手续费：" + new BigDecimal(gzh).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "元\n");
				// The int fee goes through BigDecimal so that it prints like the other values,
				// e.g. 500.0.
				sb.append("房屋买卖手续费：" + new BigDecimal(fw).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "元");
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
				etDj.setText("");
				etMj.setText("");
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
