/*
 * Base screen for a pull-to-refresh list whose rows come from a named remote procedure, with each
 * subclass supplying only that procedure name. onCreate binds the views and requests page 1. The
 * client then calls back onSuccess or onFailure, which fill the shared data, pageInfo and msg
 * fields (through getData on success) and post the Runnable from getRefreshListViewUI to the
 * handler, which rebuilds the adapter, message line and page counters. A pull gesture reaches
 * onRefresh, which clears that shared state and fetches page 1 again unless isRefreshing still
 * flags a request in progress.
 */
package com.allelia.sndsxx.view.gzfw;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.atlassian.jconnect.droid.Api;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.allelia.common.WFApplication;
import com.allelia.sndsxx.R;
import com.allelia.sndsxx.SndsApplication;
import com.allelia.sndsxx.adapter.ColorSimpleAdapter;
import com.allelia.sndsxx.view.CommonActivity;
import com.allelia.wfclient.api.WFClient;
import com.allelia.wfclient.api.WFFailResponse;
import com.allelia.wfclient.api.WFProcedureInvocationData;
import com.allelia.wfclient.api.WFProcedureInvocationResult;
import com.allelia.wfclient.api.WFResponse;
import com.allelia.wfclient.api.WFResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FwtdCommonListActivity extends CommonActivity implements
		AdapterView.OnItemClickListener, WFResponseListener,
		PullToRefreshBase.OnRefreshListener<ListView> {
	private static final String LOG_TAG = FwtdCommonListActivity.class.getSimpleName();

	private PullToRefreshListView listView;
	private Handler handler = null;
	private TextView  msgView;
	private TextView textViewTotalRecords;
	private TextView textViewTotalPages;
	private TextView textViewRecordsPerPage;
	private TextView textViewCurrentPageNo;
	private View pageArea;
	private SimpleAdapter simpleAdapter;
	/**
	 * Row maps keyed title, time and href; getData appends to this list and only onRefresh clears
	 * it, so rows accumulate between pulls.
	 */
	private List<Map<String, String>> data  = new ArrayList<Map<String, String>>();
	/**
	 * Holds records, records_per_page, pages and current_page as strings; the posted Runnable
	 * shows the page area only when records is present.
	 */
	private Map<String, String> pageInfo = new HashMap<String, String>();

	/**
	 * Non-empty text makes the Runnable show msgView; it is set from the response's msg field or
	 * by onFailure, and reset to empty by onRefresh.
	 */
	private String msg = "";
	/**
	 * True from fetchData until a callback finishes; while it is true onRefresh ignores the pull.
	 */
	private boolean isRefreshing = false;

	/**
	 * Each run builds a new adapter over the current data list instead of updating the old one, so
	 * any change made to data before posting shows up.
	 */
	Runnable getRefreshListViewUI() {
		return new Runnable() {
			
			@Override
			public void run() {
				simpleAdapter = getSimplerAdapter(getApplication(), data, R.layout.item_fwtd_common_list);
				listView.setAdapter(simpleAdapter);
				if(!msg.isEmpty()){
					msgView.setText(msg);
					msgView.setVisibility(View.VISIBLE);

				} else {
					msgView.setText("");
					msgView.setVisibility(View.GONE);

				}
				// Ends the pull-to-refresh indicator on both the success and the failure path,
				// since both post this Runnable.
				listView.onRefreshComplete();
				if(pageInfo.containsKey("records")) {
					populatePageInfo();
					pageArea.setVisibility(View.VISIBLE);

				} else {
					pageArea.setVisibility(View.GONE);
				}
				
			}
		};
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fwtd_common_list);

		Bundle bundle = this.getIntent().getExtras();
		String name = bundle.getString("item_name");
		initActionBar(name);

		listView = (PullToRefreshListView) findViewById(R.id.list_view);
		listView.setAdapter(null);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		msgView = (TextView) findViewById(R.id.textview_msg);
		pageArea = findViewById(R.id.area_pages);
		textViewTotalRecords = (TextView) pageArea.findViewById(R.id.textview_records_total);
		textViewTotalPages = (TextView) pageArea.findViewById(R.id.textview_pages_total);
		textViewRecordsPerPage = (TextView) pageArea.findViewById(R.id.textview_items_perpage);
		textViewCurrentPageNo = (TextView) pageArea.findViewById(R.id.textview_pageno);
		
		// Created on the UI thread, so Runnables posted from the client callbacks run on that
		// thread.
		handler = new Handler();
		// Requests page 1 and then shows the progress dialog; both callbacks dismiss it.
		fetchData(1);
		showProDialog();
	}
	
	
	/* Specifies the name of the procedure to call data.
	 *
	 * @return the name String of procedure.
	 */
	protected abstract String getProcedureName();

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/** Returns a SimpleAdapter to handle data
	 * 
	 */
	SimpleAdapter getSimplerAdapter (Application application,
			List<Map<String, String>> data, int resource) {
		// Each key in from pairs by position with the view id at the same index: title to the
		// title label, time to the time label, href to the href view.
		String[] from = { "title", "time", "href" };
		SimpleAdapter adapter = new ColorSimpleAdapter(application, data, resource, from,
				new int[] { R.id.label_bszn_title, R.id.label_bszn_sj,
						R.id.href });

		return adapter;
	}
	
	private void populatePageInfo() {
		if(pageInfo.containsKey("records")) {
			textViewTotalRecords.setText(pageInfo.get("records"));
		} else {
			textViewTotalRecords.setText("0");
		}
		
		if(pageInfo.containsKey("records_per_page")) {
		    textViewRecordsPerPage.setText(pageInfo.get("records_per_page"));
		} else {
			textViewRecordsPerPage.setText("0");
		}
		
		if(pageInfo.containsKey("pages")) {
		    textViewTotalPages.setText(pageInfo.get("pages"));
		} else {
			textViewTotalPages.setText("0");
		}
		
		if(pageInfo.containsKey("current_page")) {
		    textViewCurrentPageNo.setText(pageInfo.get("current_page"));
		} else {
			textViewCurrentPageNo.setText("0");
		}
		
	}
	
	// Call Wise Fog Client to get the list data of the given page.
	private void fetchData(int pageNo) {
		isRefreshing = true;
		WFClient wfClient = WFApplication.wfClient;
		final WFProcedureInvocationData invocationData = new WFProcedureInvocationData(
			    "snds", getProcedureName());
			// The page number is sent as the procedure's only parameter, as a string, e.g. page 1
			// becomes "1".
			String[] params={String.valueOf(pageNo)};
			invocationData.setParameters(params);
		    wfClient.connectAndInvokeProcedure(invocationData, this);
	}
	
	@Override
	public void onSuccess(WFResponse response) {
		super.dismissProDialog();
		try {
			JSONObject resObject = ((WFProcedureInvocationResult) response)
					.getResult();
			// Rows are parsed only when isSuccessful is true; otherwise the UI is still refreshed
			// with whatever data already holds.
			if (resObject.getBoolean("isSuccessful")) {
				getData(resObject);
			}
		} catch (JSONException e) {
			Log.e(LOG_TAG, "Parse JSONObject error : " + e.getMessage());
		} finally {
			// Running this in finally means the list and refresh indicator are reset even after a
			// JSON error.
			handler.post(getRefreshListViewUI());
			isRefreshing = false;
		}
	}

	@Override
	public void onFailure(WFFailResponse response) {
		super.dismissProDialog();
		String resText = response.getErrorMsg();
		Log.v(LOG_TAG, "Failed response text of " + getProcedureName() + " is : " + resText);
		// Fixed network-error prompt that also tells the user to pull down to refresh.
		msg = "网络访问异常，请检查网络设置。\n下拉以刷新";
		handler.post(getRefreshListViewUI());
		isRefreshing = false;
	}
	
	
	private void getData(JSONObject result) {
		try {
			if (result.has("items")) {
				JSONArray values = result.getJSONArray("items");
				// getString throws if an item lacks title, href or time, which ends the loop and
				// the rest of getData while keeping the rows already added.
				for (int i = 0; i < values.length(); i++) {
					JSONObject item = values.getJSONObject(i);

					String title = item.getString("title");
					String href = item.getString("href");
					String time = item.getString("time");

					Map<String, String> dataMap = new HashMap<String, String>();
					dataMap.put("title", title);
					dataMap.put("href", href);
					dataMap.put("time", time);
					data.add(dataMap);
				}

			}
			
			if(result.has("pageinfo")) {
				JSONObject item = result.getJSONObject("pageinfo");
				
				pageInfo.put("records", item.getString("records_count"));
				pageInfo.put("records_per_page", item.getString("records_per_page"));
				int records = Integer.parseInt(pageInfo.get("records"));
				int records_per_page = Integer.parseInt(pageInfo.get("records_per_page"));
				// Pages is records divided by records_per_page rounded up: 45 records at 10 per
				// page gives 45 % 10 = 5, so 4 + 1 = 5 pages, while 40 records gives exactly 4.
				int pages;
				if( records % records_per_page== 0) {
					pages = (records/records_per_page);
				} else {
					pages = (records/records_per_page) +1;
				}
				pageInfo.put("pages", String.valueOf(pages));
				pageInfo.put("current_page", item.getString("current_page"));
			}

			if(result.has("msg")) {
				msg = result.getString("msg");
			} 
		} catch (JSONException e) {
			Log.e(LOG_TAG, e.getMessage(), e);

			// The extra log and the hand-off to the jconnect Api happen only when the
			// configuration enables ACRA.
			if (SndsApplication.wfConfig.enableAcra()) {
				Log.e(LOG_TAG, e.getMessage(), e);
				Api.handleException(e);
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		Log.d(LOG_TAG, "onRefresh...");
		if(!isRefreshing) {
			msgView.setVisibility(View.GONE);
			msg = "";
			// Clearing pageInfo and data first makes the next response replace the list rather
			// than append to it.
			pageInfo.clear();
			data.clear();
			fetchData(1);
			showProDialog();
		}
	}

}
