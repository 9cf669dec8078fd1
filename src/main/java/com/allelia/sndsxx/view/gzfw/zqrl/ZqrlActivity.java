/*
 * Shows a month calendar with the periods loaded by ZqrlData highlighted, and below it the items
 * listed for the tapped day. onCreate builds the Caldroid fragment and a listener. Each tap asks
 * ZqrlData for that day's items and posts a Runnable that recolours the calendar and fills the
 * text view. onResume calls ZqrlData.getInstance, which either starts the server fetch or marks
 * periods already loaded. The selection and the day's items are static fields shared by the
 * listener and the Runnable.
 */
package com.allelia.sndsxx.view.gzfw.zqrl;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.allelia.caldroid.CaldroidFragment;
import com.allelia.caldroid.CaldroidListener;
import com.allelia.sndsxx.R;
import com.allelia.sndsxx.view.CommonActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 *
 * ZqrlActivity
 */
@SuppressLint("SimpleDateFormat")
public class ZqrlActivity extends CommonActivity {

	/**
	 * log TAG
	 */
	private static final String LOG_TAG = ZqrlActivity.class.getName();

	/**
	 * Calendar fragment
	 */
	public CaldroidFragment caldroidFragment;

	/**
	 * private
	 */
	private TextView textView;
	private ZqrlActivity activity;
	private static Date selectedDate;
	private static Date preSelectedDate;
	private static String curYyyyMm;
	private static int curYear;
	private static int curMonth;

	/**
	 * 可申报事宜
	 */
	private static List<ZqrlItem> zqrlDayItem = new ArrayList<ZqrlItem>();

	/**
	 * handler
	 */
	Handler handler = null;

	/**
	 * DateFormat
	 */
	final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",
			Locale.CHINESE);

	/**
	 * Returns a new Runnable on each call. It must run after selectedDate and zqrlDayItem are set,
	 * and it reads preSelectedDate to undo the last highlight before marking the new date red.
	 */
	Runnable getRefreshListViewUI() {
		return new Runnable() {
			@Override
			public void run() {

				/**
				 * 日历日期处理
				 */
				if (preSelectedDate != null) {
					caldroidFragment.setTextColorForDate(R.color.black,
							preSelectedDate);
				}
				caldroidFragment
				.setTextColorForDate(R.color.solid_red, selectedDate);

				caldroidFragment.refreshView();

				preSelectedDate = selectedDate;

				/**
				 * 可申报事宜
				 */
				String desc = "";
				if (zqrlDayItem != null) {
					for (ZqrlItem item : zqrlDayItem) {
						desc = desc + item.sbsz + "\n";
					}
				}

				// The dated header is added only when at least one item exists, so a day without
				// items clears the text view. Two items with sbsz "A" and "B" give the date and
				// "可申报：", then "A" and "B" on separate lines.
				if (!desc.isEmpty()) {
					desc = formatter.format(selectedDate) + "可申报：\n" + desc;
				}

				textView.setText(desc);
			}
		};

	}

	/**
	 * onCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		caldroidFragment = new CaldroidFragment();

		handler = new Handler();

		activity = this;

		setContentView(R.layout.activity_gzfw_zqrl);

		textView = (TextView) findViewById(R.id.zq_desc);

		/**
		 * set action bar title and bar items
		 */
		this.initActionBar(getIntent().getExtras().getString("item_name"));

		// Setup caldroid as embedded fragment
		if (savedInstanceState != null) {
			caldroidFragment
			.restoreStatesFromKey(savedInstanceState, "CALDROID_SAVED_STATE");
		} else {
			Bundle args = new Bundle();
			Calendar cal = Calendar.getInstance();
			// Calendar.MONTH counts from 0 while the fragment's "month" argument counts from 1,
			// which onChangeMonth undoes by subtracting 1.
			args.putInt("month", cal.get(Calendar.MONTH) + 1);
			args.putInt("year", cal.get(Calendar.YEAR));
			args.putBoolean("enableSwipe", true);
			args.putBoolean("sixWeeksInCalendar", true);

			caldroidFragment.setArguments(args);
		}

		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.replace(R.id.zq_calendar, caldroidFragment);
		t.commit();

		// Setup listener
		final CaldroidListener listener = new CaldroidListener() {

			@Override
			public void onSelectDate(Date date, View view) {

				selectedDate = date;

				// If zqrl is still null, this lookup also starts another fetch.
				zqrlDayItem = ZqrlData.getInstance(activity).getZqrlByDay(date);
				if(zqrlDayItem != null) {
					handler.post(getRefreshListViewUI());
				}
			}

			@Override
			public void onChangeMonth(int month, int year) {
				curYear = year;
				// Example: month 3 from the fragment becomes index 2. Formatting the first of that
				// month and keeping the first seven characters of "yyyy-MM-dd" leaves the
				// "yyyy-MM" form that ZqrlData uses as month keys.
				curMonth = month - 1;
				Calendar cal = Calendar.getInstance();
				cal.set(year, month - 1, 1);
				Date date = cal.getTime();
				curYyyyMm = formatter.format(date).substring(0, 7);
				Log.i(LOG_TAG, "Month changed:" + curYyyyMm);
			}

			@Override
			public void onLongClickDate(Date date, View view) {
			}

			@Override
			public void onCaldroidViewCreated() {
			}

		};

		// Setup Caldroid
		caldroidFragment.setCaldroidListener(listener);
	}

	/**
	 * onResume
	 */
	@Override
	public void onResume() {
		super.onResume();

		// getInstance also records this activity, so ZqrlData's callbacks and period marking act
		// on this activity's calendar fragment.
		ZqrlData.getInstance(this);
	}

	/**
	 * onDestroy
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (caldroidFragment != null) {
			caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
		}
	}

}
