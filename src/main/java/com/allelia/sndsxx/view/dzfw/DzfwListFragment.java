/*
 * A pull-to-refresh list of posts for one channel. Posts are loaded through the WFClient procedure
 * getPostsNextList with three parameters: the channel id from the host activity's extras, the
 * smallest post id seen so far, and the user name. Each successful response appends rows to data,
 * and a posted runnable then rebinds a new adapter over that list. Pulling from the top clears the
 * list and resets the cursor, pulling from the bottom asks for the next page, and isRefreshing
 * keeps requests from overlapping. Tapping a row opens DzfwViewActivity with that post's id.
 */
package com.allelia.sndsxx.view.dzfw;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.allelia.common.WFApplication;
import com.allelia.sndsxx.R;
import com.allelia.sndsxx.SndsApplication;
import com.allelia.sndsxx.adapter.ColorSimpleAdapter;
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

public class DzfwListFragment extends Fragment implements AdapterView.OnItemClickListener, WFResponseListener, PullToRefreshBase.OnRefreshListener<ListView> {

	private final static String LOG_TAG = DzfwListFragment.class.getSimpleName();
	private PullToRefreshListView listView;
	private SimpleAdapter simpleAdapter;
	/**
	 * The handler is made in onCreateView, so the runnables posted from the response callbacks run
	 * on the thread that built the view.
	 */
	private Handler handler = null;
	/**
	 * One list is shared across pages. getData appends to it and each new adapter reads it.
	 */
	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	private ProgressDialog progressDialog;
	/**
	 * When this text is not empty, the runnable shows it in msgView; when empty, msgView is
	 * hidden.
	 */
	private String msg = "";
	private TextView msgView;
	
	/**
	 * Set by fetchData and cleared by either response callback.
	 */
	private boolean isRefreshing = false;
	/**
	 * The paging cursor: Integer.MAX_VALUE asks for the first page.
	 */
	private int currentMinId = Integer.MAX_VALUE;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		handler = new Handler();
		View rootView = inflater.inflate(R.layout.activity_dzfw_list_fragment, container, false);
		listView = (PullToRefreshListView) rootView.findViewById(R.id.list_view);
		
