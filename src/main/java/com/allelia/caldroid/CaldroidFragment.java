/*
 * Shows one month as a grid of day cells under a header with buttons for the previous and next
 * month. The cell colours come from two things: the stored date ranges, which shade cells, and the
 * per-day text colours. The month and year are read in onCreateView, and both moveMonth and
 * refreshView go through fillCells to rebuild the rows. Clicks and month changes go to the
 * CaldroidListener when one is set. The cells cover whole weeks, Sunday first, so days of the
 * neighbouring months fill the first and last rows.
 */
package com.allelia.caldroid;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A month calendar: a grid of day cells under a header with the previous and next month buttons.
 * Selected date ranges are shaded and dates can be given their own text colour. Arguments: month
 * (1-based), year, enableSwipe, sixWeeksInCalendar.
 */
public class CaldroidFragment extends Fragment {
	/**
	 * Header labels in Sunday-first order, the same order fillCells uses when it backs the grid up
	 * to a Sunday.
	 */
	private static final String[] WEEKDAYS = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int SELECTED_BACKGROUND = 0xFF90CAF9;

	private int month;
	private int year;
	private boolean enableSwipe = true;
	private boolean sixWeeksInCalendar = true;
	private CaldroidListener caldroidListener;
	/**
	 * Each entry is a {from, to} pair set to the start of the day. Entries are only ever added, so
	 * an earlier range stays shaded.
	 */
	private final List<Date[]> selectedRanges = new ArrayList<Date[]>();
	/**
	 * Keyed by the day as yyyy-MM-dd, so any time within a day picks the same cell. The value is a
	 * colour resource id that fillCells resolves. A second call for the same day replaces the
	 * first.
	 */
	private final Map<String, Integer> textColorForDate = new HashMap<String, Integer>();
	private final SimpleDateFormat dayKey = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Tied to the main looper, so runnables posted from any thread run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private TextView monthTitle;
	private LinearLayout weeks;

	public void setCaldroidListener(CaldroidListener listener) {
		caldroidListener = listener;
	}

	public void setTextColorForDate(int colorRes, Date date) {
		textColorForDate.put(dayKey.format(date), colorRes);
	}

	/**
	 * Selects every day from fromDate to toDate, both included; earlier ranges stay selected.
	 */
	public void addSelectedDates(Date fromDate, Date toDate) {
		// Both ends go to midnight because cell dates are midnight too. From 15:30 on a day
		// becomes 00:00, which still covers that day's cell. If from is later than to, the range
		// matches no cell.
		selectedRanges.add(new Date[] { startOfDay(fromDate), startOfDay(toDate) });
	}

	/**
	 * Saves only the month, the year and the two flags. The ranges, colours and listener are not
	 * stored in the bundle.
	 */
	public void saveStatesToKey(Bundle outState, String key) {
		Bundle state = new Bundle();
		state.putInt("month", month);
		state.putInt("year", year);
		state.putBoolean("enableSwipe", enableSwipe);
		state.putBoolean("sixWeeksInCalendar", sixWeeksInCalendar);
		outState.putBundle(key, state);
	}

	public void restoreStatesFromKey(Bundle savedInstanceState, String key) {
		if (savedInstanceState != null && savedInstanceState.containsKey(key)) {
			// The saved bundle becomes the arguments, which onCreateView reads. Restoring only
			// changes what is shown if it happens before the view is created.
			setArguments(savedInstanceState.getBundle(key));
		}
	}

	/**
	 * Redraws the cells with the current selection and colours; callable from any thread.
	 */
	public void refreshView() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// weeks is null until onCreateView runs, so a refresh posted earlier draws
				// nothing.
				if (weeks != null) {
					fillCells();
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Calendar now = Calendar.getInstance();
		Bundle args = getArguments();
		// Arguments use 1-based months, while Calendar.MONTH is 0-based, hence the +1 on the
		// default.
		month = args == null ? now.get(Calendar.MONTH) + 1 : args.getInt("month", now.get(Calendar.MONTH) + 1);
		year = args == null ? now.get(Calendar.YEAR) : args.getInt("year", now.get(Calendar.YEAR));
		if (args != null) {
			enableSwipe = args.getBoolean("enableSwipe", true);
			sixWeeksInCalendar = args.getBoolean("sixWeeksInCalendar", true);
		}

		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);

