/*
 * Runs a five-panel account registration wizard whose visible panel is chosen by activePosition.
 * The first panel checks identity and phone fields as they are typed, then asks the server whether
 * the phone is already registered. The next two panels fill spinners from remote procedures called
 * through WFApplication.wfClient. The fourth checks a verification code, and the last starts
 * account creation through the inherited startConnection. Network callbacks fill shared lists and
 * then post Runnables to handler, which rebuild spinners or copy fields into bundle and advance
 * the step. The outcome comes back through hookExtAccountCreated and gates the final Next tap.
 */
package com.allelia.sndsxx.view.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.allelia.common.WFApplication;
import com.allelia.sndsxx.R;
import com.allelia.sndsxx.SndsApplication;
import com.allelia.sndsxx.common.CityHelper;
import com.allelia.sndsxx.ui.SimpleSpinnerAdapter;
import com.allelia.sndsxx.utils.IdcardUtils;
import com.allelia.sndsxx.utils.PhoneNumberUtils;
import com.allelia.sndsxx.xmpp.MainWindow;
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

/**
 * Five-step registration wizard. activePosition (0 to 4) picks the visible panel in regSteps. Each
 * step's entries are copied into bundle before moving on, and the bundle is handed to
 * startConnection on the last step.
 */
public class RegActivity extends MainWindow {
	private static final String LOG_TAG = RegActivity.class.getName();

	/**
	 * Panels indexed by activePosition; changeVisible touches all five, so every slot must be
	 * filled in onCreate before the first call.
	 */
	View[] regSteps = new View[5];
	private SimpleSpinnerAdapter fjSimpleSpinnerAdapter;
	private SimpleSpinnerAdapter swsSimpleSpinnerAdapter;
	private SimpleSpinnerAdapter zgySimpleSpinnerAdapter;
	Button previousButton;
	Button nextButton;
	Button codeButton;
	Spinner spinnerCityDs;

	/**
	 * Holds this so the anonymous listeners and Runnables can pass the activity as a Context.
	 */
	private Activity activity;
	/**
	 * Shows the shared msg text; each spinner refresher shows it when msg is non-empty and hides
	 * it otherwise.
	 */
	private TextView msgView;
	TextView tvTitle;
	TextView tvS5Gldm;
	TextView tvS5Qyqc;
	TextView tvS5Name;
	TextView tvS5Sfzh;
	TextView tvS5Phone;
	TextView tvS5Ssds;
	TextView tvS5Fj;
	TextView tvS5Sws;
	TextView tvS5Zgy;
	EditText etGldm;
	EditText etIdCode;
	EditText etQyqc;
	EditText etName;
	EditText etMobile;
	EditText etJym;
	EditText etPswd;
	EditText etPswdAgain;
	Spinner spinnerTaxFj;
	Spinner spinnerTaxSws;
	Spinner spinnerTaxZgy;

	/**
	 * Current step, kept in 0 to 4: Next advances it only after a step's checks pass, and Previous
	 * lowers it only while it is above 0.
	 */
	int activePosition = 0;
	/**
	 * Created in onCreate on the main thread; the network callbacks post their UI work through it
	 * instead of touching views directly.
	 */
	private Handler handler = null;
	private boolean isRefreshing = false;
	/**
	 * Error text shared by the three list fetches: a failed fetch sets it, a selection change
	 * clears it, and the next refresher run displays or hides it.
	 */
	private String msg = "";
	/**
	 * Collects each step's values under keys such as "gldm", "fj" and "zgy"; init4 shows them on
	 * the summary panel and passes the bundle to startConnection.
	 */
	private Bundle bundle;
	/**
	 * Static, so it outlives a single activity instance; onCreate resets it and
	 * hookExtAccountCreated sets it, and it alone decides whether Next on the last step leaves the
	 * wizard.
	 */
	static boolean createAccountSuc = false;

	/**
	 * Filled by the city spinner from three parallel arrays at the same position; an empty cityDS
	 * means no city yet and blocks step 0.
	 */
	String cityDS = "";
	String cityDSName = "";
	String xmppServer = "";

	/**
	 * Code of the chosen branch, empty while the placeholder is selected; changing it clears
	 * selectedSws so an office from the old branch cannot be kept.
	 */
	private String selectedFj = "";
	private String selectedFjName = "";
	private String selectedSws = "";
	private ProgressDialog commonProgressDialog;

