/*
 * Shows a fixed menu of tax and fee calculators and opens the calculator that matches the tapped
 * row. onCreate fills the shared data list through getData, then posts a runnable that wraps that
 * list in a ColorSimpleAdapter and attaches it to the ListView, so the rows appear after onCreate
 * returns. A tap reads the row's label from the same list and starts an activity whose class name
 * is built from the row position, passing the label on as item_name.
 */
package com.allelia.sndsxx.view.gzfw.bnss;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.allelia.sndsxx.R;
import com.allelia.sndsxx.adapter.ColorSimpleAdapter;
import com.allelia.sndsxx.view.CommonActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BnssListActivity extends CommonActivity implements
		AdapterView.OnItemClickListener {

	private Handler handler = null;
	/**
	 * Rows in display order, each a map with a single name entry; a row's index here is both its
	 * list position and the number in the activity class it opens.
	 */
	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	private ListView listView;
	private SimpleAdapter simpleAdapter;

	/**
	 * 刷新列表界面
	 * 
	 * @return
	 */
	Runnable getRefreshListViewUI() {
		return new Runnable() {
			public void run() {
				// A new adapter is built over the current contents of data on each run.
				simpleAdapter = getSimplerAdapter(getApplication(), data,
						R.layout.item_fwtd_bnss_lm);
				listView.setAdapter(simpleAdapter);
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fwtd_bnss_lm);
		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry extras, because getString is called on them directly;
		// item_name becomes the action bar title.
		String itemName = bundle.getString("item_name");
		initActionBar(itemName);
		listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(null);
		listView.setOnItemClickListener(this);

		handler = new Handler();

		getData();
		// The Handler is created on the UI thread, so the posted runnable runs there after the
		// current message finishes and fills the list that was left without an adapter above.
		handler.post(getRefreshListViewUI());
	}

	protected void onResume() {
		super.onResume();
	}

	SimpleAdapter getSimplerAdapter(Application application,
			List<Map<String, String>> data, int id) {
		String[] from = { "name" };
		int[] to = { R.id.label_bnss_lm };
		SimpleAdapter adapter = new ColorSimpleAdapter(application, data, id,
				from, to);
		return adapter;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// 获取列表选项的信息
		Bundle bundle = new Bundle();
		String itemName = data.get(position).get("name");
		bundle.putString("item_name", itemName);
		// Example: the fourth row, 个税比较器, is at position 3 and opens Bnss_3_Activity, even though
		// its map is named xz8. If no activity by that name is registered, startActivity throws
		// ActivityNotFoundException.
		String bnssActivitName = "com.allelia.sndsxx.view.gzfw.bnss.Bnss_"
				+ position + "_Activity";
		intent.setClassName(this, bnssActivitName);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * The order of the add calls, not the xzN names, sets each row's position, so moving an entry
	 * changes which Bnss_N_Activity it opens.
	 */
	private void getData() {
		Map<String, String> xz0 = new HashMap<String, String>();
		xz0.put("name", "营业税");
		data.add(xz0);
		Map<String, String> xz1 = new HashMap<String, String>();
		xz1.put("name", "城建、教育附加");
		data.add(xz1);
		Map<String, String> xz2 = new HashMap<String, String>();
		xz2.put("name", "个人所得税");
		data.add(xz2);
		Map<String, String> xz8 = new HashMap<String, String>();
		xz8.put("name", "个税比较器");
		data.add(xz8);
		Map<String, String> xz3 = new HashMap<String, String>();
		xz3.put("name", "印花税");
		data.add(xz3);
		Map<String, String> xz4 = new HashMap<String, String>();
		xz4.put("name", "企业房屋出租");
		data.add(xz4);
		Map<String, String> xz5 = new HashMap<String, String>();
		xz5.put("name", "个人房屋出租");
		data.add(xz5);
		Map<String, String> xz6 = new HashMap<String, String>();
		xz6.put("name", "二手住房转让");
		data.add(xz6);
		Map<String, String> xz9 = new HashMap<String, String>();
		xz9.put("name", "购房税费");
		data.add(xz9);
		Map<String, String> xz7 = new HashMap<String, String>();
		xz7.put("name", "土地增值税");
		data.add(xz7);
		Map<String, String> xz10 = new HashMap<String, String>();
		xz10.put("name", "社保费");
		data.add(xz10);
		Map<String, String> xz11 = new HashMap<String, String>();
		xz11.put("name", "退休养老保险");
		data.add(xz11);
		Map<String, String> xz12 = new HashMap<String, String>();
		xz12.put("name", "基本养老保险");
		data.add(xz12);
	}

}
