/*
 * Form for writing a letter: a title, a content field, a public or private choice and a mailbox
 * picked from a one-entry spinner. The submit button checks both text fields, sends
 * insertReportLetter through the shared WF client and shows a progress dialog. The anonymous reply
 * listener hides the dialog and either shows an error or, on success, finishes the host activity
 * and opens JzxxViewActivity on the new letter's id. User name and channel are read once in
 * onCreateView and reused for every submit.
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

public class JzxxSubmitFragment extends Fragment {

    private EditText etTitle, etContent;
    private RadioGroup rGroupOpen;
    private Button btnSubmit, btnReset;
    private Spinner spinnerMailbox;
    /**
     * Kept so the reply callbacks can show messages through SndsApplication.displayMsg.
     */
    private Activity activity;

    private static final String LOG_TAG = JzxxSubmitFragment.class.getName();
    private ProgressDialog progressDialog;
    /**
     * Spinner entries; the selected text itself, not its index, is sent as the mailbox parameter.
     */
    private String[] mStrings = {"示例单位信箱"};
    /**
     * User name from the app config, sent as the first parameter.
     */
    private String myself = "";
    String channel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        activity = getActivity();
        myself = SndsApplication.getConfig(getActivity()).userName;

        channel = getActivity().getIntent().getExtras().getString("WF_CHANNEL_ID");
        View rootView = inflater.inflate(R.layout.activity_dzfw_jzxx_submit_fragment, container, false);
        bindWidget(rootView);
        return rootView;
    }

    private void bindWidget(View view) {
        etTitle = (EditText) view.findViewById(R.id.complain_etTitle);
        etContent = (EditText) view.findViewById(R.id.complain_etContent);
        rGroupOpen = (RadioGroup) view.findViewById(R.id.complain_rgPublic);
        btnSubmit = (Button) view.findViewById(R.id.complain_btnSubmit);
        spinnerMailbox = (Spinner) view.findViewById(R.id.spinner_mailbox);
        spinnerMailbox.setAdapter(new SimpleSpinnerAdapter(activity, mStrings));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // && stops at the first empty field, so when both are empty only the title gets an
                // error mark.
                if (isEmptyValid(etTitle, "检举标题！") && isEmptyValid(etContent, "检举内容！")) {
                    String title, content, to_mailbox, pub;
                    title = etTitle.getText().toString();
                    content = etContent.getText().toString();
                    to_mailbox = mStrings[spinnerMailbox.getSelectedItemPosition()];
                    // Any checked button other than complain_rbOpen, or none at all, sends
                    // "private".
                    pub = "private";
                    if (R.id.complain_rbOpen == rGroupOpen.getCheckedRadioButtonId()) {
                        pub = "public";
                    }
                    submit(title, content, to_mailbox, pub);

                    showProDialog();
                }
            }
        });
    }

    /**
     * Sends ten parameters in fixed order: user, mailbox, title, content, visibility, channel,
     * then four empty strings.
     */
    private void submit(String title, String content, String to_mailbox, String pub) {
        WFClient wfClient = WFApplication.wfClient;
        WFProcedureInvocationData invocationData =
                new WFProcedureInvocationData("snds_breeze", "insertReportLetter");
        String[] params = new String[]{myself, to_mailbox, title, content, pub, this.channel, "", "", "", ""};
        invocationData.setParameters(params);
        wfClient.connectAndInvokeProcedure(invocationData, new WFResponseListener() {

            @Override
            public void onSuccess(WFResponse response) {
                dismissProDialog();

                try {
                    JSONObject resObject = ((WFProcedureInvocationResult) response).getResult();
                    // On isSuccessful, the first resultSet row supplies the new id; a missing row
                    // throws JSONException, which is caught below and shown as a system error.
                    if (resObject.getBoolean("isSuccessful")) {
                        viewMyself(resObject);
                    } else {
                        SndsApplication.displayMsg(activity, "局长信箱写信失败，请检查数据！");
                    }
                } catch (JSONException e) {
                    Log.e(LOG_TAG, "Parse JSONObject error : " + e.getMessage());
                    SndsApplication.displayMsg(activity, "系统异常，请重试。");
                }
            }

            @Override
            public void onFailure(WFFailResponse response) {
                dismissProDialog();

                // failure 响应，打印错误信息
                String resText = response.getErrorMsg();
                Log.v(LOG_TAG, "Failed response text of bsznlm is : " + resText);
                SndsApplication.displayMsg(activity, "网络访问异常，请检查网络设置。");
            }
        });
    }

    /**
     * Trims before testing, so whitespace-only input counts as empty; marks the field with the
     * given error text and returns false.
     */
    private boolean isEmptyValid(EditText et, String error) {
        boolean isValid = true;
        String content = et.getText().toString().trim();
        if (content.isEmpty()) {
            isValid = false;
            et.setError(error);
        }
        return isValid;
    }

    /**
     * Finishes the host activity, then starts JzxxViewActivity with item_name and WF_CHANNEL_ID
     * forwarded and postid set to the id of the first resultSet row.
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
        intent.setClass(getActivity(), JzxxViewActivity.class);
        startActivity(intent);
    }

    /**
     * 显示进度条对话框
     */
    private void showProDialog() {
        // Built once and reused; cancelable, so the user can dismiss it while the submit
        // continues.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("正在提交...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }

    /**
     * 隐藏进度条对话框
     */
    private void dismissProDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