		LinearLayout header = new LinearLayout(getActivity());
		Button prev = new Button(getActivity());
		prev.setText("<");
		prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveMonth(-1);
			}
		});
		Button next = new Button(getActivity());
		next.setText(">");
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveMonth(1);
			}
		});
		monthTitle = new TextView(getActivity());
		monthTitle.setGravity(Gravity.CENTER);
		header.addView(prev);
		// Width 0 with weight 1 lets the title take all the space left between the two buttons.
		header.addView(monthTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		header.addView(next);
		root.addView(header);

		root.addView(row(WEEKDAYS));
		weeks = new LinearLayout(getActivity());
		weeks.setOrientation(LinearLayout.VERTICAL);
		root.addView(weeks);
		fillCells();
		// A listener set before the view exists gets onCaldroidViewCreated first, then
		// onChangeMonth for the month being shown.
		if (caldroidListener != null) {
			caldroidListener.onCaldroidViewCreated();
			caldroidListener.onChangeMonth(month, year);
		}
		return root;
	}

	private void moveMonth(int delta) {
		Calendar cal = Calendar.getInstance();
		// Anchoring on day 1 keeps the add from clamping a long month. Calendar also rolls the
		// year: month 12 with delta 1 gives month 1 of year + 1.
		cal.set(year, month - 1, 1);
		cal.add(Calendar.MONTH, delta);
		month = cal.get(Calendar.MONTH) + 1;
		year = cal.get(Calendar.YEAR);
		fillCells();
		if (caldroidListener != null) {
			caldroidListener.onChangeMonth(month, year);
		}
	}

	/**
	 * Every cell has weight 1, so the seven cells share the width equally. row(new String[7])
	 * gives seven blank cells that fillCells labels.
	 */
	private LinearLayout row(String[] labels) {
		LinearLayout row = new LinearLayout(getActivity());
		for (String label : labels) {
			TextView cell = new TextView(getActivity());
			cell.setText(label);
			cell.setGravity(Gravity.CENTER);
			cell.setPadding(0, 12, 0, 12);
			row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		return row;
	}

	private void fillCells() {
		monthTitle.setText(year + "年" + month + "月");
		weeks.removeAllViews();
		Calendar cal = Calendar.getInstance();
		// clear() zeroes the time fields, so each cell date is midnight and matches both the day
		// keys and the range bounds.
		cal.clear();
		cal.set(year, month - 1, 1);
		// Backs up to the Sunday on or before day 1. If the 1st is a Wednesday, DAY_OF_WEEK is 4,
		// minus SUNDAY (1) is 3 days back.
		cal.add(Calendar.DAY_OF_MONTH, -(cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
		for (int w = 0; w < 6; w++) {
			// Row 0 can start in the previous month, hence the w > 0 check. Without
			// sixWeeksInCalendar, the grid stops at the first later row that starts outside the
			// month.
			if (!sixWeeksInCalendar && w > 0 && cal.get(Calendar.MONTH) + 1 != month) {
				break;
			}
			LinearLayout row = row(new String[7]);
			for (int d = 0; d < 7; d++) {
				TextView cell = (TextView) row.getChildAt(d);
				final Date date = cal.getTime();
				cell.setTag(date);
				cell.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
				boolean inMonth = cal.get(Calendar.MONTH) + 1 == month;
				Integer colorRes = textColorForDate.get(dayKey.format(date));
				// A per-day colour wins. Otherwise days of the shown month are black and days of
				// the neighbouring months light grey.
				cell.setTextColor(colorRes != null ? getResources().getColor(colorRes) : inMonth ? Color.BLACK : Color.LTGRAY);
				cell.setBackgroundColor(isSelected(date) ? SELECTED_BACKGROUND : Color.WHITE);
				cell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (caldroidListener != null) {
							caldroidListener.onSelectDate(date, v);
						}
					}
				});
				cell.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (caldroidListener != null) {
							caldroidListener.onLongClickDate(date, v);
						}
						// Returning true consumes the long press, so no click follows it.
						return true;
					}
				});
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}
			weeks.addView(row);
		}
	}

	private boolean isSelected(Date date) {
		for (Date[] range : selectedRanges) {
			// Both bounds are inclusive, so a cell equal to from or to counts as selected.
			if (!date.before(range[0]) && !date.after(range[1])) {
				return true;
			}
		}
		return false;
	}

	private static Date startOfDay(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}
}