	/**
	 * Index 0 is always the placeholder with an empty code, so spinner position i maps straight to
	 * fjList.get(i).
	 */
	private List<Map<String, String>> fjList = new ArrayList<Map<String, String>>();
	/**
	 * Office entries are plain strings; the selected string itself is stored as selectedSws and
	 * later as the bundle's "sws".
	 */
	private List<String> swsList = new ArrayList<String>();

	private String selectedZgy = "";
	private String selectedZgyName = "";
	/**
	 * Parallel to zgyNameList: index 0 holds an empty code next to the placeholder name, and each
	 * server row adds a username and a name at the same index.
	 */
	private List<String> zgyCodeList = new ArrayList<String>();
	private List<String> zgyNameList = new ArrayList<String>();

	/**
	 * Rebuilds the branch spinner from fjList. Names are copied in list order, so adapter position
	 * i is the same entry as fjList.get(i), which the selection listener relies on.
	 */
	Runnable getFjSpinnerRefresher() {
		return new Runnable() {
			@Override
			public void run() {
				String[] fjArray = new String[fjList.size()];
				for (int i = 0; i < fjList.size(); i++) {
					fjArray[i] = fjList.get(i).get("name");
				}
				fjSimpleSpinnerAdapter = new SimpleSpinnerAdapter(activity,
						fjArray);
				spinnerTaxFj.setAdapter(fjSimpleSpinnerAdapter);
				fjSimpleSpinnerAdapter.notifyDataSetChanged();
				// A successful refresh with msg cleared hides an earlier network error.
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

	Runnable getSwsSpinnerRefresher() {
		return new Runnable() {
			@Override
			public void run() {
				// toArray fills the pre-sized array, so the adapter gets the office strings in
				// list order, placeholder first.
				String[] fjArray = new String[swsList.size()];
				swsSimpleSpinnerAdapter = new SimpleSpinnerAdapter(activity,
						swsList.toArray(fjArray));
				spinnerTaxSws.setAdapter(swsSimpleSpinnerAdapter);
				swsSimpleSpinnerAdapter.notifyDataSetChanged();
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

	/**
	 * Runs only after the server reports that the phone has no account. It copies the step-0
	 * fields and city into bundle, saves the city's server URL, moves to step 1 and loads the
	 * branch list there.
	 */
	Runnable getPhoneVerifyRefresher() {
		return new Runnable() {
			@Override
			public void run() {
				// put data to bundle first
				bundle.putString("gldm", etGldm.getText().toString());
				bundle.putString("qyqc", etQyqc.getText().toString());
				bundle.putString("name", etName.getText().toString());
				bundle.putString("idcode", etIdCode.getText().toString());
				bundle.putString("phone", etMobile.getText().toString());
				bundle.putString("cityds", cityDS);
				bundle.putString("citydsname", cityDSName);

				SndsApplication.setXMPPServer(activity, xmppServer);

				// Advancing here instead of in clickNextOn keeps the wizard on step 0 until the
				// asynchronous phone check has passed.
				activePosition++;
				changeVisible(activePosition);
				// init1 reads cityDS, so the city selected on step 0 decides which branches are
				// fetched.
				init1();
			}
		};
	}

	Runnable getZgySpinnerRefresher() {
		return new Runnable() {
			@Override
			public void run() {
				String[] zgyArray = new String[zgyNameList.size()];
				zgySimpleSpinnerAdapter = new SimpleSpinnerAdapter(activity,
						zgyNameList.toArray(zgyArray));
				spinnerTaxZgy.setAdapter(zgySimpleSpinnerAdapter);
				zgySimpleSpinnerAdapter.notifyDataSetChanged();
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

	/**
	 * Runs only when the verification code's status is 0. It stores the code and password in
	 * bundle and moves to the summary step, where init4 starts registration without another tap.
	 */
	Runnable getCaptureVerifyRefresher() {
		return new Runnable() {
			@Override
			public void run() {
				// put data to bundle first
				bundle.putString("jym", etJym.getText().toString());
				bundle.putString("pswd", etPswd.getText().toString());

				activePosition++;
				changeVisible(activePosition);
				init4();
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isNoTitle = true;
		super.onCreate(savedInstanceState);
		activity = this;
		handler = new Handler();
		bundle = new Bundle();
		// Reset because the static flag could still hold the result of an earlier registration in
		// the same process.
		createAccountSuc = false;

		// These lookups need the layout that setupContenView applies, so they must follow
		// super.onCreate.
		regSteps[0] = findViewById(R.id.reg_s1);
		regSteps[1] = findViewById(R.id.reg_s2);
		regSteps[2] = findViewById(R.id.reg_s3);
		regSteps[3] = findViewById(R.id.reg_s4);
		regSteps[4] = findViewById(R.id.reg_s5);

		previousButton = (Button) findViewById(R.id.button_previous);
		previousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going back only switches panels: bundle, selections and fetched lists stay as
				// they were, and Next on the earlier step runs its checks and fetches again.
				if (activePosition > 0)
					changeVisible(--activePosition);
			}
		});

		nextButton = (Button) findViewById(R.id.button_next);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (activePosition < 5) {
					clickNextOn(activePosition);
				}
			}
		});

		msgView = (TextView) findViewById(R.id.textview_msg);
		// Must follow the button lookups, because changeVisible sets their visibility.
		changeVisible(0);
		init0();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	/**
	 * Looks up the step-0 fields and adds watchers that colour a field red while its content is
	 * invalid. defaultColor is read before any edit, so a valid entry gets its original colour
	 * back.
	 */
	private void init0() {
		etGldm = (EditText) findViewById(R.id.reg_gldm);
		final int defaultColor = etGldm.getCurrentTextColor();
		etGldm.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only length is checked here: 8 or 10 characters turn red, exactly 9 restores the
				// colour; clickNextOn repeats the same length rule.
				if (s.length() == 9) {
					etGldm.setTextColor(defaultColor);
				} else {
					etGldm.setTextColor(Color.RED);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable editor) {
			}
		});
		etQyqc = (EditText) findViewById(R.id.reg_qyqc);
		etName = (EditText) findViewById(R.id.reg_name);
		etIdCode = (EditText) findViewById(R.id.reg_idcode);
		etIdCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// This only colours the field; clickNextOn still accepts an empty ID number and
				// checks a non-empty one with the same validator.
				if (IdcardUtils.validateCard(s.toString())) {
					etIdCode.setTextColor(defaultColor);
				} else {
					etIdCode.setTextColor(Color.RED);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable editor) {
			}
		});
		etMobile = (EditText) findViewById(R.id.reg_mobile);
		etMobile.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (PhoneNumberUtils.isPhoneNumberValid(s.toString())) {
					etMobile.setTextColor(defaultColor);
				} else {
					etMobile.setTextColor(Color.RED);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable editor) {
			}
		});

		spinnerCityDs = (Spinner) findViewById(R.id.reg_city_ds);
		spinnerCityDs.setAdapter(CityHelper.CityDSHelper.getSimpleSpinnerAdapter(activity));
		spinnerCityDs
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// The three CityHelper arrays are parallel: choosing spinner position n
						// takes the code, display name and server URL from index n of each.
						cityDS = CityHelper.CityDSHelper.getCodes(activity)[position];
						cityDSName = CityHelper.CityDSHelper.getNames(activity)[position];
						xmppServer = CityHelper.CityDSHelper.getXmppServerUrl(activity)[position];
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	/**
	 * Calls getUserInfo with the phone number. A successful reply with at least one row means the
	 * phone is already registered, so a message is shown and the step stays. Any other parsed
	 * reply, including isSuccessful false or an empty resultSet, moves on through
	 * getPhoneVerifyRefresher. A parse error or a network failure shows the network message.
	 */
	private void verifyPhoneAndReg(final String phone) {
		showProDialog("校验手机号...");
		WFClient wfClient = WFApplication.wfClient;
		WFProcedureInvocationData invocationData = new WFProcedureInvocationData(
				"snds_breeze", "getUserInfo");
		// String.valueOf turns a null argument into the text "null" instead of throwing.
		String[] params = { String.valueOf(phone) };
		invocationData.setParameters(params);
		wfClient.connectAndInvokeProcedure(invocationData,
				new WFResponseListener() {
					@Override
					public void onSuccess(WFResponse response) {
						dismissProDialog();
						try {
							JSONObject resObject = ((WFProcedureInvocationResult) response)
									.getResult();
							if (resObject.getBoolean("isSuccessful")
									&& resObject.has("resultSet")
									&& resObject.getJSONArray("resultSet")
											.length() > 0) {
								SndsApplication
										.displayMsg(activity, "该手机号已经注册。\n请返回登录或者修改手机号。");
							} else {
								handler.post(getPhoneVerifyRefresher());
							}
						} catch (JSONException e) {
							Log.e(LOG_TAG,
									"Parse JSONObject error : " + e.getMessage());
							SndsApplication
									.displayMsg(activity, "校验手机号失败，请检查网络设置。");
						}
					}

					@Override
					public void onFailure(WFFailResponse response) {
						dismissProDialog();
						String resText = response.getErrorMsg();
						Log.v(LOG_TAG, "Failed response text of getUserInfo is : "
								+ resText);
						SndsApplication.displayMsg(activity, "校验手机号失败，请检查网络设置。");
					}
				});
	}

	/**
	 * Sends the entered verification code to getCaptureInfo and reads only the first result row.
	 * Status 0 lets the wizard advance, status 1 reports the code as already used, and any other
	 * status reports it as expired. A reply without rows, or with isSuccessful false, reports the
	 * code as invalid.
	 */
	private void verifyCaptureAndReg(final String phone) {
		WFClient wfClient = WFApplication.wfClient;
		WFProcedureInvocationData invocationData = new WFProcedureInvocationData(
				"snds_breeze", "getCaptureInfo");
		String[] params = { String.valueOf(phone) };
		invocationData.setParameters(params);
		wfClient.connectAndInvokeProcedure(invocationData,
				new WFResponseListener() {
					@Override
					public void onSuccess(WFResponse response) {
						dismissProDialog();
						try {
							JSONObject resObject = ((WFProcedureInvocationResult) response)
									.getResult();
							if (resObject.getBoolean("isSuccessful")
									&& resObject.has("resultSet")
									&& resObject.getJSONArray("resultSet")
											.length() > 0) {
								JSONObject capture = resObject
										.getJSONArray("resultSet").getJSONObject(
												0);
								// For example a row with status 2 fails this test and the status 1
								// test below, so the expired message is shown.
								if (capture.getInt("status") == 0) {
									handler.post(getCaptureVerifyRefresher());
								} else {
									if (capture.getInt("status") == 1) {
										SndsApplication.displayMsg(activity,
												"该验证码已经被使用。");
									} else {
										SndsApplication.displayMsg(activity,
												"该验证码已经过期。");
									}
								}
							} else {
								SndsApplication.displayMsg(activity,
										"无效的验证码。");
							}
						} catch (JSONException e) {
							Log.e(LOG_TAG,
									"Parse JSONObject error : " + e.getMessage());
							SndsApplication
									.displayMsg(activity, "校验验证码失败，请检查网络设置。");
						}
					}

					@Override
					public void onFailure(WFFailResponse response) {
						dismissProDialog();
						String resText = response.getErrorMsg();
						Log.v(LOG_TAG, "Failed response text of getUserInfo is : "
								+ resText);
						SndsApplication.displayMsg(activity, "校验验证码失败，请检查网络设置。");
					}
				});
	}

	/**
	 * Prepares step 1: adds the placeholder entries, sets the branch and office listeners and
	 * requests branches for cityDS. fetchFJ clears fjList and re-adds its own placeholder, so the
	 * list ends up with one placeholder followed by the server rows.
	 */
	private void init1() {
		Map<String, String> fjMap = new HashMap<String, String>();
		fjMap.put("code", "");
		fjMap.put("name", "--请选择--");
		fjList.add(fjMap);
		swsList.add("--请选择--");

		spinnerTaxFj = (Spinner) findViewById(R.id.reg_tax_fj);
		spinnerTaxFj
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Going back to the placeholder clears the branch, office and message and
						// shrinks the office spinner to its placeholder, so no stale office can be
						// submitted.
						if (position == 0) {
							selectedFj = "";
							selectedFjName = "";
							selectedSws = "";
							msg = "";
							swsList.clear();
							swsList.add("--请选择--");
							handler.post(getSwsSpinnerRefresher());
						} else {
							final String newSelectedFj = fjList.get(position)
									.get("code");
							// Selecting the branch that is already chosen does nothing, so the
							// office list is not fetched again and the chosen office is kept.
							if (!newSelectedFj.equals(selectedFj)) {
								selectedFj = newSelectedFj;
								selectedFjName = fjList.get(position).get(
										"name");
								selectedSws = "";
								msg = "";
								fetchSws(newSelectedFj);
								showProDialog("正在载入数据...");
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		spinnerTaxSws = (Spinner) findViewById(R.id.reg_tax_sws);
		spinnerTaxSws
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Position 0 clears the office; any other position stores that office
						// string, and only a change clears msg.
						if (position == 0) {
							selectedSws = "";
							msg = "";
						} else {
							final String newSelectedSws = swsList
									.get(position);
							if (!newSelectedSws.equals(selectedSws)) {
								selectedSws = newSelectedSws;
								msg = "";
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		fetchFJ(cityDS);

		// Shows the office spinner with just its placeholder until a branch is picked.
		handler.post(getSwsSpinnerRefresher());
		// The dialog stays up until the branch fetch callback dismisses it.
		showProDialog("正在载入数据...");

	}

	/**
	 * Prepares step 2 from the office stored in bundle by case 1 and requests its officers.
	 * fetchZgy clears both officer lists and re-adds the placeholder pair, so the lists start from
	 * a single placeholder.
	 */
	private void init2() {
		String sws = bundle.getString("sws");
		zgyNameList.add("--请选择--");
		spinnerTaxZgy = (Spinner) findViewById(R.id.reg_tax_zgy);
		spinnerTaxZgy
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (position == 0) {
							selectedZgy = "";
							selectedZgyName = "";
						} else {
							// Position n takes the username from zgyCodeList and the display name
							// from zgyNameList at the same index.
							selectedZgy = zgyCodeList.get(position);
							selectedZgyName = zgyNameList.get(position);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		fetchZgy(sws);
		showProDialog("正在载入数据...");
	}

	/**
	 * Only looks up the step-3 fields; clickNextOn case 3 reads them, so this must run before that
	 * step's Next.
	 */
	private void init3() {
		etJym = (EditText) findViewById(R.id.reg_verify);
		etPswd = (EditText) findViewById(R.id.reg_password);
		etPswdAgain = (EditText) findViewById(R.id.reg_password_again);
	}

	/**
	 * Fills the summary panel from bundle and starts registration. The phone number and password
	 * are saved as the account, the bundle is tagged with "extop" set to "cTaxpayer", and the
	 * password is removed before the bundle goes to startConnection. The result arrives through
	 * hookExtAccountCreated, which also writes tvTitle looked up here.
	 */
	private void init4() {
		tvTitle = (TextView) findViewById(R.id.reg_s5_title);
		tvS5Gldm = (TextView) findViewById(R.id.reg_s5_gldm);
		tvS5Qyqc = (TextView) findViewById(R.id.reg_s5_qyqc);
		tvS5Name = (TextView) findViewById(R.id.reg_s5_name);
		tvS5Sfzh = (TextView) findViewById(R.id.reg_s5_sfzh);
		tvS5Phone = (TextView) findViewById(R.id.reg_s5_phone);
		tvS5Ssds = (TextView) findViewById(R.id.reg_s5_ssds);
		tvS5Fj = (TextView) findViewById(R.id.reg_s5_fj);
		tvS5Sws = (TextView) findViewById(R.id.reg_s5_sws);
		tvS5Zgy = (TextView) findViewById(R.id.reg_s5_zgy);

		tvS5Gldm.setText(bundle.getString("gldm"));
		tvS5Qyqc.setText(bundle.getString("qyqc"));
		tvS5Name.setText(bundle.getString("name"));
		tvS5Sfzh.setText(bundle.getString("idcode"));
		tvS5Phone.setText(bundle.getString("phone"));
		tvS5Ssds.setText(bundle.getString("citydsname"));
		tvS5Fj.setText(bundle.getString("fjname"));
		tvS5Sws.setText(bundle.getString("sws"));
		tvS5Zgy.setText(bundle.getString("zgyname"));

		final String mobile = bundle.getString("phone");
		final String pswd = bundle.getString("pswd");
		Log.d(LOG_TAG, "Reg with mobile number " + mobile);
		SndsApplication.setAccount(this, mobile, pswd, "");
		bundle.putString("extop", "cTaxpayer");
		// The password stays in the account saved by setAccount but does not travel in the bundle
		// given to startConnection.
		bundle.remove("pswd");

		startConnection(true, bundle);
		showProDialog("正在注册...");
		// Closes the dialog after 20000 ms (20 seconds) if no account callback has closed it
		// earlier.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				dismissProDialog();
			}
		}, 20000);
	}

	/**
	 * Validates the current step and decides whether to advance. Steps 0 and 3 advance only later
	 * from a server callback. Steps 1 and 2 copy their selections into bundle and advance at once,
	 * and step 4 only leaves the wizard after a successful account creation.
	 */
	private void clickNextOn(int position) {
		switch (position) {
		case 0:
			// gldm, qyqc, name and mobile can't be empty
			if (isEmptyValid(etGldm, "管理代码") && isEmptyValid(etQyqc, "企业全称")
					&& isEmptyValid(etName, "姓名")
					&& isEmptyValid(etMobile, "手机号")) {
				// validate gldm, phone and idcode
				final String idcode = etIdCode.getText().toString().trim();
				// Checks run in order and only the first failure is flagged: a 9-character code
				// with an empty ID number and a valid phone passes all three, since an empty ID is
				// allowed.
				if (etGldm.getText().toString().length() != 9) {
					etGldm.setError("非法管理代码");
				} else if (idcode != null && !idcode.isEmpty()
						&& !IdcardUtils.validateCard(etIdCode.getText().toString())) {
					etIdCode.setError("非法身份证号");
				} else if (!PhoneNumberUtils.isPhoneNumberValid(etMobile
						.getText().toString())) {
					etMobile.setError("非法手机号");
				} else {
					// validate phone number, that is existed user or not
					if ("".equals(cityDS)) {
						SndsApplication.displayMsgWithoutLooper(activity, "请选择地市");
					} else {
						verifyPhoneAndReg(etMobile.getText().toString());
					}
				}
			}
			break;
		case 1:
			// Both are required; changing the branch clears the office, so a new office must be
			// picked after each branch change.
			if ("".equals(selectedFj) || "".equals(selectedSws)) {
				SndsApplication.displayMsgWithoutLooper(activity, "请选择所属税务分局和税务所。");
			} else {
				bundle.putString("fj", selectedFj);
				bundle.putString("fjname", selectedFjName);
				bundle.putString("sws", selectedSws);

				activePosition++;
				changeVisible(activePosition);
				init2();
			}
			break;
		case 2:
			// An empty code means the placeholder is selected.
			if ("".equals(selectedZgy)) {
				SndsApplication.displayMsgWithoutLooper(activity, "请选择专管员。");
			} else {
				bundle.putString("zgy", selectedZgy);
				bundle.putString("zgyname", selectedZgyName);

				activePosition++;
				changeVisible(activePosition);
				init3();
			}
			break;
		case 3:
			if (isEmptyValid(etJym, "校验码") && isEmptyValid(etPswd, "密码")
					&& isEmptyValid(etPswdAgain, "密码")) {
				// Both fields already passed the empty check, so this only compares their exact
				// text; a mismatch flags both.
				if (!etPswd.getText().toString()
						.equals(etPswdAgain.getText().toString())) {
					etPswd.setError("两次密码输入不一致");
					etPswdAgain.setError("两次密码输入不一致");
				} else {
					verifyCaptureAndReg(etJym.getText().toString());
				}
			}
			break;
		case 4:
			// Before hookExtAccountCreated reports success, Next on the summary step does nothing.
			if (createAccountSuc) {
				startTargetActivity();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Resets fjList to its placeholder and requests branches for the city code. On a successful
	 * reply the rows are appended after the placeholder. The refresher is posted in finally, so
	 * the spinner is rebuilt even if parsing fails. A network failure sets msg before the
	 * refresher runs, so the error text appears under the spinner.
	 */
	private void fetchFJ(final String cityds) {
		isRefreshing = true;
		Map<String, String> fjMap = new HashMap<String, String>();
		fjMap.put("code", "");
		fjMap.put("name", "--请选择--");
		fjList.clear();
		fjList.add(fjMap);

		WFClient wfClient = WFApplication.wfClient;
		WFProcedureInvocationData invocationData = new WFProcedureInvocationData(
				"snds_breeze", "getFjList");
		String[] params = { String.valueOf(cityds) };
		invocationData.setParameters(params);
		wfClient.connectAndInvokeProcedure(invocationData,
				new WFResponseListener() {
					@Override
					public void onSuccess(WFResponse response) {
						dismissProDialog();
						try {
							JSONObject resObject = ((WFProcedureInvocationResult) response)
									.getResult();
							if (resObject.getBoolean("isSuccessful")) {
								populateFj(resObject);
							}
						} catch (JSONException e) {
							Log.e(LOG_TAG,
									"Parse JSONObject error : " + e.getMessage());
						} finally {
							handler.post(getFjSpinnerRefresher());
							isRefreshing = false;
						}
					}

					@Override
					public void onFailure(WFFailResponse response) {
						dismissProDialog();
						String resText = response.getErrorMsg();
						Log.v(LOG_TAG, "Failed response text of bsznlm is : "
								+ resText);
						msg = "网络访问异常，请检查网络设置。";
						handler.post(getFjSpinnerRefresher());
						isRefreshing = false;
					}

					// Appends one code and name map per row. If a row lacks a field, the loop
					// stops at that row, and the rows before it stay in the list.
					private void populateFj(JSONObject result) {
						try {
							if (result.has("resultSet")) {
								final JSONArray values = result
										.getJSONArray("resultSet");
								for (int i = 0; i < values.length(); i++) {
									final JSONObject item = values
											.getJSONObject(i);
									Map<String, String> fjMap = new HashMap<String, String>();
									fjMap.put("code", item.getString("code"));
									fjMap.put("name", item.getString("name"));
									fjList.add(fjMap);
								}
							}
						} catch (JSONException e) {
							Log.e(LOG_TAG, e.getMessage(), e);
						}
					}
				});
	}

	/**
	 * Same flow as fetchFJ for offices of the given branch: the list is reset to its placeholder,
	 * the "sssws" value of each row is appended, and the refresher is posted whether parsing
	 * succeeds or fails.
	 */
	private void fetchSws(final String fj) {
		isRefreshing = true;
		swsList.clear();
		swsList.add("--请选择--");

		WFClient wfClient = WFApplication.wfClient;
		WFProcedureInvocationData invocationData = new WFProcedureInvocationData(
				"snds_breeze", "getSwsList");
		String[] params = { String.valueOf(fj) };
		invocationData.setParameters(params);
		wfClient.connectAndInvokeProcedure(invocationData,
				new WFResponseListener() {
					@Override
					public void onSuccess(WFResponse response) {
						dismissProDialog();
						try {
							JSONObject resObject = ((WFProcedureInvocationResult) response)
									.getResult();
							if (resObject.getBoolean("isSuccessful")) {
								populateSws(resObject);
							}
						} catch (JSONException e) {
							Log.e(LOG_TAG,
									"Parse JSONObject error : " + e.getMessage());
						} finally {
							handler.post(getSwsSpinnerRefresher());
							isRefreshing = false;
						}
					}

					@Override
					public void onFailure(WFFailResponse response) {
						dismissProDialog();
						String resText = response.getErrorMsg();
						Log.v(LOG_TAG, "Failed response text of bsznlm is : "
								+ resText);
						msg = "网络访问异常，请检查网络设置。";
						handler.post(getSwsSpinnerRefresher());
						isRefreshing = false;
					}

					private void populateSws(JSONObject result) {
						try {
							if (result.has("resultSet")) {
								final JSONArray values = result
										.getJSONArray("resultSet");
								for (int i = 0; i < values.length(); i++) {
									final JSONObject item = values
											.getJSONObject(i);
									swsList.add(item.getString("sssws"));
								}
							}
						} catch (JSONException e) {
							Log.e(LOG_TAG, e.getMessage(), e);
						}
					}
				});
	}

	/**
	 * Same flow as fetchFJ for officers of the given office. Both parallel lists are reset to
	 * their placeholder pair, each row adds its username and name, and the officer refresher is
	 * posted on success, parse failure or network failure.
	 */
	private void fetchZgy(final String sws) {
		isRefreshing = true;
		zgyCodeList.clear();
		zgyNameList.clear();

		zgyCodeList.add("");
		zgyNameList.add("--请选择--");

		WFClient wfClient = WFApplication.wfClient;
		WFProcedureInvocationData invocationData = new WFProcedureInvocationData(
				"snds_breeze", "getZgyList");
		String[] params = { String.valueOf(sws) };
		invocationData.setParameters(params);
		wfClient.connectAndInvokeProcedure(invocationData,
				new WFResponseListener() {
					@Override
					public void onSuccess(WFResponse response) {
						dismissProDialog();
						try {
							JSONObject resObject = ((WFProcedureInvocationResult) response)
									.getResult();
							if (resObject.getBoolean("isSuccessful")) {
								populateZgy(resObject);
							}
						} catch (JSONException e) {
							Log.e(LOG_TAG,
									"Parse JSONObject error : " + e.getMessage());
						} finally {
							handler.post(getZgySpinnerRefresher());
							isRefreshing = false;
						}
					}

					@Override
					public void onFailure(WFFailResponse response) {
						dismissProDialog();
						String resText = response.getErrorMsg();
						Log.v(LOG_TAG, "Failed response text of bsznlm is : "
								+ resText);
						msg = "网络访问异常，请检查网络设置。";
						handler.post(getZgySpinnerRefresher());
						isRefreshing = false;
					}

					private void populateZgy(JSONObject result) {
						try {
							if (result.has("resultSet")) {
								final JSONArray values = result
										.getJSONArray("resultSet");
								for (int i = 0; i < values.length(); i++) {
									final JSONObject item = values
											.getJSONObject(i);
									zgyCodeList.add(item.getString("username"));
									zgyNameList.add(item.getString("name"));
								}
							}
						} catch (JSONException e) {
							Log.e(LOG_TAG, e.getMessage(), e);
						}
					}
				});
	}

	@Override
	protected void setupContenView(Bundle savedInstanceState) {
		// Applies the wizard layout and binds mConnectingText, which setConnectingStatus writes.
		setContentView(R.layout.activity_reg);
		mConnectingText = (TextView) findViewById(R.id.error_view);
	}

	@Override
	protected void setConnectingStatus(boolean isConnecting) {
		// Uses the connection state text when an adapter exists, is not authenticated and has a
		// state string, and the offline text otherwise unless authenticated. The view is hidden at
		// the end either way.
		String lastStatus;
		if (serviceAdapter != null && !serviceAdapter.isAuthenticated()
				&& (lastStatus = serviceAdapter.getConnectionStateString()) != null) {
			mConnectingText.setText(lastStatus);
		} else {
			if (serviceAdapter == null || !serviceAdapter.isAuthenticated()) {
				mConnectingText.setText(R.string.conn_offline);
			}
		}
		mConnectingText.setVisibility(View.GONE);
	}

	@Override
	protected void hookExtAccountCreated(boolean isSuc) {
		// Relies on init4 having run, because tvTitle is only looked up there.
		Log.d(LOG_TAG, "Create account callback: " + isSuc);
		dismissProDialog();
		// The flag decides whether Next on the summary step leaves the wizard.
		createAccountSuc = isSuc;
		if (createAccountSuc) {
			tvTitle.setText("注册办税通成功");
		} else {
			tvTitle.setText("注册办税通失败");
		}
	}

	@Override
	protected void hookExtConnectedStatus(boolean connected) {
		// The service signs in with the new account right after creating it.
		SndsApplication.setAccountVerified(this, connected);
	}

	/**
	 * Returns false and marks the field with the given error when its trimmed text is empty, so
	 * input of spaces only counts as empty.
	 */
	private boolean isEmptyValid(EditText et, String error) {
		boolean ret = true;
		String content = et.getText().toString().trim();
		if (content.isEmpty()) {
			et.setError(error);
			ret = false;
		}
		return ret;
	}

	public void showProDialog(String msg) {
		// One dialog is created lazily and reused, so each later call only changes its message; it
		// is cancelable, so the user can close it while a request is still pending.
		if (commonProgressDialog == null) {
			commonProgressDialog = new ProgressDialog(this);
			commonProgressDialog.setIndeterminate(true);
			commonProgressDialog.setCancelable(true);
		}
		commonProgressDialog.setMessage(msg);
		commonProgressDialog.show();
	}

	@Override
	public void dismissProDialog() {
		if (commonProgressDialog != null) {
			commonProgressDialog.dismiss();
		}
	}

	/**
	 * Hides every panel and then shows only the one at position. Previous is hidden on the first
	 * and last steps, and the Next label changes only on the last step.
	 */
	private void changeVisible(int position) {
		for (int i = 0; i < 5; i++) {
			regSteps[i].setVisibility(View.GONE);
		}
		previousButton.setVisibility(View.VISIBLE);
		nextButton.setVisibility(View.VISIBLE);
		if (position == 0 || position == 4) {
			previousButton.setVisibility(View.INVISIBLE);
		}
		if (position == 4) {
			nextButton.setText("完成");
		}
		regSteps[position].setVisibility(View.VISIBLE);
	}
	
	/**
	 * Opens the activity named by the launching intent's "TARGET_ACTIVITY_NAME_FROM_SE" extra,
	 * passing the same extras on and finishing this one. This happens only when
	 * SndsApplication.listActivities contains that name; otherwise a message is shown and the
	 * wizard stays open.
	 */
	private void startTargetActivity(){
		final Intent srcIntent = getIntent();
		final Bundle srcBundle = srcIntent.getExtras();
		String targetActivity = "";
		if(srcBundle != null){
			targetActivity = srcBundle.getString("TARGET_ACTIVITY_NAME_FROM_SE");
		}
		if(SndsApplication.listActivities.contains(targetActivity)){
			Intent intent = new Intent();
			intent.setClassName(this, targetActivity);
			intent.putExtras(srcBundle);
			startActivity(intent);
			activity.finish();
		}else{
			SndsApplication.displayMsgWithoutLooper(this, "非法调用，返回主页面！");
		}
	}
}
