/*
 * Shows one page of guide entries under a category href. The title and href come from the intent
 * extras, or from saved state when the extras lack them. fetchData calls the procedure
 * sc_bszn_list with the href and a page number, and both onCreate and onRefresh ask for page 1.
 * getData fills data, pageInfo and msg from the response. A Runnable posted to the handler then
 * rebuilds the adapter and shows either the message or the page counts. Tapping a row opens
 * CommonWebViewActivity at the configured target URL joined with that row's href.
 */
package com.allelia.sndsxx.view.gzfw;

import android.app.Application;
import android.content.Intent;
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
import com.allelia.sndsxx.view.CommonWebViewActivity;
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

public class BsznListActivity extends CommonActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>, WFResponseListener{
	
 	private static final String LOG_TAG = BsznListActivity.class.getName();
 	
 	private Handler handler = null;
 	private PullToRefreshListView listView;
 	private SimpleAdapter simpleAdapter;
 	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
 	private View pageArea; //area showing page information
 	private TextView textViewTotalRecords; //total records
 	private TextView textViewTotalPages; //total pages
 	private TextView textViewRecordsPerPage; //records per page
 	private TextView textViewCurrentPageNo; //current page no
 	private TextView msgView; //display information such as errors if displayed
  	/**
  	 * Holds the string values for the keys records, records_per_page, pages and current_page,
  	 * which populatePageInfo displays.
  	 */
  	private Map<String, String> pageInfo = new HashMap<String, String>(); //webserver returned pageInfo
  	private String msg = ""; //webserver returned message
 	private boolean isRefreshing = false; //is listView being refreshed  
 	private String title = "";
 	private String href = "";
 	
  	Runnable getRefreshListViewUI(){    	
    	return new Runnable() {			 			
  			@Override
  			public void run() {
				simpleAdapter = getSimplerAdapter(getApplication(), data, R.layout.item_fwtd_common_list);
  				listView.setAdapter(simpleAdapter);
  				listView.onRefreshComplete();
  				if(!msg.isEmpty()){
  					msgView.setText(msg);
  					msgView.setVisibility(View.VISIBLE);
  				}else{
  					msgView.setText("");
  					msgView.setVisibility(View.GONE);
  					// Page counts are written only when there is no message, so a message from the
  					// server or a network error hides them.
  					populatePageInfo();
  				}
  				
  				listView.onRefreshComplete();
  			}
    	};
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fwtd_common_list);
		// init title and href
		Bundle bundle = getIntent().getExtras();
		// An extra takes priority, and the saved bundle written by onSaveInstanceState is the
		// fallback.
		this.title = (bundle.getString("title")!=null) ? bundle.getString("title") : savedInstanceState.getString("title");
		this.href = (bundle.getString("href")!=null) ? bundle.getString("href") : savedInstanceState.getString("href");
		initActionBar(title);
		
		//Init listView
		listView = (PullToRefreshListView) findViewById(R.id.list_view);
		listView.setAdapter(null);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		
		//Init msgView 
		msgView = (TextView)findViewById(R.id.textview_msg);
		
		//Init page area
		pageArea = findViewById(R.id.area_pages);
		textViewTotalRecords = (TextView)pageArea.findViewById(R.id.textview_records_total);
		textViewTotalPages = (TextView)pageArea.findViewById(R.id.textview_pages_total);
		textViewRecordsPerPage = (TextView)pageArea.findViewById(R.id.textview_items_perpage);
		textViewCurrentPageNo = (TextView)pageArea.findViewById(R.id.textview_pageno);
		
		// Created on the main thread in onCreate, so the posted Runnables update views on that
		// thread.
		handler = new Handler();
		
		//fetch data
		fetchData(this.href, 1);

		showProDialog();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		// Stores the title and href so that onCreate can restore them when the extras lack them.
		outState.putString("title", this.title);
		outState.putString("href", this.href);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	SimpleAdapter getSimplerAdapter(Application app, List<Map<String, String>> data, int resource){
	    	// The keys title, time and href fill the title label, the time label and the href view
	    	// of each row.
	    	String [] from = {"title", "time", "href"};
	    	SimpleAdapter adapter = new ColorSimpleAdapter(app,
	    			data, resource, from,
	    			new int[] {R.id.label_bszn_title, R.id.label_bszn_sj, R.id.href});
	    	return adapter;
	    }
	 
	 /**
	  * Any missing key shows "0", for example after a network failure or when the response had no
	  * pageinfo.
	  */
	 private void populatePageInfo(){
	    	if(pageInfo.containsKey("records"))
	    		textViewTotalRecords.setText(pageInfo.get("records"));
	    	else
	    		textViewTotalRecords.setText("0");
	    	if(pageInfo.containsKey("records_per_page"))
	    		textViewRecordsPerPage.setText(pageInfo.get("records_per_page"));
	    	else
	    		textViewRecordsPerPage.setText("0");
	    	if(pageInfo.containsKey("pages"))
	    		textViewTotalPages.setText(pageInfo.get("pages"));
	    	else
	    		textViewTotalPages.setText("0");
	    	if(pageInfo.containsKey("current_page"))
	    		textViewCurrentPageNo.setText(pageInfo.get("current_page"));
	    	else
	    		textViewCurrentPageNo.setText("0");
	    }
		
