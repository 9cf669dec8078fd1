/*
 * Loads the calendar data from a server procedure, parses it into per-month item lists and
 * per-month day ranges, and answers per-day queries from those maps. getInstance stores the
 * calling activity in a static field, which fetchData and the callbacks use for the progress
 * dialog and for marking ranges on its calendar fragment. onSuccess fills zqrlMonth and
 * zqrlMonthPeriod, and getZqrlByDay filters zqrlMonth by day and caches the result in zqrlDay. All
 * of this data is held in static fields, so it outlives the activity that triggered the fetch.
 */
package com.allelia.sndsxx.view.gzfw.zqrl;

import android.util.Log;

import com.allelia.common.WFApplication;
import com.allelia.wfclient.api.WFClient;
import com.allelia.wfclient.api.WFFailResponse;
import com.allelia.wfclient.api.WFProcedureInvocationData;
import com.allelia.wfclient.api.WFProcedureInvocationResult;
import com.allelia.wfclient.api.WFResponse;
import com.allelia.wfclient.api.WFResponseListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ZqrlData
 */
public class ZqrlData implements WFResponseListener {

	/**
	 * log TAG
	 */
	private static final String LOG_TAG = ZqrlData.class.getName();

	/**
	 * Raw server result. It stays null until a reply with isSuccessful true arrives, and while it
	 * is null each new instance or day lookup starts a fetch.
	 */
	public static JSONObject zqrl;

	/**
	 * private
	 */
	private static ZqrlData instance = null;
	private static ZqrlActivity activity;
	/**
	 * Keyed by the "zqyf" string, which must be "yyyy-MM" to match the lookup in getZqrlByDay.
	 */
	public static HashMap<String, List<ZqrlItem>> zqrlMonth = new HashMap<String, List<ZqrlItem>>();
	/**
	 * One ZqrlMonthPeriod per zqyf key, spanning the smallest start day and the largest end day
	 * among that month's items.
	 */
	public static HashMap<String, ZqrlItem.ZqrlMonthPeriod> zqrlMonthPeriod = new HashMap<String, ZqrlItem.ZqrlMonthPeriod>();
	public static HashMap<String, List<ZqrlItem>> zqrlDay = new HashMap<String, List<ZqrlItem>>();

	/**
	 * DateFormat
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);

	/**
	 * Constructor
	 */
	private ZqrlData(ZqrlActivity context) {
		if (zqrl == null) {
			fetchData();
		}
	}

	/**
	 * getInstance
	 *
	 * @param context
	 */
	public static ZqrlData getInstance(ZqrlActivity context) {
		// This must be set before the constructor runs, because fetchData uses activity for the
		// progress dialog.
		activity = context;
		if (instance == null || zqrl == null) {
			instance = new ZqrlData(context);
		} else {
			// When data is already loaded, no new reply will mark the calendar, so each stored
			// period is added to this activity's fragment here.
			Set<String> keys = zqrlMonthPeriod.keySet();
			Iterator<String> i = keys.iterator();
			while (i.hasNext()) {
				ZqrlItem.ZqrlMonthPeriod period = zqrlMonthPeriod
						.get(i.next());
				activity.caldroidFragment.addSelectedDates(period.fromDate,
						period.toDate);
			}
			context.caldroidFragment.refreshView();
		}
		return instance;
	}

	/**
	 * Items whose declaration period contains the given day
	 */
	public List<ZqrlItem> getZqrlByDay(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",
				Locale.CHINESE);
		String stringDate = formatter.format(date);

		if (zqrl == null) {
			fetchData();
		}

		// An empty cached list is recomputed, so a day looked up before the data arrived is filled
		// in on a later lookup.
		if (!zqrlDay.containsKey(stringDate)
				|| zqrlDay.get(stringDate).size() == 0) {

			List<ZqrlItem> zqrlDayList = new ArrayList<ZqrlItem>();

			String yyyyMM = stringDate.substring(0, 7);
			List<ZqrlItem> zqrlCurMonth = zqrlMonth.get(yyyyMM);

			if (zqrlCurMonth != null) {
				int curDate = date.getDate();

				for (ZqrlItem item : zqrlCurMonth) {
					// Only the sbq_q to sbq_z range is tested, and both ends are inclusive. An
					// item with sbq_q 10 and sbq_z 15 is listed on days 10 to 15 but not on day
					// 16.
					if (curDate >= item.sbq_q && curDate <= item.sbq_z) {
						zqrlDayList.add(item);
					}
				}
			}

			zqrlDay.put(stringDate, zqrlDayList);
		}

