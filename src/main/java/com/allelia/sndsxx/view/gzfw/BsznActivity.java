/*
 * Lists the categories of the service guide and lets a user open one. fetchData calls the
 * procedure sc_bszn_lm with no parameters, both from onCreate and from a pull-to-refresh.
 * onSuccess fills data through getData or sets msg, and onFailure sets a network-error msg. Both
 * then post the Runnable from getRefreshListViewUI to the handler, which rebuilds the adapter and
 * shows or hides the message. The isRefreshing flag keeps a pull from starting a second request
 * while one is pending. Tapping a row opens BsznListActivity with that row's name and href.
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
import com.allelia.sndsxx.view.dzfw.DzfwBaseActivity;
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

public class BsznActivity extends DzfwBaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>, WFResponseListener{
	
 	private static final String LOG_TAG = BsznActivity.class.getName();
 	
 	/**
 	 * Created in onCreate, so it is bound to the main thread's looper and posted UI updates run on
 	 * that thread.
 	 */
 	private Handler handler = null;
 	private PullToRefreshListView listView;
 	private SimpleAdapter simpleAdapter;
 	/**
 	 * Rows accumulate across responses: getData appends to this list, and only onRefresh clears
 	 * it.
 	 */
 	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
 	private TextView msgView; //display information such as errors if displayed  	
 	private String msg = ""; //webserver returned message
 	/**
 	 * Set in fetchData and cleared after either callback finishes.
 	 */
 	private boolean isRefreshing = false; //is listView being refreshed
 	
  	Runnable getRefreshListViewUI(){    	
    	return new Runnable() {			 			
  			@Override
  			public void run() {
  				// A new adapter is built over the current data on every refresh, rather than
  				// notifying the old one.
  				simpleAdapter = getSimplerAdapter(getApplication(), data, R.layout.item_fwtd_bszn_lm);
  				listView.setAdapter(simpleAdapter);
  				// Ends the pull-to-refresh animation, whether the request succeeded or failed.
  				listView.onRefreshComplete();
  				if(!msg.isEmpty()){
  					msgView.setText(msg);
  					msgView.setVisibility(View.VISIBLE);
  				}else{
  					msgView.setText("");
  					msgView.setVisibility(View.GONE);
  				}
  			}
    	};
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fwtd_bszn_lm);
		
		// The launching intent must supply item_name, which becomes the action bar title.
		initActionBar(getIntent().getExtras().getString("item_name"));
		
		//Init listView
		listView = (PullToRefreshListView) findViewById(R.id.list_view);
		listView.setAdapter(null);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		
		//Init msgView 
		msgView = (TextView)findViewById(R.id.textview_msg);
		
		handler = new Handler();
		
		//fetch data
		fetchData();

		// The progress dialog is dismissed at the start of both onSuccess and onFailure.
		showProDialog();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	SimpleAdapter getSimplerAdapter(Application app, List<Map<String, String>> data, int resource){
	    	// The href is bound to a row view too, so onItemClick can read it back from the tapped
	    	// row.
	    	String [] from = {"name", "href"};
	    	SimpleAdapter adapter = new ColorSimpleAdapter(app,
	    			data, resource, from,
	    			new int[] {R.id.label_bszn_lm, R.id.href});
	    	return adapter;
	    }
	
		private void fetchData(){
			isRefreshing = true;
			WFClient wfClient = WFApplication.wfClient;
			WFProcedureInvocationData invocationData = new WFProcedureInvocationData("snds","sc_bszn_lm");
			// The procedure takes no parameters.
			String params[] = {};
			invocationData.setParameters(params);
			wfClient.connectAndInvokeProcedure(invocationData, this);
		}

		@Override
		public void onSuccess(WFResponse response) {
			dismissProDialog();
	    	try{
	    		JSONObject resObject = ((WFProcedureInvocationResult) response).getResult();
	    		boolean isSuccess = resObject.getBoolean("isSuccessful");
	    		if(isSuccess){
	    			getData(resObject);
	    		} else {
	    			// A server-reported failure shows the server's msg, or a default "failed to
	    			// get data" text when msg is absent.
	    			msg = resObject.optString("msg", "获取数据失败");
	    		}
	    	} catch (JSONException e){
	    		Log.e(LOG_TAG, "Parse JSONObject error : " + e.getMessage());
	    	} finally {
	    		// Posting from finally refreshes the list and clears isRefreshing even when the
	    		// response JSON cannot be parsed.
	    		handler.post(getRefreshListViewUI());
	    		isRefreshing = false;
	    	}
		}

		@Override
		public void onFailure(WFFailResponse response) {	
			dismissProDialog();
	    	String resText = response.getErrorMsg();
	    	Log.v(LOG_TAG,"Failed response text of bsznlm is : " + resText);
	    	// Whatever the error, the user sees a fixed network-error text that asks them to pull
	    	// down to refresh.
	    	msg = "网络访问异常，请检查网络设置。\n下拉以刷新";
	    	handler.post(getRefreshListViewUI());
	    	isRefreshing = false;
		}
		
	    private void getData(JSONObject result){
		    	try{
		    		// A response without items leaves the list empty. An item missing name or href
		    		// throws and ends the loop, keeping the rows added before it.
		    		if(result.has("items")){
		    			JSONArray values = result.getJSONArray("items");
				    	for(int i=0; i<values.length(); i++){
				    		JSONObject item = values.getJSONObject(i);
				    		String name = item.getString("name");
				    		String href = item.getString("href");	
				        	
				        	Map<String, String> dataMap = new HashMap<String, String>();
				        	dataMap.put("name", name);
				        	dataMap.put("href", href);
				        	data.add(dataMap);
				    	}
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
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Name and href are read from the tapped row's own views, not looked up in data by
			// position.
			TextView textViewName = (TextView)view.findViewById(R.id.label_bszn_lm);
			TextView textViewHref = (TextView)view.findViewById(R.id.href);
			String href = textViewHref.getText().toString();
			Intent intent = new Intent();		
			intent.putExtra("title", textViewName.getText().toString());
			intent.putExtra("href", href);
			intent.setClass(this, BsznListActivity.class);
			startActivity(intent);
		}

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
    		Log.d(LOG_TAG,"onRefresh...");           	
    		// Pulls are ignored while a request is pending. Otherwise the message and data are
    		// cleared first, so the new response replaces the old rows instead of adding to them.
    		if(!isRefreshing){
    			//reset message area 
				msgView.setVisibility(View.GONE);
				msg = "";
				
    			data.clear();
    			fetchData();
    			showProDialog();
    		}
		}
}
