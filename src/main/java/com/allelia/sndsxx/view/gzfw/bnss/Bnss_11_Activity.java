/*
 * Estimates a monthly retirement pension from eight numeric inputs, compares it with the monthly
 * income the user hopes for, and opens BnssResultActivity with the resulting text. The calculate
 * handler checks the fields in order and works only on valid input. It clamps the personal wage to
 * a band around the city average wage. It then adds a base part, grown with the staff wage growth
 * rate, to an account balance projected up to retirement, and rounds each amount shown to two
 * decimals.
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

public class Bnss_11_Activity extends CommonActivity{
	private Button bCal;
	private Button bClear;
	private EditText etSbf1;
	private EditText etSbf2;
	private EditText etSbf3;
	private EditText etSbf4;
	private EditText etSbf5;
	private EditText etSbf6;
	private EditText etSbf7;
	private EditText etSbf8;
	/**
	 * Holds the activity itself so the anonymous click listeners can give it to the Intent as its
	 * context.
	 */
	private Context activity;
	private String itemName;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fwtd_bnss_11);
		// The launching Intent must carry extras with item_name; the name titles this screen and
		// is forwarded to the result screen.
		itemName = getIntent().getExtras().getString("item_name");
		initActionBar(itemName);
		this.etSbf1 = (EditText) findViewById(R.id.sbf_1);
		this.etSbf2 = (EditText) findViewById(R.id.sbf_2);
		this.etSbf3 = (EditText) findViewById(R.id.sbf_3);
		this.etSbf4 = (EditText) findViewById(R.id.sbf_4);
		this.etSbf5 = (EditText) findViewById(R.id.sbf_5);
		this.etSbf6 = (EditText) findViewById(R.id.sbf_6);
		this.etSbf7 = (EditText) findViewById(R.id.sbf_7);
		this.etSbf8 = (EditText) findViewById(R.id.sbf_8);

		this.bCal = (Button) findViewById(R.id.button_cal);
		this.bClear = (Button) findViewById(R.id.button_clear);
		this.activity = this;
		this.bCal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity,BnssResultActivity.class);
				boolean isEv = true;
				// Checks stop at the first field that is empty or not a number, so only that field
				// shows an error.
				if(isEv) isEv = isEmptyValid(etSbf1,"您月工资！");
				if(isEv) isEv = isEmptyValid(etSbf2,"本市职工上年月平均工资！");
				if(isEv) isEv = isEmptyValid(etSbf3,"现在年龄！");
				if(isEv) isEv = isEmptyValid(etSbf4,"您打算退休时年龄！");
				if(isEv) isEv = isEmptyValid(etSbf5,"现在您帐户累积的养老金额！");
				if(isEv) isEv = isEmptyValid(etSbf6,"默认个人工资增长率！");
				if(isEv) isEv = isEmptyValid(etSbf7,"默认职工工资增长率！");
				if(isEv) isEv = isEmptyValid(etSbf8,"您期望退休后每月的生活水平！");
				if(isEv){
					Double pingJunGongZi_val = Double.valueOf(etSbf1.getText().toString().trim());//个人平均工资
					Double zhiGongGongZi_val = Double.valueOf(etSbf2.getText().toString().trim());//职工工资
					Double nianLing = Double.valueOf(etSbf3.getText().toString().trim());//年龄
					Double tuiXiu = Double.valueOf(etSbf4.getText().toString().trim());//退休年龄
					Double jiLei = Double.valueOf(etSbf5.getText().toString().trim());//帐户累积的养老金额
					Double geRenZenZhang = Double.valueOf(etSbf6.getText().toString().trim());//个人增长
					Double zhiGongZenZhang = Double.valueOf(etSbf7.getText().toString().trim());//职工增长
					Double qiWang_val = Double.valueOf(etSbf8.getText().toString().trim());//每月的生活水平
					// Clamps the personal wage to 0.6 to 3 times the city average: with an average
					// of 2632, an input of 1000 becomes 1579.2 and 10000 becomes 7896.
					if(pingJunGongZi_val<(zhiGongGongZi_val*0.6)) {pingJunGongZi_val=(zhiGongGongZi_val*0.6);}
					if(pingJunGongZi_val>(zhiGongGongZi_val*3)) {pingJunGongZi_val=(zhiGongGongZi_val*3);}
					// Base part is 20% of the city average, raised linearly, not compounded, by
					// the staff growth rate for each year left: 2632 at 3% from age 30 to 60 gives
					// 2632*(1+30*0.03)*0.2 = 1000.16.
					Double jiChu_val=zhiGongGongZi_val*(1+(tuiXiu-nianLing)*zhiGongZenZhang/100)*0.2;
					// Geometric series of 8% of the personal wage times 12 per year; with a growth
					// rate of 0 it is one year's amount per year left. Retiring at the current age
					// adds nothing.
					Double zhangHuZongE=jiLei+pingJunGongZi_val*0.08*12*(geRenZenZhang==0 ? (tuiXiu-nianLing) : (Math.pow(1+geRenZenZhang/100, (tuiXiu-nianLing))-1)/(geRenZenZhang/100));
					// The projected account balance adds one 120th of itself per month to the base
					// part.
					Double yangLaoJin=jiChu_val+zhangHuZongE/120;//1:基础养老金2:帐户总额3:每月的养老金
					String result = "您现在岁数："+etSbf3.getText()+"岁。\n";
					result += "您打算退休的岁数："+etSbf4.getText()+"岁。\n";
					// The ages are echoed as typed, while the pension is rounded half-up to two
					// decimals only for display; the comparison below uses the unrounded value.
					result += "退休后每月大致能拿基础养老金为："+new BigDecimal(yangLaoJin).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue()+"元。";
					// A pension exactly equal to the target takes the else branch but gets no
					// surplus sentence, because that sentence needs a strictly larger pension.
					if(yangLaoJin<qiWang_val){
						// The shortfall is scaled by 10 and spread over the years left, at least one.
						Double chae=(qiWang_val-yangLaoJin)*10/Math.max(tuiXiu-nianLing, 1);
						result += "\n\n按您目前的工资，不能满足您期望的退休后生活水平您需要逐步提高你的工资待遇或者每月额外增加养老金"+new BigDecimal(chae).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue()+"元。";
					}else{
						result += "\n\n您目前的工资水平一直保持下去的话，完全可以满足您期望的退休后生活水平。";
						if(yangLaoJin>qiWang_val){
							result += "您可以把每月赢余的"+new BigDecimal(yangLaoJin-qiWang_val).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue()+"元进行其他投资，以获取更高的回报。";
						}
					}
					// The title goes under item_name and the whole text under bnss_result, the
					// keys the other calculators here also use.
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
				// Clear restores start values for the city average wage, retirement age and both
				// growth rates instead of blanking them, and empties the other four fields.
				etSbf2.setText("2632");
				etSbf3.setText("");
				etSbf4.setText("60");
				etSbf5.setText("");
				etSbf6.setText("5");
				etSbf7.setText("3");
				etSbf8.setText("");
			}
		});
	}

	/**
	 * Checks the trimmed text against NUMBER, which this class does not declare; on a mismatch it
	 * sets the message as the field's error and returns false, and the caller then skips the later
	 * checks.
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