		return zqrlDay.get(stringDate);
	}

	/**
	 * fetch data from server
	 */
	private void fetchData() {
		activity.showProDialog();
		WFClient wfClient = WFApplication.wfClient;
		// Calls the "getZqrl" procedure with an empty parameter array. This object receives the
		// reply through onSuccess or onFailure.
		WFProcedureInvocationData invocationData = new WFProcedureInvocationData(
				"snds_breeze", "getZqrl");
		String[] params = {};
		invocationData.setParameters(params);
		wfClient.connectAndInvokeProcedure(invocationData, this);
	}

	@Override
	public void onSuccess(WFResponse response) {
		try {
			JSONObject resObject = ((WFProcedureInvocationResult) response).getResult();
			boolean isSuccessful = resObject.getBoolean("isSuccessful");
			if (isSuccessful) {
				// zqrl is set before parsing, so a JSON error in the month list still counts as
				// loaded. Months parsed before the error stay in the maps.
				zqrl = resObject;
				try {
					JSONArray months = zqrl.getJSONArray("zqrl");
					for (int i = 0; i < months.length(); i++) {
						JSONObject month = months.getJSONObject(i);
						if (month.has("zqyf")) {
							String zqyf = month.getString("zqyf");
							List<ZqrlItem> zqrlPerMonth = new ArrayList<ZqrlItem>();

							ZqrlItem.ZqrlMonthPeriod period = new ZqrlItem().new ZqrlMonthPeriod();
							// Starts inverted, 31 and 1, so the first item's days always replace
							// both bounds.
							period.from = 31;
							period.to = 1;

							if (month.has("items")) {
								JSONArray items = month.getJSONArray("items");
								for (int j = 0; j < items.length(); j++) {

									JSONObject item = items.getJSONObject(j);

									// Each missing day field defaults to 1.
									int sbq_q = 1;
									if (item.has("sbq_q")) {
										sbq_q = item.getInt("sbq_q");
									}
									if (sbq_q < period.from) {
										period.from = sbq_q;
									}

									int sbq_z = 1;
									if (item.has("sbq_z")) {
										sbq_z = item.getInt("sbq_z");
									}
									if (sbq_z > period.to) {
										period.to = sbq_z;
									}

									int rkq_q = 1;
									if (item.has("rkq_q")) {
										rkq_q = item.getInt("rkq_q");
									}
									if (rkq_q < period.from) {
										period.from = rkq_q;
									}

									int rkq_z = 1;
									if (item.has("rkq_z")) {
										rkq_z = item.getInt("rkq_z");
									}
									if (rkq_z > period.to) {
										period.to = rkq_z;
									}

									String rkq = "";
									if (item.has("rkq")) {
										rkq = item.getString("rkq");
									}

									String sbsz = "";
									if (item.has("sbsz")) {
										sbsz = item.getString("sbsz");
									}

									String sbbz = "";
									if (item.has("sbbz")) {
										sbbz = item.getString("sbbz");
									}

									ZqrlItem itemObject = new ZqrlItem(sbq_q,
											sbq_z, rkq_q, rkq_z, rkq, sbsz,
											sbbz);

									zqrlPerMonth.add(itemObject);
								}
							}

							// Example: when period.from is 10, nine days are added to the first of
							// the month, so fromDate is the 10th. toDate is built the same way
							// from period.to.
							Date zqyfDate = strToDate(zqyf + "-" + "01",
									"yyyy-MM-dd");
							Calendar cal = Calendar.getInstance();
							cal.setTime(zqyfDate);
							cal.add(Calendar.DAY_OF_MONTH, period.from - 1);
							period.fromDate = cal.getTime();

							cal.setTime(zqyfDate);
							cal.add(Calendar.DAY_OF_MONTH, period.to - 1);
							period.toDate = cal.getTime();

							zqrlMonth.put(zqyf, zqrlPerMonth);

							zqrlMonthPeriod.put(zqyf, period);

							activity.caldroidFragment.addSelectedDates(
									period.fromDate, period.toDate);
						}
					}
				} catch (JSONException e) {
					Log.e(LOG_TAG, "征期日历格式错误。", e);
				}
			}
		} catch (JSONException e) {
			Log.e(LOG_TAG, "Parse JSONObject error : " + e.getMessage());
		}

		// Runs after a parsed reply, an unsuccessful reply or a caught JSON error alike, closing
		// the dialog opened in fetchData.
		activity.caldroidFragment.refreshView();
		activity.dismissProDialog();
	}

	@Override
	public void onFailure(WFFailResponse response) {
		// zqrl stays null, so the next getInstance or getZqrlByDay call fetches again.
		activity.dismissProDialog();

		String resText = response.getErrorMsg();
		Log.v(LOG_TAG, "Failed response text of sc_zqrl is : " + resText);
	}

	/**
	 * Returns null when str does not match pattern. The parse error is only printed.
	 */
	public static Date strToDate(String str, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINESE);
		Date date = null;
		try {
			date = format.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

}