		// The list stays empty until the first response sets an adapter.
		listView.setAdapter(null);
		// A pull from the start reloads the list, and a pull from the end loads the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH); // 头和底都可拉动
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		
		// The arguments select only the bottom loading layout, so these labels apply to the pull
		// that loads more.
		listView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.push_to_load));
		listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.push_is_loading));
		listView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.push_release_to_load)); 
		
		msgView = (TextView) rootView.findViewById(R.id.textview_msg);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list starts again from the first page each time the host activity is created.
		currentMinId = Integer.MAX_VALUE;
		// The dialog is shown before the request, so a quick reply still finds it to dismiss.
		showProDialog();
		fetchData();
	}
	
	/**
	 * 异步刷新列表UI
	 */
	Runnable getRefreshListViewUI() {
		return new Runnable() {

			@Override
			public void run() {
				// A fragment that has left its screen has no list to redraw.
				if (getActivity() == null) {
					return;
				}
				// A new adapter is built each time over the same data list.
				simpleAdapter = getSimplerAdapter(getActivity(), data, R.layout.item_dzfw);
				listView.setAdapter(simpleAdapter);
				if (!msg.isEmpty()) {
					msgView.setText(msg);
					msgView.setVisibility(View.VISIBLE);
				}else{
					msgView.setText("");
					msgView.setVisibility(View.GONE);
				}
				// This ends the pull animation, whether or not the request succeeded.
				listView.onRefreshComplete();
			}
		};
	}
	
	SimpleAdapter getSimplerAdapter(Context c, List<Map<String, String>> data, int layout) {
		// Each key fills the view id at the same position: id to post_id, post_title to the title
		// label, and so on.
		String[] from = { "id", "post_title", "post_excerpt", "content_date" };
		SimpleAdapter adapter = new ColorSimpleAdapter(c, data, layout, 
				from, new int[] { R.id.post_id, R.id.label_dzfw_title, R.id.label_dzfw_zy, R.id.label_dzfw_sj });
		return adapter;
	}
	
	private void fetchData() {
		isRefreshing = true;
		WFClient wfClient = WFApplication.wfClient;
		String procedureName = "getPostsNextList";
		WFProcedureInvocationData data = new WFProcedureInvocationData("snds_breeze", procedureName);
		// The host activity must be started with extras that include WF_CHANNEL_ID.
		String channelId = getActivity().getIntent().getExtras().getString("WF_CHANNEL_ID");
		String param[] = new String[3];
		param[0] = channelId;
		// On the first load this sends "2147483647".
		param[1] = String.valueOf(currentMinId);
		param[2] = SndsApplication.getConfig(getActivity()).userName; // 用户名
		data.setParameters(param);
		wfClient.connectAndInvokeProcedure(data, this);
	}
	
	@Override
	public void onSuccess(WFResponse response) {
		dismissProDialog();
		try {
			JSONObject resObject = ((WFProcedureInvocationResult) response).getResult();
			boolean executeStatus = resObject.getBoolean("isSuccessful");
			// When isSuccessful is false, no rows are added, but the finally block still redraws
			// the list and clears isRefreshing.
			if (executeStatus) {
				getData(resObject);
			}
		} catch (JSONException e) {
			Log.e(LOG_TAG, "Parse JSONObject error : " + e.getMessage());
		}finally{
			// Running this in finally means a JSON error still ends the pull animation and allows
			// the next refresh.
			handler.post(getRefreshListViewUI());
			isRefreshing = false;
		}
	}

	@Override
	public void onFailure(WFFailResponse response) {
		dismissProDialog();
		String resText = response.getErrorMsg();
		Log.v(LOG_TAG, "Failed response text of getPostsNextListStatement is : " + resText);
		// This message stays until the next pull, up or down, clears it.
		msg = "网络访问异常，请检查网络设置。\n下拉以刷新";
		handler.post(getRefreshListViewUI());
		isRefreshing = false;
	}
	
	private void getData(JSONObject result) {
		try {
			if (result.has("resultSet")) {
				JSONArray values = result.getJSONArray("resultSet");
				for(int i=0;i<values.length();i++){
					JSONObject item = values.getJSONObject(i);
					Map<String, String> dataMap = new HashMap<String, String>();
					// 记录最小id，为了底部上拉时获取下一页
					currentMinId = item.getInt("id");
					
					dataMap.put("id", String.valueOf(currentMinId));
					dataMap.put("post_excerpt", item.getString("post_excerpt"));
					dataMap.put("post_title", item.getString("post_title"));
					
					String content_date;
					if (item.has("content_date")) {
						content_date = item.getString("content_date");
					} else {
						content_date = null;
					}
					// 格式化时间
					if (content_date != null && content_date.length() >= 10) {
						content_date = content_date.substring(0, 10);
					}else{
						content_date = "";
					}
					dataMap.put("content_date", content_date);
					
					data.add(dataMap);
				}
			}
		} catch (JSONException e) {
			// A JSON error partway through keeps the rows already appended in this call.
			Log.e(LOG_TAG, e.getMessage(), e);
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		Log.d(LOG_TAG, "onRefresh...");
		// While a request is in flight, a new pull only ends its animation and sends nothing.
		if (!isRefreshing) {
			if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
				msg = "";
				// The rows and cursor are reset before fetching, so the reply replaces the list
				// instead of being appended to it.
				data.clear();
				currentMinId = Integer.MAX_VALUE;
				
			}else if(listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END){
				// A bottom pull keeps the rows and the cursor, so the reply is appended after the
				// existing rows.
				msg = "";
			}
			fetchData();
		}else{
			listView.onRefreshComplete();
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The post id is read from the row's post_id text view, which the adapter filled from the
		// "id" key.
		TextView tvId = (TextView) view.findViewById(R.id.post_id);
		Intent intent = new Intent();
		// item_name is passed on from the host activity's intent.
		intent.putExtra("item_name", getActivity().getIntent().getStringExtra("item_name"));
		intent.putExtra("postid", tvId.getText().toString());
		intent.setClass(getActivity(), DzfwViewActivity.class);
		startActivity(intent);
	}
	
	private void showProDialog() {
    	// The dialog is created on the first call and reused; it is tied to the activity the
    	// fragment had at that time.
    	if (progressDialog == null) {
    		progressDialog = new ProgressDialog(getActivity());
		    progressDialog.setMessage("正在载入...");
		    progressDialog.setIndeterminate(true);
		    progressDialog.setCancelable(true);
    	}
	    progressDialog.show();
	}
	
	private void dismissProDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