		private void fetchData(String href, int pageNo){
			isRefreshing = true;
			WFClient wfClient = WFApplication.wfClient;
			WFProcedureInvocationData invocationData = new WFProcedureInvocationData("snds", "sc_bszn_list");
			// The page number travels as a string alongside the category href.
			String params[] = new String[]{href, String.valueOf(pageNo)};
			invocationData.setParameters(params);
			wfClient.connectAndInvokeProcedure(invocationData, this);
		}

		@Override
		public void onSuccess(WFResponse response) {
			dismissProDialog();
	    	try{
	    		JSONObject resObject = ((WFProcedureInvocationResult) response).getResult();
	    		boolean isSuccess = resObject.getBoolean("isSuccessful");
	    		// When isSuccessful is false, msg is not set here, so the list simply renders with
	    		// whatever rows data already holds.
	    		if(isSuccess){
	    			getData(resObject);
	    		}
	    	} catch (JSONException e){
	    		Log.e(LOG_TAG, "Parse JSONObject error : " + e.getMessage());
	    	} finally {
	    		// The finally block still refreshes the UI and clears isRefreshing when parsing
	    		// fails.
	    		handler.post(getRefreshListViewUI());
	    		isRefreshing = false;
	    	}
		}

		@Override
		public void onFailure(WFFailResponse response) {	
			dismissProDialog();
	    	String resText = response.getErrorMsg();
	    	Log.v(LOG_TAG,"Failed response text of sc_yjjy is : " + resText);
	    	// Network failures show a fixed text that asks the user to pull down to refresh.
	    	msg = "网络访问异常，请检查网络设置。\n下拉以刷新";
	    	handler.post(getRefreshListViewUI());
	    	isRefreshing = false;
		}
		
	    private void getData(JSONObject result){
		    	try{
		    		if(result.has("items")){
			    		JSONArray values = result.getJSONArray("items");
				    	// An item missing title, href or time throws and stops the loop, keeping
				    	// the earlier rows.
				    	for(int i=0; i<values.length(); i++){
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
		    		// Only the record count, page size and current page come from the server, and
		    		// the page total is derived below.
		    		if(result.has("pageinfo")){
		    			JSONObject item = result.getJSONObject("pageinfo");
		    			pageInfo.put("records", item.getString("records_count"));
		    			pageInfo.put("records_per_page", item.getString("records_per_page"));
		    			//calculate total pages
		    			int records = Integer.parseInt((pageInfo.get("records")));
		    			int records_per_page = Integer.parseInt((pageInfo.get("records_per_page")));
		    			int pages;
		    			if (records % records_per_page == 0) {
							pages = records / records_per_page;
		    			} else {
							pages = (records / records_per_page) + 1;
		    			}
		    			pageInfo.put("pages", String.valueOf(pages));
		    			pageInfo.put("current_page", item.getString("current_page"));
		    		}
		    		// A msg is stored even on success, and a non-empty one replaces the page-info
		    		// display in the refresh Runnable.
		    		if(result.has("msg")){
		    			msg = result.getString("msg");
		    		}
		    	}catch(JSONException e){
					Log.e(LOG_TAG, e.getMessage(), e);
					// When the config enables it, the exception is also passed to the jconnect Api
					// handler.
					if(SndsApplication.wfConfig.enableAcra()){
						Log.e(LOG_TAG, e.getMessage(), e);
						Api.handleException(e);
					}
				}
		    		 
		    }

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
    		Log.d(LOG_TAG,"onRefresh...");           	
    		// Pulls are ignored while a request is pending. Otherwise the message, page info and
    		// rows are cleared so stale counts and entries don't stay, and page 1 is requested
    		// again.
    		if(!isRefreshing){
    			//reset message area 
				msgView.setVisibility(View.GONE);
				msg = "";
				
    			pageInfo.clear();
    			data.clear();
    			fetchData(this.href, 1);
    		}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			TextView textViewHref = (TextView)view.findViewById(R.id.href);
			// The row's href is joined to the configured target URL to form the full address.
			String href = SndsApplication.appConfig.getTargetUrl() + textViewHref.getText().toString();
			Intent intent = new Intent();
			// Reuses the title from this activity's launching intent rather than the tapped row's
			// text.
			intent.putExtra("title", (getIntent().getExtras()).getString("title"));
			intent.putExtra("href", href);
			// Passes the WebViewClient_No_2 constant as the webviewclient_no extra to
			// CommonWebViewActivity.
			intent.putExtra("webviewclient_no", CommonWebViewActivity.WebViewClient_No_2);
			intent.setClass(this, CommonWebViewActivity.class);
			startActivity(intent);
		}
}
