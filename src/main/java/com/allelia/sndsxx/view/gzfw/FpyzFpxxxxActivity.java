/*
 * Shows the details of one invoice returned by a server check. onCreate reads the codes from the
 * launching intent and calls the "fpyz_third" procedure through the shared WFClient, whose answer
 * arrives in onSuccess or onFailure. Those callbacks never touch views themselves: they post a
 * Message to the handler. A what-1 message carries the row list built by parseData, and a what-0
 * message carries a text to show. handleMessage then fills the list, or swaps the scroll view for
 * the hint text. The button opens WebViewActivity with the same two codes.
 */
package com.allelia.sndsxx.view.gzfw;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.allelia.common.WFApplication;
import com.allelia.sndsxx.R;
import com.allelia.sndsxx.adapter.ColorSimpleAdapter;
import com.allelia.sndsxx.view.CommonActivity;
import com.allelia.sndsxx.view.NoScrollListView;
import com.allelia.sndsxx.view.dzfw.WebViewActivity;
import com.allelia.wfclient.api.WFClient;
import com.allelia.wfclient.api.WFFailResponse;
import com.allelia.wfclient.api.WFProcedureInvocationData;
import com.allelia.wfclient.api.WFProcedureInvocationResult;
import com.allelia.wfclient.api.WFResponse;
import com.allelia.wfclient.api.WFResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发票验证的发票信息详情
 */
