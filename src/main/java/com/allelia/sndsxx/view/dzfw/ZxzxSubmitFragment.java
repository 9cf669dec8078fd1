/*
 * Provides a form for submitting a consultation: a title, a content, a unit and a question type
 * picked from two spinners, and a public or private choice. The submit button validates both text
 * fields, sends ten positional string parameters to a remote procedure and shows a progress
 * dialog. The reply listener closes the dialog. On isSuccessful it finishes the host activity and
 * opens ZxzxViewActivity for the new post's id. The user name and channel are read from the host
 * when the view is created.
 */
package com.allelia.sndsxx.view.dzfw;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.allelia.common.WFApplication;
import com.allelia.sndsxx.R;
import com.allelia.sndsxx.SndsApplication;
import com.allelia.sndsxx.ui.SimpleSpinnerAdapter;
import com.allelia.wfclient.api.WFClient;
import com.allelia.wfclient.api.WFFailResponse;
import com.allelia.wfclient.api.WFProcedureInvocationData;
import com.allelia.wfclient.api.WFProcedureInvocationResult;
import com.allelia.wfclient.api.WFResponse;
import com.allelia.wfclient.api.WFResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ZxzxSubmitFragment extends Fragment {

	private static final String LOG_TAG = ZxzxSubmitFragment.class.getName();

	private Activity activity;

	// widget
	private EditText etTitle;
	private EditText etContent;
	private RadioGroup rGroupOpen;
	private Button btnSubmit;
	private Button btnReset;
	private Spinner spinnerZxdw;
	private Spinner spinnerType;
	/**
	 * With a single entry, the unit spinner can only be at position 0.
	 */
	private String[] mStringsZxdw = {"西咸新区地方税务局"};
	private String[] mStringsType = { "车船税",
       "发票管理", "营业税", "个人所得税", "房产税",
             "土地使用税","印花税", "基金社保",
               "税收优惠政策",  "综合问题", "征收管理",
                 "企业所得税", "资源税", "土地增值税","城建税", "教育费附加",
          "其它问题","转投诉", "转举报","意见建议"};

	// 其它变量
	private String myself = "";
	/**
	 * The channel id from the host intent is sent as a parameter and passed on to the next screen.
	 */
	String channel;
	private ProgressDialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		activity = getActivity();

		// 获取intent、用户信息、网盟信息
		myself = SndsApplication.getConfig(getActivity()).userName;
		// The host intent must carry extras, or getExtras() returns null here.
		channel = getActivity().getIntent().getExtras().getString("WF_CHANNEL_ID");

		View view = inflater.inflate(R.layout.activity_dzfw_zxzx_submit_fragment, container, false);

		bindWidget(view);

		return view;
	}

	private void bindWidget(View v) {
		etTitle = (EditText) v.findViewById(R.id.complain_etTitle);
		etContent = (EditText) v.findViewById(R.id.complain_etContent);
		rGroupOpen = (RadioGroup) v.findViewById(R.id.complain_rgPublic);
		btnSubmit = (Button) v.findViewById(R.id.complain_btnSubmit);
		spinnerZxdw = (Spinner) v.findViewById(R.id.spinner_zxdw);
		spinnerType = (Spinner) v.findViewById(R.id.spinner_type);
		spinnerZxdw.setAdapter(new SimpleSpinnerAdapter(activity, mStringsZxdw));
		spinnerType.setAdapter(new SimpleSpinnerAdapter(activity, mStringsType));
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The && stops at the first failure: with both fields empty, only the title gets
				// the error mark.
				if (isEmptyValid(etTitle, "检举标题！") && isEmptyValid(etContent, "检举内容！")) {
					String title = etTitle.getText().toString();
					String content = etContent.getText().toString();
					// Spinner positions index the same arrays that were given to the adapters, so
					// each position maps straight to its label.
					String zxdw = mStringsZxdw[spinnerZxdw.getSelectedItemPosition()];
					String type = mStringsType[spinnerType.getSelectedItemPosition()];
					
					// The value is "public" only when the open button is checked, and any other
					// state, including no selection, counts as private.
					String pub = "private";
					if (R.id.complain_rbOpen == rGroupOpen.getCheckedRadioButtonId()) {
						pub = "public";
					}
					
					submit(title, content, zxdw, type, pub);
					showProDialog();
				}
			}
		});
	}

	private void submit(String title, String content, String zxdw, String type, String pub) {
		WFClient wfClient = WFApplication.wfClient;
		WFProcedureInvocationData invocationData = new WFProcedureInvocationData(
				"snds_breeze", "insertReportLetter");

		// The order is positional: user, type, title, content, visibility, channel and unit, then
		// three empty strings.
		String[] params = { myself, type, title, content, pub, channel, zxdw, "", "", "" };

		invocationData.setParameters(params);
		wfClient.connectAndInvokeProcedure(invocationData, new WFResponseListener() {

			@Override
			public void onSuccess(WFResponse response) {
				dismissProDialog();
				try {
					JSONObject resObject = ((WFProcedureInvocationResult) response).getResult();
					// A missing "isSuccessful" key throws JSONException and goes to the catch
					// below.
					if (resObject.getBoolean("isSuccessful")) {
						viewMyself(resObject);
					} else {
						SndsApplication.displayMsg(activity, "在线咨询，请检查数据！");
					}

				} catch (JSONException e) {
					Log.e(LOG_TAG, "Parse JSONObject error : " + e.getMessage());
					SndsApplication.displayMsg(activity, "系统异常，请重试。");
				}
			}

			@Override
			public void onFailure(WFFailResponse response) {
				dismissProDialog();
				String resText = response.getErrorMsg();
				Log.v(LOG_TAG, "Failed response text of bsznlm is : " + resText);
				SndsApplication.displayMsg(activity, "网络访问异常，请检查网络设置。");
			}
		});
	}

	/**
	 * Returns true only for text that is non-empty after trimming. Input such as "   " fails and
	 * marks the field with the given error.
	 */
	private boolean isEmptyValid(EditText et, String error) {
		boolean validValue = false;
		String content = et.getText().toString().trim();
		if (content.isEmpty()) {
			et.setError(error);
		} else {
			validValue = true;
		}
		return validValue;
	}

	/**
	 * Reads the new post id from the first row of "resultSet". finish() only schedules the close,
	 * so the host's intent is still readable for the extras copied below.
	 */
	public void viewMyself(JSONObject resObject) throws JSONException {

		// A fragment that left its screen before the reply has nothing to show it on.
		if (getActivity() == null) {
			return;
		}
		getActivity().finish();
		Intent intent = new Intent();
		intent.putExtra("item_name", getActivity().getIntent().getStringExtra("item_name"));

		intent.putExtra("WF_CHANNEL_ID", getActivity().getIntent().getStringExtra("WF_CHANNEL_ID"));
		intent.putExtra("postid", resObject.getJSONArray("resultSet").getJSONObject(0).getString("id"));
		intent.setClass(getActivity(), ZxzxViewActivity.class);
		startActivity(intent);
	}

	private void showProDialog() {
		// The dialog is created on first use and reused on later submissions.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("正在提交...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
		}
		progressDialog.show();
	}

	private void dismissProDialog() {
		// Does nothing if the dialog was never created.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
