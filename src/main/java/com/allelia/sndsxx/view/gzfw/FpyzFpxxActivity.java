package com.allelia.sndsxx.view.gzfw;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.allelia.common.WFApplication;
import com.allelia.sndsxx.R;
import com.allelia.sndsxx.adapter.ColorSimpleAdapter;
import com.allelia.sndsxx.xmpp.util.ImageUtils;
import com.allelia.sndsxx.view.CommonActivity;
import com.allelia.sndsxx.view.NoScrollListView;
import com.allelia.sndsxx.view.main.MainActivity;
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
 * Shows invoice details found from a scanned code, then collects a captcha so the full query can
 * run with the invoice number and query code taken from that reply.
 */
public class FpyzFpxxActivity extends CommonActivity implements
		WFResponseListener, Handler.Callback {

	private NoScrollListView listview;

	private EditText etInputCode;
	private ImageView imgCode;
	private Button btnQuery, btnBack;
	private TextView toase_msg;
	private View captureArea, mid_space;
	private Handler handler;

	private List<HashMap<String, String>> data;
	private String billCode;

	private Bitmap bitmap;

	private String querycode;

	Runnable refreshCaptchaImageView = new Runnable() {
		@Override
		public void run() {
			imgCode.setImageBitmap(bitmap);
			imgCode.refreshDrawableState();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_info);

		listview = (NoScrollListView) findViewById(R.id.bill_listview);
		toase_msg = (TextView) findViewById(R.id.toase_msg);
		captureArea = findViewById(R.id.capture_area);
		etInputCode = (EditText) findViewById(R.id.billInfo_etConfirmCode);
		imgCode = (ImageView) findViewById(R.id.billInfo_imgConfirmCode);
		btnQuery = (Button) findViewById(R.id.billInfo_btnok);
		mid_space = findViewById(R.id.mid_space);
		btnBack = (Button) findViewById(R.id.billInfo_btnBack);

		initActionBar("发票信息");

		handler = new Handler(this);

		String code = getIntent().getStringExtra("code");
		// The dialog is shown before the query starts; onSuccess and onFailure both dismiss it.
		showProDialog();
		queryTwoCode(code);
		etInputCode.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					refreshCaptcha();
				}
				return false;
			}
		});

		btnQuery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String securityCode = etInputCode.getText().toString();
				if (securityCode.trim().length() == 0) {
					displayMsg("请输入验证码");
				} else {
					Intent intent = new Intent(FpyzFpxxActivity.this,
							FpyzFpxxxxActivity.class);
					intent.putExtra("paramOne", billCode);
					intent.putExtra("paramTwo", querycode);
					intent.putExtra("securityCode", securityCode);
					FpyzFpxxActivity.this.startActivity(intent);
				}
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FpyzFpxxActivity.this,
						MainActivity.class);
				startActivity(intent);
				// MainActivity is started first and this screen is then finished, so Back does not
				// come back here.
				FpyzFpxxActivity.this.finish();
			}
		});
	}

	private void queryTwoCode(String code) {
		WFClient wfClient = WFApplication.wfClient;
		WFProcedureInvocationData invocationData = new WFProcedureInvocationData(
				"snds", "inv_barcode_query");
		String[] params = new String[] { code };
		invocationData.setParameters(params);
		wfClient.connectAndInvokeProcedure(invocationData, this);
	}

	@Override
	public void onSuccess(WFResponse response) {
		dismissProDialog();
		// A null or empty reply is shown as a failure and not parsed.
		if (response != null && response.getResponseText().length() > 0) {
			parseData(response);
		} else {
			sendStrMsg("获取数据失败");
		}
	}

	private void parseData(WFResponse response) {
		JSONObject jObj;
		try {
			jObj = ((WFProcedureInvocationResult) response).getResult();
			try {
				// An errmsg key means an error reply even when it is empty, so an empty errmsg
				// shows nothing and the content stays hidden.
				if (jObj.has("errmsg")) {
					String errorMsg = jObj.getString("errmsg");
					if (errorMsg != null && errorMsg.length() > 0) {
						sendStrMsg(errorMsg);
					}
				} else {
					parseContent(jObj);
				}
			} catch (Exception e) {
				sendStrMsg("返回数据错误！");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(WFFailResponse response) {
		String errorMsg = response.getErrorMsg();
		if (errorMsg != null && errorMsg.length() > 0) {
			sendStrMsg(errorMsg);
		}
		dismissProDialog();
	}

	/**
	 * Each getString throws if its key is missing, so one absent field fails the whole screen.
	 * billCode and querycode are kept for the next query started by btnQuery.
	 */
	private void parseContent(JSONObject jObj) throws JSONException {
		data = new ArrayList<HashMap<String, String>>();

		billCode = jObj.getString("invoiceno");

		data.add(getMap("发票代码:", jObj.getString("paramOne")));
		data.add(getMap("发票号码:", billCode));
		data.add(getMap("开票时间:", jObj.getString("opendate")));
		data.add(getMap("合计金额:", jObj.getString("totalamount")));
		data.add(getMap("税务登记证:", jObj.getString("taxpayerid")));
		data.add(getMap("防伪码:", jObj.getString("securitynum")));

		querycode = jObj.getString("querycode");

		// arg1 = 2 selects the content branch in handleMessage. The list is built on the handler's
		// thread because this can run on the client's callback thread.
		Message msg = handler.obtainMessage();
		msg.arg1 = 2;
		handler.sendMessage(msg);
	}

	private HashMap<String, String> getMap(String title, String content) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("title", title);
		map.put("content", content);
		return map;
	}

	private void sendStrMsg(String msg) {
		Message message = handler.obtainMessage();
		// arg1 = 0 selects the error branch; obj must be non-null, since handleMessage calls
		// toString on it.
		message.arg1 = 0;
		message.obj = msg;
		handler.sendMessage(message);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The UI switches on arg1, not on what; any other arg1 value changes nothing.
		switch (msg.arg1) {
		case 0:// error msg
			// On error the captcha area, query button and spacer are hidden, so the user cannot go
			// on to the next query.
			captureArea.setVisibility(View.GONE);
			btnQuery.setVisibility(View.GONE);
			mid_space.setVisibility(View.GONE);
			toase_msg.setText(msg.obj.toString());
			toase_msg.setVisibility(View.VISIBLE);
			break;
		case 2:// content
			captureArea.setVisibility(View.VISIBLE);
			btnQuery.setVisibility(View.VISIBLE);
			mid_space.setVisibility(View.VISIBLE);
			SimpleAdapter adapter = new ColorSimpleAdapter(this, data,
					R.layout.item_bill,
					new String[] { "title", "content" },
					new int[] { R.id.bill_txtTitle, R.id.bill_txtContent });
			listview.setAdapter(adapter);
			break;
		}
		return false;
	}

	private boolean refreshCaptcha() {
		boolean success = false;
		showProDialog();
		WFClient wfClient = WFApplication.wfClient;
		WFProcedureInvocationData invocationData = new WFProcedureInvocationData(
				"snds", "get_inv_capture_img");
		invocationData.setParameters(new String[] {});
		wfClient.connectAndInvokeProcedure(invocationData,
				new WFResponseListener() {
					@Override
					public void onSuccess(WFResponse response) {
						// Dismissed on every reply, also a refused or unreadable one.
						dismissProDialog();
						try {
							JSONObject resObject = ((WFProcedureInvocationResult) response)
									.getResult();
							Boolean state = resObject
									.getBoolean("isSuccessful");
							if (state) {
								String base64Img = resObject
										.getString("base64");
								bitmap = ImageUtils.stringtoBitmap(base64Img);
								// The bitmap is set off the UI thread and shown by posting a
								// Runnable to the handler.
								handler.post(refreshCaptchaImageView);
							}
						} catch (Exception ex) {

						}
					}

					@Override
					public void onFailure(WFFailResponse response) {
						dismissProDialog();
					}
				});
		return success;
	}
}
