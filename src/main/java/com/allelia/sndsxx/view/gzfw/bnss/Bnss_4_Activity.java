/*
 * Computes stamp tax for the item chosen in a spinner whose entries, descriptions, rate codes and
 * names all come from YhsSmslHelper arrays indexed by the same position. The selection listener
 * stores the position, shows its description and switches between a piece-count input and an
 * amount input. The calculate handler multiplies the input by the code at that position, rounds to
 * two places and sends the text to BnssResultActivity.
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
import android.widget.TextView;

import com.allelia.sndsxx.R;
import com.allelia.sndsxx.common.YhsSmslHelper;
import com.allelia.sndsxx.view.CommonActivity;

import java.math.BigDecimal;

/**
 * 印花税计算器Activity
 */
public class Bnss_4_Activity extends CommonActivity {

	private Button bCal;
	private Button bClear;
	private Spinner spinner;

	private EditText etSrje;
	private EditText etJs;

	private Context activity;

	private TextView yhs_zsfw;

	private View areaJs;
	private View areaSrje;

	private int index;

	private String itemName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the adapter is built because getSimpleSpinnerAdapter receives this.activity;
		// it is assigned again further down with the same value.
		this.activity = this;
		this.setContentView(R.layout.activity_fwtd_bnss_4);
		itemName = getIntent().getExtras().getString("item_name");

		this.initActionBar(itemName);

		this.yhs_zsfw = (TextView) this.findViewById(R.id.yhs_zsfw);
		this.etSrje = (EditText) this.findViewById(R.id.id_edittext_srje);
		this.etJs = (EditText) this.findViewById(R.id.id_edittext_js);
		this.areaSrje = this.findViewById(R.id.id_edittext_srje_area);
		this.areaJs = this.findViewById(R.id.id_edittext_js_area);

		this.spinner = (Spinner) this.findViewById(R.id.yhs_sysm);
		this.spinner.setAdapter(YhsSmslHelper
				.getSimpleSpinnerAdapter(this.activity));

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				index = position;

				// The helper arrays must list items in the adapter's order, since one position
				// indexes descriptions, codes and names alike.
				yhs_zsfw.setText(YhsSmslHelper.getDescs(activity)[position]);
				// 税目10和12按件数计税，其余按金额计税
				if (position == 10 || position == 12) {
					// A switch clears only the field that becomes visible, so the shown input
					// always starts empty.
					areaSrje.setVisibility(View.GONE);
					areaJs.setVisibility(View.VISIBLE);
					etJs.setText("");
				} else {
					areaSrje.setVisibility(View.VISIBLE);
					areaJs.setVisibility(View.GONE);
					etSrje.setText("");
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

				Double payMoney;
				String result = "";

				if (index == 10 || index == 12) {
					if (!isEmptyValid(etJs, "件数！")) {
						return;
					}
					// The count is read with Integer.valueOf, while the amount branch reads its
					// field with Double.valueOf.
					Integer js = Integer.valueOf(etJs.getText().toString()
							.trim());

					// The code string at index is parsed as the multiplier and the int count
					// widens to double; a count of 3 and a code of 5 would give 15.00.
					payMoney = js
							* Double.valueOf(YhsSmslHelper.getCodes(activity)[index]);

					payMoney = new BigDecimal(payMoney.doubleValue())
							.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

					result = "您输入的税目为："
							+ YhsSmslHelper.getNames(activity)[index] + "\n"
							+ "您输入的件数为：" + js + "件。\n" + "应纳印花税额为：" + payMoney
							+ "元";
				} else {

					if (!isEmptyValid(etSrje, "金额！")) {
						return;
					}
					Double srje = Double.valueOf(etSrje.getText().toString()
							.trim());

					// Amount times the parsed code, then rounded half-up to two places; the double
					// is joined with Double.toString, so 12.50 appears as 12.5.
					payMoney = srje
							* Double.valueOf(YhsSmslHelper.getCodes(activity)[index]);

					payMoney = new BigDecimal(payMoney.doubleValue())
							.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

					result = "您输入的税目为："
							+ YhsSmslHelper.getNames(activity)[index] + "\n"
							+ "您输入的金额为：" + srje + "元。\n" + "应纳印花税额为："
							+ payMoney + "元";
				}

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
				// index is reset directly as well, since selecting an already chosen position need
				// not fire the listener.
				spinner.setSelection(0);
				etSrje.setText("");
				etJs.setText("");
				areaSrje.setVisibility(View.VISIBLE);
				areaJs.setVisibility(View.GONE);
				index = 0;
			}
		});
	}

	/**
	 * Returns false and marks the field with the given label when its trimmed text does not match
	 * NUMBER; callers return on false.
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
