package com.allelia.sndsxx.view.gzfw;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.atlassian.jconnect.droid.Api;
import com.allelia.common.WFApplication;
import com.allelia.sndsxx.R;
import com.allelia.sndsxx.SndsApplication;
import com.allelia.sndsxx.xmpp.util.ImageUtils;
import com.allelia.sndsxx.view.dzfw.DzfwBaseActivity;
import com.allelia.wfclient.api.WFClient;
import com.allelia.wfclient.api.WFFailResponse;
import com.allelia.wfclient.api.WFProcedureInvocationData;
import com.allelia.wfclient.api.WFProcedureInvocationResult;
import com.allelia.wfclient.api.WFResponse;
import com.allelia.wfclient.api.WFResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Invoice check entry screen: takes invoice number, query code and captcha by hand, or a scanned
 * code, and hands them on to the detail screens.
 */
public class FpyzActivity extends DzfwBaseActivity implements
		WFResponseListener, Handler.Callback {

	private static final String LOG_TAG = FpyzActivity.class.getSimpleName();

	public static final int RESULT_TWOCODE = 1;
	private ImageView imgConfirm;
	private Button btnQueryInfo, buttonClear, buttonSm;
	private EditText etBillCode, etQueryCode, etConfirmCode;

	private Bitmap bitmap;
	private Handler handler = null;

	private TextView msgView;
	private String msg = "";

	View.OnTouchListener touch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Fires on finger release only, so one tap loads one new captcha; returning false lets
			// the EditText still take focus and open the keyboard.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				refreshCaptcha();
			}
			return false;
		}
	};

	Runnable getRefreshListViewUI() {
		return new Runnable() {
			@Override
			public void run() {
				// msg starts as "" and is only set by getData, so the message view stays hidden
				// until a reply carries invoicesortname or msg.
				if (!msg.isEmpty()) {
					msgView.setText(msg);
					msgView.setVisibility(View.VISIBLE);
				}else{
					msgView.setText("");
					msgView.setVisibility(View.GONE);
				}
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhcx_fpyz);
		// initial title
		initActionBar(getIntent().getExtras().getString("item_name"));
		// initial action buttons
		buttonSm = (Button) findViewById(R.id.button_scanner);
		buttonClear = (Button) findViewById(R.id.fpyz_btnReset);
		buttonSm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FpyzActivity.this,
						CaptureActivity.class);
				startActivityForResult(intent, RESULT_TWOCODE);
			}
		});
		handler = new Handler(this);
		buttonClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etBillCode.setText("");
				etConfirmCode.setText("");
				etQueryCode.setText("");
			}
		});
		// initial widgets
		bindWidget();
	}

	private void bindWidget() {
		imgConfirm = (ImageView) findViewById(R.id.fpyz_imgConfirm);

		etBillCode = (EditText) findViewById(R.id.fpyz_etBillCode);
		etQueryCode = (EditText) findViewById(R.id.fpyz_etQueryCode);
		etConfirmCode = (EditText) findViewById(R.id.fpyz_etConfirmCode);
		etConfirmCode.setOnTouchListener(touch);
		btnQueryInfo = (Button) findViewById(R.id.fpyz_btnQuery);

		btnQueryInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View V) {
				String billCode = etBillCode.getText().toString();
				String queryCode = etQueryCode.getText().toString();
				String confirmCode = etConfirmCode.getText().toString();

				// Fields are checked in screen order and only the first empty one is reported; the
				// values passed on are not trimmed.
				if (billCode.trim().length() == 0) {
					displayMsg("请输入发票号码");
				} else if (queryCode.trim().length() == 0) {
					displayMsg("请输入查询码");
				} else if (confirmCode.trim().length() == 0) {
					displayMsg("请输入验证码");
				} else {
					Intent intent = new Intent(FpyzActivity.this,
							FpyzFpxxxxActivity.class);
					intent.putExtra("paramOne", billCode);
					intent.putExtra("paramTwo", queryCode);
					intent.putExtra("securityCode", confirmCode);
					FpyzActivity.this.startActivity(intent);
				}
			}
		});
	}

	/**
	 * Asks the server for a new captcha image. It always returns false, because the reply arrives
	 * later through the listener.
	 */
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
								// Runs on the client's callback thread, so the bitmap is only
								// stored here; the ImageView is updated on the handler's thread
								// through handleMessage.
								bitmap = ImageUtils.stringtoBitmap(base64Img);
								handler.sendEmptyMessage(0);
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

	@Override
	public boolean handleMessage(Message msg) {
		// Any message shows the latest captcha bitmap, whatever its what or arg1.
		imgConfirm.setImageBitmap(bitmap);
		imgConfirm.refreshDrawableState();
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only reacts when the scanner returns resultCode equal to RESULT_TWOCODE, the same value
		// used as the request code, and with a non-null intent; a cancelled scan or any other
		// result is ignored.
		if (resultCode == RESULT_TWOCODE && data != null) {
			String result = data.getStringExtra("result");
			Intent it = new Intent(this, FpyzFpxxActivity.class);
			it.putExtra("code", result);
			startActivity(it);
		}
	}

	/**
	 * Calls fpyz_second with one parameter; the reply goes to this activity's onSuccess and
	 * onFailure.
	 */
	private void fetchData(final String paramOne) {
		WFClient wfClient = WFApplication.wfClient;
		WFProcedureInvocationData invocationData = new WFProcedureInvocationData(
				"snds", "fpyz_second");
		String[] params = new String[] { paramOne };
		invocationData.setParameters(params);
		wfClient.connectAndInvokeProcedure(invocationData, this);
	}

	@Override
	public void onSuccess(WFResponse response) {
		try {
			JSONObject resObject = ((WFProcedureInvocationResult) response)
					.getResult();
			// getBoolean throws JSONException when isSuccessful is missing; that is caught below
			// and only logged.
			Boolean state = resObject.getBoolean("isSuccessful");
			if (state) {
				getData(resObject);
				handler.post(getRefreshListViewUI());
			}
		} catch (JSONException e) {
			Log.e(LOG_TAG, "Parse JSONObject error : " + e.getMessage());
		}
	}

	@Override
	public void onFailure(WFFailResponse response) {
		String resText = response.getResponseText();
		Log.v(LOG_TAG, "Failed response text of fpyz_second is : " + resText);
	}

	private void getData(JSONObject result) {
		try {
			// invoicesortname takes priority over msg; if neither key exists, msg keeps its
			// previous value.
			if (result.has("invoicesortname")) {
				msg = result.getString("invoicesortname");
			} else if (result.has("msg")) {
				msg = result.getString("msg");
			}
		} catch (JSONException e) {
			Log.e(LOG_TAG, e.getMessage(), e);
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

}
