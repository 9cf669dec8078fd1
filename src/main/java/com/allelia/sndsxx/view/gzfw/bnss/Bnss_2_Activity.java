/*
 * Estimates personal income tax for the income type picked in a spinner and opens
 * BnssResultActivity with the result as text. The spinner listener stores the chosen position in
 * srlxIndex and shows or hides the input areas that type needs. The calculate button reads
 * srlxIndex, validates only the fields that type uses, and then calls a rate method or applies a
 * flat 20% formula inline. Each rate method parses the EditTexts itself, so validation must pass
 * before it runs. Every amount is rounded half-up to two decimals before it is put into the
 * message.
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
import com.allelia.sndsxx.common.SrlxHelper;
import com.allelia.sndsxx.view.CommonActivity;

import java.math.BigDecimal;

public class Bnss_2_Activity extends CommonActivity {

	private Context activity;
	private String itemName;
	
	private Spinner spinnerSrlx;
	private Button bCal;
	private Button bClear;
	
	//收入金额
	private EditText etSrje;
	private EditText etNzjj;
	private EditText etDygz;
	
	//各项社会保险费
	private EditText etGxshbxf;
	
	//财产原值
	private EditText etCcyz;
	//交易费用
	private EditText etJyfy;
	
	//准予扣除的减除额
	private EditText etQze;
	
	//收入金额区域
	private View areaSrje;
	private View areaJj;
	private View areaGxshbxf;
	private View areaQze;
	private View areaCczr;
	
	//收入类型的索引
	private int srlxIndex;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_fwtd_bnss_2);
		// Expects the launching intent to carry extras with item_name; the same value titles the
		// action bar and is passed on to the result screen.
		itemName = getIntent().getExtras().getString("item_name");
		initActionBar(itemName);
		spinnerSrlx= (Spinner) findViewById(R.id.grsds_srlx);
		spinnerSrlx.setAdapter(SrlxHelper.getSimpleSpinnerAdapter(activity));
		spinnerSrlx.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				//缓存srlx的索引
				srlxIndex=position;
				//根据收入类型隐藏和显示各控件
				//0:工资薪金所得    1:生产经营所得    2:对企事业单位的承包经营、承租经营所得 
				//3:劳务报酬所得    4:稿酬所得    5:特许权使用费所得    6:利息、股息、红利所得
				//7:财产租赁所得    8:财产转让所得    9:偶然所得   10:经国务院财政部门确定征税的其他所得
				//11:全年一次性奖金收入
				if(position==0){
					areaSrje.setVisibility(View.VISIBLE);
					areaGxshbxf.setVisibility(View.VISIBLE);
					areaQze.setVisibility(View.VISIBLE);
					//重置内容
					etSrje.setText("");
					etGxshbxf.setText("");
					areaCczr.setVisibility(View.GONE);
					areaJj.setVisibility(View.GONE);
				}else if(position==8){
					areaSrje.setVisibility(View.VISIBLE);
					etSrje.setText("");
					areaGxshbxf.setVisibility(View.VISIBLE);
					areaQze.setVisibility(View.VISIBLE);
					//重置内容
					etGxshbxf.setText("");
					areaCczr.setVisibility(View.VISIBLE);
					areaJj.setVisibility(View.GONE);
					//财产转让所得
					etCcyz.setText("");
					etJyfy.setText("");
				}else if(position==11){
					// Index 11 hides the income amount and shows the bonus and current-salary
					// fields, because rate11 works from those two instead.
					areaSrje.setVisibility(View.GONE);
					areaGxshbxf.setVisibility(View.VISIBLE);
					areaQze.setVisibility(View.VISIBLE);
					//重置内容
					etGxshbxf.setText("");
					areaCczr.setVisibility(View.GONE);
					areaJj.setVisibility(View.VISIBLE);
					etNzjj.setText("");
					etDygz.setText("");
				}else{
					// All other types use only the income amount, so the insurance, threshold,
					// property and bonus areas are hidden.
					areaSrje.setVisibility(View.VISIBLE);
					areaGxshbxf.setVisibility(View.GONE);
					areaQze.setVisibility(View.GONE);
					areaCczr.setVisibility(View.GONE);
					areaJj.setVisibility(View.GONE);
					etSrje.setText("");
				}
			
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
        });
		
		
		//获取各个元素的句柄
		etSrje=(EditText)findViewById(R.id.id_edittext_srje);
		etNzjj=(EditText)findViewById(R.id.id_edittext_nzjj);
		etDygz=(EditText)findViewById(R.id.id_edittext_dygz);
		etGxshbxf=(EditText)findViewById(R.id.id_edittext_gxshbxf);
		etCcyz=(EditText)findViewById(R.id.id_edittext_ccyz);
		etJyfy=(EditText)findViewById(R.id.id_edittext_jyfy);
		etQze=(EditText)findViewById(R.id.id_edittext_qze);
		
		areaSrje=findViewById(R.id.id_edittext_srje_area);
		areaJj=findViewById(R.id.id_edittext_jj_area);
		areaGxshbxf=findViewById(R.id.id_edittext_gxshbxf_area);
		areaQze=findViewById(R.id.id_edittext_qze_area);
		areaCczr=findViewById(R.id.id_edittext_cczr_area);
		
		bCal=(Button)findViewById(R.id.button_cal);
		bClear=(Button)findViewById(R.id.button_clear);
		
		//计算
		activity=this;
		bCal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, BnssResultActivity.class);
				// Stays 0.0 if srlxIndex matches no branch below.
				Double grsds=0.0;
				if(srlxIndex==0){
					//验证
					if(!isEmptyValid(etSrje,"收入金额！")||!isEmptyValid(etGxshbxf,"各项社会保险费！")||!isEmptyValid(etQze,"起征额！")){
						return;
					}
					grsds = rate0();
				}else if(srlxIndex==1||srlxIndex==2){
					//验证
					if(!isEmptyValid(etSrje,"收入金额！")){
						return;
					}
					grsds = rate2();
				}else if(srlxIndex==3){
					//验证
					if(!isEmptyValid(etSrje,"收入金额！")){
						return;
					}
					grsds = rate3();
				}else if(srlxIndex==4){
					//验证
					if(!isEmptyValid(etSrje,"收入金额！")){
						return;
					}
					grsds = rate4();
				}else if(srlxIndex==5||srlxIndex==7){
					//验证
					if(!isEmptyValid(etSrje,"收入金额！")){
						return;
					}
					grsds = rate5();
				}else if(srlxIndex==6){
					//验证
					if(!isEmptyValid(etSrje,"收入金额！")){
						return;
					}
					Double srje = Double.valueOf(etSrje.getText().toString().trim());
					// Interest, dividend and bonus income is taxed at a flat 20% with no
					// deduction. Example: 1000 gives 200.00.
					grsds =new BigDecimal(srje*0.2).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
				}else if(srlxIndex==8){
					//验证
					if(!isEmptyValid(etSrje,"收入金额！")||!isEmptyValid(etCcyz,"财产原值！")||!isEmptyValid(etJyfy,"交易费用！")){
						return;
					}
					Double srje= Double.valueOf(etSrje.getText().toString().trim());
					Double ccyz = Double.valueOf(etCcyz.getText().toString().trim());
					Double jyfy = Double.valueOf(etJyfy.getText().toString().trim());
					Double xsum=srje-ccyz-jyfy;
					Double TSum = 0.0;
					// A sale at or below cost plus fees gives zero tax. Example: 500000 - 300000 -
					// 10000 = 190000, and 20% of that is 38000.00.
					if(xsum <= 0.0){
						TSum=0.0;
					}else{
						TSum=new BigDecimal((srje-ccyz-jyfy)*0.2).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					}
					grsds=TSum;
				}else if(srlxIndex==9||srlxIndex==10){
					//验证
					if(!isEmptyValid(etSrje,"收入金额！")){
						return;
					}
					Double srje = Double.valueOf(etSrje.getText().toString().trim());
					// Indexes 9 and 10 use the same flat 20% rule as index 6.
					grsds =new BigDecimal(srje*0.2).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
				}
				else if(srlxIndex==11){
					//验证
					if(!isEmptyValid(etNzjj,"年终奖金！")||!isEmptyValid(etDygz,"当月工资！")||!isEmptyValid(etGxshbxf,"社会保险费！")||!isEmptyValid(etQze,"起征额！")){
						return;
					}
					grsds = rate11();
				}
				
				// grsds is printed with Double's string form, so 440.00 is shown as 440.0.
				String name="您应交纳的个人所得税为："+grsds+"元";
				Bundle bundle = new Bundle();
				bundle.putString("item_name", itemName);
				bundle.putString("bnss_result", name);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		bClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The areas are reset by hand as well, because setSelection(0) raises no selection
				// event when the spinner is already at 0.
				spinnerSrlx.setSelection(0);
				etSrje.setText("");
				etNzjj.setText("");
				etDygz.setText("");
				etGxshbxf.setText("");
				areaSrje.setVisibility(View.VISIBLE);
				areaGxshbxf.setVisibility(View.VISIBLE);
				areaQze.setVisibility(View.VISIBLE);	
				areaCczr.setVisibility(View.GONE);
				areaJj.setVisibility(View.GONE);
			}
		});
		
	}
	
	/**
	 * Marks a field that is empty after trimming or not a number, so Double.valueOf only sees
	 * numbers.
	 */
	private boolean isEmptyValid(EditText et,String error){
		boolean valid=true;
		String content = et.getText().toString().trim();
		if(!content.matches(NUMBER)){
			valid=false;
			et.setError(error);
		}
		return valid;
	}
	
	/**
	 * Wage tax on income minus social insurance minus the threshold, using a seven-band rate with
	 * a quick deduction.
	 */
	private Double rate0(){
		Double TSum;
		Double srje = Double.valueOf(etSrje.getText().toString().trim());
		Double gxshbxf = Double.valueOf(etGxshbxf.getText().toString().trim());
		Double qze = Double.valueOf(etQze.getText().toString().trim());
		Double XSum = srje-gxshbxf-qze;
		int Rate=0;
		int Balan=0;
		
		TSum = 0.0;
		if( XSum <= 1500.0 ){
			Rate=3;
			Balan=0;
		}else if(1500.0 < XSum && XSum <= 4500.0){
			Rate=10;
			Balan=105;
		}else if(4500.0 < XSum && XSum <= 9000.0){
			Rate=20;
			Balan=555;
		}else if(9000.0 < XSum && XSum <= 35000.0){
			Rate=25;
			Balan=1005;
		}else if(35000.0 < XSum &&  XSum <= 55000.0){
			Rate=30;
			Balan=2755;
		}else if(55000.0 < XSum &&  XSum <= 80000.0){
			Rate=35;
			Balan=5505;
		}else if(XSum > 80000.0){
			Rate=45;
			Balan=13505;
		}
		
		// Example: 10000 - 1000 - 3500 = 5500 falls in the 20% band, so 5500 x 20 / 100 - 555 =
		// 545.00.
		TSum = XSum*Rate/100 - Balan;
	
		// A taxable amount below zero would give negative tax in the 3% band, so the result is
		// clamped to zero.
		if(TSum <0.0){
			TSum=0.0;
		}
		
		return new BigDecimal(TSum).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	
	/**
	 * Used for indexes 1 and 2. It applies a five-band rate to the whole income with no deduction.
	 * Example: 20000 is in the 10% band, so 2000 - 750 = 1250.00.
	 */
	private Double rate2(){
		Double TSum;
		Double srje = Double.valueOf(etSrje.getText().toString().trim());
		Double XSum = srje;
		int Rate=0;
		int Balan=0;
		
		TSum = 0.0;
		if( XSum <= 15000.0 ){
			Rate=5;
			Balan=0;
		}else if(15000.0 < XSum && XSum <= 30000.0){
			Rate=10;
			Balan=750;
		}else if(30000.0 < XSum && XSum <= 60000.0){
			Rate=20;
			Balan=3750;
		}else if(60000.0 < XSum && XSum <= 100000.0){
			Rate=30;
			Balan=9750;
		}else if(XSum > 100000.0){
			Rate=35;
			Balan=14750;
		}
		
		TSum = XSum*Rate/100 - Balan;
	
		if(TSum <0.0){
			TSum=0.0;
		}
		
		return new BigDecimal(TSum).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	
	private Double rate3(){
		Double TSum;
		Double srje = Double.valueOf(etSrje.getText().toString().trim());
		Double XSum = srje;
		int Rate=0;
		int Balan=0;
		
		TSum = 0.0;
		// Up to 4000, a fixed 800 is deducted; above that, 20% of the income is deducted. Example:
		// 30000 leaves 24000 in the 30% band, so 7200 - 2000 = 5200.00.
		if(XSum <= 4000.0){
			XSum=XSum-800.0;
		}else if(XSum > 4000.0){
			XSum=XSum-XSum*20.0/100;
		}
		// The band is chosen from the taxable amount after the deduction. Example: 3000 leaves
		// 2200 in the 20% band, and 2200 x 20% = 440.00.
		if( XSum <= 20000.0 ){
			Rate=20;
			Balan=0;
		}else if(20000.0 < XSum && XSum <= 50000.0){
			Rate=30;
			Balan=2000;
		}else if(XSum > 50000.0){
			Rate=40;
			Balan=7000;
		}
		
		TSum = XSum*Rate/100 - Balan;
	
		if(TSum <0.0){
			TSum=0.0;
		}
		
		return new BigDecimal(TSum).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	
	/**
	 * Royalty tax: the same deduction as rate3 at a flat 20%, then cut by 30%.
	 */
	private Double rate4(){
		Double TSum;
		Double srje = Double.valueOf(etSrje.getText().toString().trim());
		Double XSum = srje;
		
		TSum = 0.0;
		
		// Example: 5000 leaves 4000, 20% of that is 800, and after the 30% cut the tax is 560.00.
		if(XSum <= 4000.0){
			TSum=(XSum-800.0)*20.0/100;
		}else if(XSum > 4000.0){
			TSum=(XSum-XSum*20.0/100)*20.0/100;
		}
		
		// Income under 800 gives a negative base, so the tax is clamped to zero.
		if(TSum <0.0){
			TSum=0.0;
		}
		
		//减征30%税额
		TSum=TSum*0.7;
		
		return new BigDecimal(TSum).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	
	/**
	 * Same base as rate4 without the 30% reduction, shared by index 5 and index 7. Example: 3000
	 * leaves 2200, and 20% of that is 440.00.
	 */
	private Double rate5(){
		Double TSum;
		Double srje = Double.valueOf(etSrje.getText().toString().trim());
		Double XSum = srje;
		
		TSum = 0.0;
		
		if(XSum <= 4000.0){
			TSum=(XSum-800.0)*20.0/100;
		}else if(XSum > 4000.0){
			TSum=(XSum-XSum*20.0/100)*20.0/100;
		}
		
		if(TSum <0.0){
			TSum=0.0;
		}
		
		return new BigDecimal(TSum).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	
	/**
	 * Annual bonus tax: the band is chosen from one twelfth of the bonus, and the rate is then
	 * applied to the whole bonus.
	 */
	private Double rate11(){
		Double InsuSum,salary;
		Double money;
		Double deduct;
		Double bonus;
		
		bonus = Double.valueOf(etNzjj.getText().toString().trim());
		salary = Double.valueOf(etDygz.getText().toString().trim());
		InsuSum = Double.valueOf(etGxshbxf.getText().toString().trim());
		deduct = Double.valueOf(etQze.getText().toString().trim());
		double taxrate,tax;
		taxrate=0.0;
		
		Double quickdeduction;
		// Insurance is taken off the current salary first; when the rest is under the threshold,
		// the shortfall is taken out of the bonus.
		salary = salary-InsuSum;
		if(salary>=deduct){
			money = bonus / 12.0;
		}else{
			// Example: a salary of 3000 after insurance with a threshold of 3500 leaves a 500
			// shortfall, so a 24000 bonus gives (24000 - 500) / 12 = 1958.33.
			money = (bonus-(deduct-salary))/12.0;
		}
		// A shortfall larger than the bonus would make money negative; clamping it to zero makes
		// the tax zero.
		if(money<0.0){
			money=0.0;
		}
		quickdeduction=0.0;
		if(money<=1500.0){
			taxrate=0.03;
			quickdeduction=0.0;
		}else if(1500.0< money &&money<=4500.0){
			taxrate=0.1;
			quickdeduction=105.0;
		}else if(4500.0< money &&money<=9000.0){
			taxrate=0.2;
			quickdeduction=555.0;
		}else if(9000.0< money &&money<=35000.0){
			taxrate=0.25;
			quickdeduction=1005.0;
		}else if(35000.0< money &&money<=55000.0){
			taxrate=0.3;
			quickdeduction=2755.0;
		}else if(55000.0< money &&money<=80000.0){
			taxrate=0.35;
			quickdeduction=5505.0;
		}else if(80000.0< money){
			taxrate=0.45;
			quickdeduction=13505.0;
		}
		// Example: a bonus of 24000 with no shortfall gives money 2000, in the 10% band, so 2000 x
		// 12 x 0.1 - 105 = 2295.00.
		tax=money*12.0*taxrate-quickdeduction;
		
		return new BigDecimal(tax).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	
}
