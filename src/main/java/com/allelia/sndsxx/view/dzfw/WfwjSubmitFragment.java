/*
 * Builds a report form whose heading, hints and type list depend on the "WF_CHANNEL_ID" extra of
 * the host activity's intent, which is either "1008" or "1009". onCreateView reads the user name
 * and channel before inflating, so bindWidget and the submit listener can branch on them. The
 * listener checks required fields, collects the values and passes them to submit. submit sends
 * them to the "insertReportLetter" procedure of "snds_breeze" through the shared WFClient, and
 * both callbacks dismiss the progress dialog. On a successful reply, viewMyself closes the host
 * activity and opens WfwjViewActivity for the new record's id.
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
import android.widget.TextView;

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

public class WfwjSubmitFragment extends Fragment {

    private static final String LOG_TAG = WfwjSubmitFragment.class.getName();

    private Activity activity;

    private Spinner spinnerType;
    private EditText etTitle, etContent, etByName, etByPhone, etByAddr, etByPerson;
    private RadioGroup rGroupOpen;
    private Button btnSubmit, btnReset;

    private ProgressDialog progressDialog;

    /**
     * Channel id from the intent; it picks the spinner list and the texts, and it is sent as a
     * procedure parameter.
     */
    String channel;

    /**
     * Type choices for channel "1008"; on submit the spinner position indexes straight into this
     * array, so its order must match the adapter built from it.
     */
    private String[] mStrings_1008 = {"使用假发票", "倒卖发票", "非法代开发票"};


    private String[] mStrings_1009 = {"违反政治纪律行为", "违反组织人事纪律", "违反廉洁自律规定",
            "贪污贿赂", "违反财经纪律", "失职渎职", "侵犯党员、公民权利", "违反人口与计划生育法规"};

    /**
     * Sent as the first procedure parameter; it stays "" until onCreateView copies in the
     * configured user name.
     */
    private String myself = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity = getActivity();
        myself = SndsApplication.getConfig(getActivity()).userName;
        // The host activity must be started with extras, because getExtras() is dereferenced
        // directly.
        channel = getActivity().getIntent().getExtras().getString("WF_CHANNEL_ID");
        View view = inflater.inflate(R.layout.activity_dzfw_wfwj_submit_fragment, container, false);
        bindWidget(view);
        return view;
    }

    /**
     * Bind Widget with UI and Resource
     *
     * @param view the specified view of fragment
     */
    private void bindWidget(View view) {
        etTitle = (EditText) view.findViewById(R.id.complain_etTitle);
        etContent = (EditText) view.findViewById(R.id.complain_etContent);
        etByName = (EditText) view.findViewById(R.id.complain_etByName);
        etByPhone = (EditText) view.findViewById(R.id.complain_etByPhone);
        etByAddr = (EditText) view.findViewById(R.id.complain_etByAddr);
        etByPerson = (EditText) view.findViewById(R.id.complain_etByPerson);
        rGroupOpen = (RadioGroup) view.findViewById(R.id.complain_rgPublic);
        btnSubmit = (Button) view.findViewById(R.id.complain_btnSubmit);
        // Only channel "1009" overrides the layout's heading texts and hints; every other channel
        // keeps the layout's own wording.
        if ("1009".equals(channel)) {
            TextView head = (TextView) view.findViewById(R.id.complain_head);
            head.setText("税务干部违纪举报");
            TextView head1 = (TextView) view.findViewById(R.id.complain_head_seg01);
            head1.setText("被举报人情况");
            etTitle.setHint("举报标题");
            etContent.setHint("举报内容");
        }

        spinnerType = (Spinner) view.findViewById(R.id.complain_type);

        // A type list is attached only for "1008" and "1009"; any other channel leaves the spinner
        // without an adapter.
        if ("1008".equals(channel)) {
            spinnerType.setAdapter(new SimpleSpinnerAdapter(activity, mStrings_1008));
        } else if ("1009".equals(channel)) {
            spinnerType.setAdapter(new SimpleSpinnerAdapter(activity, mStrings_1009));
        }

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String type = "", title, content,
                        byName, byPhone, byAddr, byPerson, open = "";

                // The checks short-circuit, so only the first empty field gets an error mark: with
                // title and content both empty, only the title is flagged. Phone and person are
                // optional.
                if (!isEmptyValid(etTitle, "检举标题！")
                        || !isEmptyValid(etContent, "检举内容！")
                        || !isEmptyValid(etByName, "姓名或单位名称！")
                        || !isEmptyValid(etByAddr, "联系地址！"))
                    return;

                title = etTitle.getText().toString();
                content = etContent.getText().toString();
                byName = etByName.getText().toString();
                byPhone = etByPhone.getText().toString();
                byAddr = etByAddr.getText().toString();
                byPerson = etByPerson.getText().toString();

                // For any other channel, type stays "".
                if ("1008".equals(channel)) {
                    type = mStrings_1008[spinnerType.getSelectedItemPosition()];
                } else if ("1009".equals(channel)) {
                    type = mStrings_1009[spinnerType.getSelectedItemPosition()];
                }
                // Any checked id other than complain_rbOpen, including no selection, gives
                // "private".
                open = "private";
                if (R.id.complain_rbOpen == rGroupOpen.getCheckedRadioButtonId())
                    open = "public";

                submit(title, content, byName, byPhone, byAddr, byPerson, type, open);

                // The dialog is shown after submit has started the request; the response callbacks
                // close it.
                showProDialog();
            }
        });

    }

    private void submit(String title, String content, String byName,
                        String byPhone, String byAddr, String byPerson, String type, String open) {

        WFClient wfClient = WFApplication.wfClient;
        WFProcedureInvocationData invocationData = new WFProcedureInvocationData("snds_breeze", "insertReportLetter");
        // The parameters are positional, so this order is what the procedure receives. Note that
        // byPerson comes before byPhone here, unlike the form order.
        String[] params = {myself, type, title, content, open, channel, byName, byPerson, byPhone, byAddr};
        invocationData.setParameters(params);

        wfClient.connectAndInvokeProcedure(invocationData, new WFResponseListener() {
            @Override
            public void onSuccess(WFResponse response) {
                dismissProDialog();
                try {
                    // A missing "isSuccessful" key throws JSONException, which is reported below
                    // as a system error.
                    JSONObject resObject = ((WFProcedureInvocationResult) response).getResult();
                    if (resObject.getBoolean("isSuccessful")) {
                        // viewMyself throws JSONException if "resultSet" is missing or empty, and
                        // that lands in the same catch.
                        viewMyself(resObject);
                    } else {
                        SndsApplication.displayMsg(activity, "检举失败，请检查数据！");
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
                // Only the log keeps the server's error text; the user sees a generic network
                // message.
                Log.v(LOG_TAG, "Failed response text of bsznlm is : " + resText);
                SndsApplication.displayMsg(activity, "网络访问异常，请检查网络设置。");
            }
        });
    }

    /**
     * 对于EditText输入值的检测，内容不为空
     *
     * @param et：EditText
     * @param error：错误提示文字
     * @return 内容不为空时为true
     */
    private boolean isEmptyValid(EditText et, String error) {
        // Trimming makes an input of only spaces count as empty.
        String content = et.getText().toString().trim();
        if (content.isEmpty()) {
            et.setError(error);
            return false;
        } else {
            return true;
        }
    }

    public void viewMyself(JSONObject resObject) throws JSONException {
        // A fragment that left its screen before the reply has nothing to show it on.
        if (getActivity() == null) {
            return;
        }
        // The form activity finishes first, so the detail screen replaces it rather than stacking
        // on it. Its intent extras are then copied across unchanged.
        getActivity().finish();
        Intent intent = new Intent();
        intent.putExtra("item_name", getActivity().getIntent().getStringExtra("item_name"));
        intent.putExtra("WF_CHANNEL_ID", getActivity().getIntent().getStringExtra("WF_CHANNEL_ID"));
        // The new record's id is read from the first row of "resultSet" and becomes the "postid"
        // that WfwjViewActivity fetches by.
        intent.putExtra("postid", resObject.getJSONArray("resultSet").getJSONObject(0).getString("id"));
        intent.setClass(getActivity(), WfwjViewActivity.class);
        startActivity(intent);
    }

    private void showProDialog() {
        // The dialog is created once and reused for later submits. It is cancelable, so Back hides
        // it without touching the request.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("正在提交...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }

    private void dismissProDialog() {
        // This covers a callback that runs when no dialog has been created yet.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

}
