/*
 * Lists service links fetched from the "sc_fwlj" procedure in a pull-to-refresh list, and opens
 * the tapped one in CommonWebViewActivity. onCreate starts fetchData. onSuccess appends each
 * item's title and href to data, while onFailure sets msg. Both then post getRefreshListViewUI,
 * which rebuilds the adapter, ends the refresh indicator and shows or hides msg. A pull calls
 * onRefresh, which clears data and msg and fetches again, unless a fetch is still running as
 * tracked by isRefreshing.
 */
package com.allelia.sndsxx.view.gzfw;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.atlassian.jconnect.droid.Api;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.allelia.common.WFApplication;
import com.allelia.sndsxx.R;
import com.allelia.sndsxx.SndsApplication;
import com.allelia.sndsxx.adapter.ColorSimpleAdapter;
import com.allelia.sndsxx.view.CommonWebViewActivity;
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

public class FwljActivity extends DzfwBaseActivity implements WFResponseListener,
AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
	private static final String LOG_TAG = FwljActivity.class.getName();

	private PullToRefreshListView listView;
	private SimpleAdapter simpleAdapter;
	private TextView msgView;

	private Handler handler = null;

	/**
	 * Shared between the callbacks and the posted runnable. getData only appends, so onRefresh
	 * clears this list before each new fetch to avoid duplicate rows.
	 */
	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	/**
	 * When non-empty, the message view is shown; only onFailure sets it and only onRefresh clears
	 * it.
	 */
	private String msg = "";
	/**
	 * Set when a request starts and cleared after its result is posted, so a pull during a fetch
	 * is ignored.
	 */
	private boolean isRefreshing = false;

	/**
	 * Each run builds a new adapter over the same data list, so the list shows whatever data holds
	 * when the runnable runs.
	 */
	Runnable getRefreshListViewUI() {
		return new Runnable() {
			@Override
			public void run() {
				simpleAdapter = getSimplerAdapter(getApplication(), data,
						R.layout.item_fwtd_bszn_lm);
				listView.setAdapter(simpleAdapter);
				// Ends the pull indicator, both after a refresh and after the first load.
				listView.onRefreshComplete();

				if (!msg.isEmpty()) {
					msgView.setText(msg);
					msgView.setVisibility(View.VISIBLE);
				} else {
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
		String title = getIntent().getExtras().getString("item_name");
		initActionBar(title);

		listView = (PullToRefreshListView) findViewById(R.id.list_view);
		listView.setAdapter(null);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);

		msgView = (TextView) findViewById(R.id.textview_msg);
		
		// Created on the main thread in onCreate, so runnables posted to it from the callbacks run
		// there and may touch views.
		handler = new Handler();
		showProDialog();
		fetchData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	SimpleAdapter getSimplerAdapter(Application application,
			List<Map<String, String>> data, int resource) {
		// Binds "name" to the label view and "href" to the R.id.href view of each row; onItemClick
		// later reads the link back from that second view.
		String[] from = { "name", "href" };
		SimpleAdapter adapter = new ColorSimpleAdapter(application, data,
				resource, from, new int[] { R.id.label_bszn_lm, R.id.href });

		return adapter;
	}

	
	private void fetchData() {
		isRefreshing = true;
		WFClient wfClient = WFApplication.wfClient;
		WFProcedureInvocationData invocationData = new WFProcedureInvocationData(
				"snds", "sc_fwlj");
		String[] params = new String[] {};
		invocationData.setParameters(params);
		wfClient.connectAndInvokeProcedure(invocationData, this);
	}

	@Override
	public void onSuccess(WFResponse response) {
		dismissProDialog();
		try {
			JSONObject resObject = ((WFProcedureInvocationResult) response)
					.getResult();
			boolean isSuccessful = resObject.getBoolean("isSuccessful");
			// When isSuccessful is false nothing is added and msg stays empty, so the list is
			// shown empty without a message.
			if (isSuccessful) {
				getData(resObject);
			}
		} catch (JSONException e) {
			Log.e(LOG_TAG, "Parse JSONObject error : " + e.getMessage());
		} finally {
			handler.post(getRefreshListViewUI());
			this.isRefreshing = false;
		}
	}

	@Override
	public void onFailure(WFFailResponse response) {
		
		dismissProDialog();
		String resText = response.getErrorMsg();
		Log.v(LOG_TAG, "Failed response text of sc_fwlj is : " + resText);

		// The text also tells the user to pull down to retry, which onRefresh handles.
		msg = "网络访问异常，请检查网络设置。\n下拉以刷新";
		handler.post(getRefreshListViewUI());
		this.isRefreshing = false;
	}

	private void getData(JSONObject result) {
		try {
			if (result.has("items")) {
				JSONArray values = result.getJSONArray("items");
				// A bad item ends the loop at that point, and rows added before it stay in data.
				for (int i = 0; i < values.length(); i++) {
					JSONObject item = values.getJSONObject(i);
					String name = item.getString("title");
					String href = item.getString("href");

					Map<String, String> dataMap = new HashMap<String, String>();
					dataMap.put("name", name);
					dataMap.put("href", href);
					data.add(dataMap);
				}
			}
		} catch (JSONException e) {
			Log.e(LOG_TAG, e.getMessage(), e);
			// The exception is passed to Api.handleException only when the configuration enables
			// ACRA.
			if (SndsApplication.wfConfig.enableAcra()) {
				Log.e(LOG_TAG, e.getMessage(), e);
				Api.handleException(e);
			}
		}

	}

	@Override
	public void displayMsg(String strMessage) {
		Toast toast = Toast.makeText(getApplicationContext(), strMessage,
				Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemClicked,
			int position, long id) {
		// The link is read from the row view, not from data, so it is whatever the adapter bound
		// to R.id.href. For example, a base of "B/" and an href of "x.html" open "B/x.html".
		TextView textViewHref = (TextView) itemClicked
				.findViewById(R.id.href);
		TextView textViewTitle = (TextView) itemClicked
				.findViewById(R.id.label_bszn_lm);
		String href = SndsApplication.appConfig.getTargetUrl()
				+ textViewHref.getText().toString();
		String title = textViewTitle.getText().toString();
		Intent intent = new Intent();
		intent.putExtra("title", title);
		intent.putExtra("href", href);
		
		// Only the item with this exact title passes a webviewclient_no extra; every other item
		// sends none.
		if (title.equals("机构职能")) {
			intent.putExtra("webviewclient_no", CommonWebViewActivity.WebViewClient_No_3);
		}
		
		intent.setClass(FwljActivity.this, CommonWebViewActivity.class);
		startActivity(intent);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		Log.d(LOG_TAG, "onRefresh...");
		// A pull made while a fetch is in progress is ignored; the pending fetch's runnable then
		// ends the indicator.
		if (!this.isRefreshing) {
			msgView.setVisibility(View.GONE);
			msg = "";
			data.clear();
			showProDialog();
			fetchData();
		}

	}

	/**
	 * Writes only the year into the attached text view; month and day are ignored.
	 */
	class OnDateSetListenerAttachedView implements DatePickerDialog.OnDateSetListener {

		TextView view = null;

		public OnDateSetListenerAttachedView(TextView v) {
			this.view = v;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			String strYear = String.valueOf(year);
			this.view.setText(strYear);
		}

	}
}