public class FpyzFpxxxxActivity extends CommonActivity implements
        WFResponseListener, Handler.Callback {

    private Button btnLookImg;
    private ScrollView scrollView;
    private NoScrollListView listview;
    private TextView txtInfo;
    /**
     * Created in onCreate before the request starts, because every callback path reaches it
     * through sendDataNull or parseData.
     */
    private Handler handler;
    /**
     * Taken from the intent extra "paramOne" so the image button can forward it; queryCode comes
     * likewise from "paramTwo".
     */
    private String billCode;
    private String queryCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_particular);
        listview = (NoScrollListView) findViewById(R.id.billListView);
        btnLookImg = (Button) findViewById(R.id.bill_btnLookImg);
        btnLookImg.setOnClickListener(onClick);
        scrollView = (ScrollView) findViewById(R.id.billParticular_scrollView);
        txtInfo = (TextView) findViewById(R.id.billHint_txt);
        initActionBar("发票详细信息");
        // Must come before getIntentData, which starts the request whose callbacks post to this
        // handler.
        handler = new Handler(this);
        getIntentData();
    }

    /**
     * Uses the billCode and queryCode set in onCreate; if the launching intent lacked those
     * extras, both are passed on as null.
     */
    View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(FpyzFpxxxxActivity.this,
                    WebViewActivity.class);
            intent.putExtra("billCode", billCode);
            intent.putExtra("queryCode", queryCode);
            startActivity(intent);
        }
    };

    private void getIntentData() {
        Intent intent = getIntent();
        billCode = intent.getStringExtra("paramOne");
        queryCode = intent.getStringExtra("paramTwo");
        String securityCode = intent.getStringExtra("securityCode");
        // The dialog stays up until onSuccess or onFailure dismisses it.
        showProDialog();
        getData(billCode, queryCode, securityCode);
    }

    private void getData(String paramOne, String paramTwo, String securityCode) {
        WFClient wfClient = WFApplication.wfClient;
        WFProcedureInvocationData invocationData = new WFProcedureInvocationData(
                "snds", "fpyz_third");
        // The procedure receives the three values by position, in this order.
        String[] params = new String[]{paramOne, paramTwo, securityCode};
        invocationData.setParameters(params);
        wfClient.connectAndInvokeProcedure(invocationData, this);
    }

    @Override
    public void onSuccess(WFResponse response) {
        dismissProDialog();
        // An empty body is treated the same as a not-found result.
        if (response == null || response.getResponseText().length() <= 0) {
            sendDataNull(0,
                    "您好，系统未查找到相关信息，请认真核对输入的发票代码（或号码），如有疑问，请拨打12366进行咨询。");
            return;
        }
        try {
            // The cast assumes that every successful response is a procedure result carrying a
            // JSON object.
            JSONObject resObject = ((WFProcedureInvocationResult) response)
                    .getResult();
            String returnCode = resObject.getString("returnCode");
            // Only "000" leads to parsing. Any other code shows the server's own "msg" text, and a
            // missing "msg" key throws and falls to the catch below.
            if ("000".equals(returnCode)) {
                JSONObject contentObj = resObject.getJSONObject("mainMap");
                parseData(contentObj);
            } else {
                String msg = resObject.getString("msg");
                sendDataNull(0, msg);
            }
        } catch (JSONException e) {
            sendDataNull(0,
                    "您好，系统未查找到相关信息，请认真核对输入的发票代码（或号码），如有疑问，请拨打12366进行咨询。");
        }
    }

    @Override
    public void onFailure(WFFailResponse response) {
        dismissProDialog();
        // arg1 is 1 here, marking the message as a network failure rather than a missing record.
        sendDataNull(1, "网络异常，请检查网络连接");
    }

    /**
     * Sends a text for display as a what-0 message. arg1 carries the caller's flag: 0 for no data
     * or a server refusal, 1 for a network failure.
     */
    private void sendDataNull(int network, String message) {
        Message msg = handler.obtainMessage();
        msg.what = 0;
        msg.arg1 = network;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    /**
     * Hides the detail area so that only the hint text remains visible.
     */
    private void findNull() {
        txtInfo.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
    }

    /**
     * Builds one title/content row per field, in display order. Because getString throws on any
     * absent key, the message is sent only when all fifteen keys are present.
     */
    private void parseData(JSONObject resObject) throws JSONException {
        List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
        data.add(getMap("发票种类名称:", resObject.getString("INVNAME")));
        data.add(getMap("发票代码:", resObject.getString("INVCODE")));
        data.add(getMap("发票号码:", resObject.getString("INVNO")));
        data.add(getMap("领购单位名称:", resObject.getString("SALENAME")));
        data.add(getMap("领购单位税务登记证:", resObject.getString("SALEID")));
        data.add(getMap("发售税务机关:", resObject.getString("SALEDEPT")));
        data.add(getMap("领购时间:", resObject.getString("SALETIME")));
        data.add(getMap("付款方名称:", resObject.getString("PAYEENAME")));
        data.add(getMap("票面总金额:", resObject.getString("INVSUM")));
        data.add(getMap("收款方名称:", resObject.getString("SALENAME")));
        data.add(getMap("行业类型:", resObject.getString("ITEMTYPE")));
        data.add(getMap("开票项目:", resObject.getString("OPENITEM")));
        data.add(getMap("开票人:", resObject.getString("OPENNAME")));
        data.add(getMap("开票日期:", resObject.getString("OPENDATE")));
        data.add(getMap("发票状态:", resObject.getString("INVSTATUS")));
        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.obj = data;
        handler.sendMessage(msg);
    }

    /**
     * The keys match the from array in handleMessage, which binds "title" and "content" to the two
     * text views of item_bill.
     */
    private HashMap<String, String> getMap(String title, String content) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("title", title);
        map.put("content", content);
        return map;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A what-1 message comes only from parseData, so the cast below holds.
        if (msg.what == 1) {
            if (msg.obj != null) {
                @SuppressWarnings("unchecked")
                List<HashMap<String, String>> data = (List<HashMap<String, String>>) msg.obj;
                SimpleAdapter adapter = new ColorSimpleAdapter(
                        FpyzFpxxxxActivity.this, data, R.layout.item_bill,
                        new String[]{"title", "content"}, new int[]{
                        R.id.bill_txtTitle, R.id.bill_txtContent});
                listview.setAdapter(adapter);
            }
        } else if (msg.what == 0) {
            txtInfo.setText((String) msg.obj);
            findNull();
        }
        // Returning false lets Handler.handleMessage run as well; for a Handler built from a
        // callback, that default does nothing.
        return false;
    }
}
