/*
 * Loads one service page in a WebView. It fetches the same "sc_fwlj" link list as FwljActivity,
 * picks the row whose index the "WF_CHANNEL_ID" extra gives, and loads the target URL base
 * followed by that row's href. onSuccess or onFailure fills data or msg and then posts
 * getRefreshListViewUI. That runnable either shows msg, or loads the page and attaches a
 * WebViewClient that keeps navigation inside the view and shows a progress dialog while each page
 * loads.
 */
package com.allelia.sndsxx.view.gzfw;

import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.atlassian.jconnect.droid.Api;
import com.allelia.common.WFApplication;
import com.allelia.sndsxx.R;
import com.allelia.sndsxx.SndsApplication;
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

public class FwljSubActivity extends DzfwBaseActivity implements WFResponseListener {

	private static final String LOG_TAG = FwljSubActivity.class.getName();

	WebView webview;
	private SimpleAdapter simpleAdapter;
	private TextView msgView;

	private Handler handler = null;

	/**
	 * Filled once per fetch by getData. The runnable indexes this list directly, so the extra must
	 * name a row that the server returned.
	 */
	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	private String msg = "";
	private boolean isRefreshing = false;

	Runnable getRefreshListViewUI() {
		return new Runnable() {
			@Override
			public void run() {

				// A page is loaded only when msg is empty. The failure path, a refusal and a parse
				// error set msg, so they show the message instead.
				if (!msg.isEmpty()) {
					msgView.setText(msg);
					msgView.setVisibility(View.VISIBLE);
				} else {
					msgView.setText("");
					msgView.setVisibility(View.GONE);
					// The extra is a string holding a zero-based index, so "2" selects the third
					// entry of the items array.
					int which = Integer.valueOf(getIntent().getExtras()
							.getString("WF_CHANNEL_ID")); // 对应的行
					String href = data.get(which).get("href");
					webview.loadUrl(SndsApplication.appConfig.getTargetUrl()
							+ href);

					webview.setWebViewClient(new WebViewClient() {

						// Loading the URL in the same view and returning true keeps link taps
						// inside this WebView instead of handing them to another app.
						@Override
						public boolean shouldOverrideUrlLoading(WebView view,
								String url) {
							view.loadUrl(url);
							return true;
						}

						@Override
						public void onPageStarted(WebView view, String url,
								Bitmap favicon) {
							// Paired with onPageFinished, so a dialog covers each page load,
							// including links followed inside the view.
							super.onPageStarted(view, url, favicon);
							showProDialog();
						}

						@Override
						public void onPageFinished(WebView view, String url) {
							super.onPageFinished(view, url);
							dismissProDialog();
						}
					});

				}
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_common_webview);
		String title = getIntent().getExtras().getString("item_name");
		initActionBar(title);

		webview = (WebView) findViewById(R.id.webview);
		// Enabled before the runnable loads any URL, so the first page already runs with
		// JavaScript on.
		webview.getSettings().setJavaScriptEnabled(true);

		msgView = (TextView) findViewById(R.id.textview_msg);

		handler = new Handler();
		// The request starts before the dialog is shown. onSuccess or onFailure dismiss the
		// dialog, and onPageStarted shows it again for the page.
		fetchData();
		showProDialog();

	}

	@Override
	protected void onResume() {
		super.onResume();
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
			if (isSuccessful) {
				getData(resObject);
			} else {
				// A refusal that carries no "msg" of its own falls back to a generic failure text.
				msg = resObject.optString("msg", "获取数据失败");
			}
		} catch (JSONException e) {
			Log.e(LOG_TAG, "Parse JSONObject error : " + e.getMessage());
			msg = "网络访问异常，请检查网络设置。";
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

		msg = "网络访问异常，请检查网络设置。";
		handler.post(getRefreshListViewUI());
		this.isRefreshing = false;
	}

	/**
	 * Turns each entry of items into a map holding "name" and "href"; only "href" is used later,
	 * by the posted runnable.
	 */
	private void getData(JSONObject result) {
		try {
			if (result.has("items")) {
				JSONArray values = result.getJSONArray("items");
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
			// A malformed item leaves the rows incomplete, so the message is shown instead.
			msg = "网络访问异常，请检查网络设置。";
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
