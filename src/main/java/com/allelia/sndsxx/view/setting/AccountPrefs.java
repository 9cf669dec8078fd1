/*
 * Shows the logged-in taxpayer's account details, fetched from the server once the hosting
 * activity is created. onAttach keeps the host as a PrefsActivity and creates a Handler.
 * onCreateView binds the text views. onActivityCreated then calls fetchUserInfo, which invokes the
 * "getTaxpayer" procedure through the shared WFClient. Both reply callbacks write the shared
 * fields msg and json, then post a refresher Runnable to the handler. The refresher shows either
 * the error text or the info area filled from json.
 */
package com.allelia.sndsxx.view.setting;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allelia.common.WFApplication;
import com.allelia.sndsxx.R;
import com.allelia.sndsxx.SndsApplication;
import com.allelia.wfclient.api.WFClient;
import com.allelia.wfclient.api.WFFailResponse;
import com.allelia.wfclient.api.WFProcedureInvocationData;
import com.allelia.wfclient.api.WFProcedureInvocationResult;
import com.allelia.wfclient.api.WFResponse;
import com.allelia.wfclient.api.WFResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountPrefs extends Fragment {
	private final static String LOG_TAG = AccountPrefs.class.getSimpleName();

	private TextView tvPhone;
	private TextView tvName;
	private TextView tvGldm;
	private TextView tvQymc;
	private TextView tvSfzh;
	private TextView tvSsds;
	private TextView tvSsfj;
	private TextView tvSssws;
	/**
	 * Container of the detail rows; the refresher hides it whenever msg is non-empty.
	 */
	private View areaInfo;
	private TextView tvMsg;

	private PrefsActivity activity;
	SharedPreferences settings = null;

	/**
	 * Empty means no error; the reply callbacks set it to the network error text on failure or on
	 * a parse error.
	 */
	private String msg = "";
	/**
	 * First row of the reply's resultSet; it stays null until a successful reply has at least one
	 * row.
	 */
	private JSONObject json;

	/**
	 * Created in onAttach, so runnables posted to it run on the thread that ran the lifecycle
	 * call, the UI thread.
	 */
	private Handler handler = null;

	/**
	 * Returns a new Runnable on each call, which reads msg and json when it runs, not when it is
	 * created.
	 */
	Runnable getViewRefresher() {
		return new Runnable() {
			@Override
			public void run() {
				if (!msg.isEmpty()) {
					tvMsg.setText(msg);
					tvMsg.setVisibility(View.VISIBLE);
					areaInfo.setVisibility(View.GONE);
				} else {
					tvMsg.setText("");
					tvMsg.setVisibility(View.GONE);
					areaInfo.setVisibility(View.VISIBLE);
				}

				// A null json, after an unsuccessful reply or an empty resultSet, leaves the
				// detail views with their layout text.
				if (json != null) {
					// The phone and name rows come from the stored login config, not from the
					// reply.
					String userName = SndsApplication.getConfig(activity).userName;
					String resource = SndsApplication.getConfig(activity).resource;
					tvPhone.setText(userName);
					tvName.setText(resource);
					
					// getString throws on the first missing key, so views set before it show new
					// values and the later ones keep their old text.
					try {
						tvGldm.setText(json.getString("gldm"));
						tvQymc.setText(json.getString("qyqc"));
						tvSfzh.setText(json.getString("sfzh"));
						tvSsds.setText(json.getString("ssds"));
						tvSsfj.setText(json.getString("fj"));
						tvSssws.setText(json.getString("sws"));
					} catch (JSONException e) {
					}					
				}
			}
		};
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Throws ClassCastException if the host is not a PrefsActivity.
		this.activity = (PrefsActivity) activity;

		handler = new Handler();

		settings = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.app_pref_account_setting,
				container, false);		
		activity.getActionBar().setTitle("  " + getString(R.string.account_setting));				
		
		tvPhone = (TextView) layout
				.findViewById(R.id.tv_phone);
		tvName = (TextView) layout
				.findViewById(R.id.tv_name);
		tvGldm = (TextView) layout
				.findViewById(R.id.tv_gldm);
		tvQymc = (TextView) layout
				.findViewById(R.id.tv_qymc);
		tvSfzh = (TextView) layout
				.findViewById(R.id.tv_idcode);
		tvSsds = (TextView) layout
				.findViewById(R.id.tv_ssds);
		tvSsfj = (TextView) layout
				.findViewById(R.id.tv_fj);
		tvSssws = (TextView) layout
				.findViewById(R.id.tv_sws);
		
		areaInfo = layout.findViewById(R.id.info_area);
		tvMsg = (TextView) layout.findViewById(R.id.textview_msg);

		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The request starts only here, after onCreateView has bound every view that the refresher
		// writes to.
		String userName = SndsApplication.getConfig(activity).userName;

		fetchUserInfo(userName);
	}

	@Override
	public void onDestroy() {
		Log.d(LOG_TAG, "onDestroy ...");
		super.onDestroy();
	}

	/**
	 * 获取登录用户信息
	 * 
	 * @param userName
	 */
	private void fetchUserInfo(String userName) {
		WFClient wfClient = WFApplication.wfClient;
		WFProcedureInvocationData invocationData = new WFProcedureInvocationData(
				"snds_breeze", "getTaxpayer");
		// String.valueOf on a null user name sends the four-character text "null", not a null
		// parameter.
		String[] params = { String.valueOf(userName) };
		invocationData.setParameters(params);
		wfClient.connectAndInvokeProcedure(invocationData,
				new WFResponseListener() {
					@Override
					public void onSuccess(WFResponse response) {
						try {
							JSONObject resObject = ((WFProcedureInvocationResult) response)
									.getResult();
							// A missing isSuccessful key throws here and goes to the catch block,
							// which sets the error message.
							boolean isSuccessful = resObject
									.getBoolean("isSuccessful");

							// If isSuccessful is false or resultSet is empty, json and msg stay
							// unchanged, so the refresher shows the info area without new data.
							if (isSuccessful) {
								if (resObject.has("resultSet")) {
									if (resObject.getJSONArray("resultSet")
											.length() > 0) {
										json = resObject.getJSONArray(
												"resultSet")
												.getJSONObject(0);
									}
								}
							}
						} catch (JSONException e) {
							Log.e(LOG_TAG,
									"Parse JSONObject error : " + e.getMessage());
							msg = "网络访问异常，请检查网络设置。";
						} finally {
							// In finally, so the view is refreshed after both a parsed reply and a
							// parse error.
							handler.post(AccountPrefs.this.getViewRefresher());
						}
					}

					@Override
					public void onFailure(WFFailResponse response) {
						String resText = response.getErrorMsg();
						Log.v(LOG_TAG,
								"Failed response text of getTaxpayer is : "
										+ resText);
						msg = "网络访问异常，请检查网络设置。";

						handler.post(AccountPrefs.this.getViewRefresher());
					}
				});
	}
}
