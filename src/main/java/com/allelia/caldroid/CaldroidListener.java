package com.allelia.caldroid;

import android.view.View;

import java.util.Date;

/**
 * What a CaldroidFragment reports to its host.
 */
public abstract class CaldroidListener {

	public abstract void onSelectDate(Date date, View view);

	/**
	 * Optional hooks, empty by default; only onSelectDate must be written.
	 */
	public void onLongClickDate(Date date, View view) {
	}

	/**
	 * month is 1-based.
	 */
	public void onChangeMonth(int month, int year) {
	}

	/**
	 * Called on every onCreateView, just before the first onChangeMonth of that view.
	 */
	public void onCaldroidViewCreated() {
	}
}
