/*
 * Spinner adapter over a fixed string array. It inflates one layout for the closed spinner and
 * another for drop-down rows, and puts the string at each position into a TextView. Each view
 * keeps its TextView in its tag, so a recycled view is refilled without another lookup.
 */
package com.allelia.sndsxx.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.allelia.sndsxx.R;

public class SimpleSpinnerAdapter extends ArrayAdapter<String> {

	LayoutInflater inflater;
	String[] items;
	private static final int resourceID = R.layout.item_spinner;

	Context context;

	public SimpleSpinnerAdapter(Context ctx, String[] objects) {
		// Passing the same array to super makes the adapter's count equal its length, which keeps
		// items[position] in range.
		super(ctx, resourceID, objects);
		inflater = LayoutInflater.from(ctx);
		this.items = objects;
		this.context = ctx;
	}

	// 下拉的列表项
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView txt;
		if (convertView == null) {
			// A recycled convertView is taken to be one of these rows, with its TextView stored in
			// the tag.
			convertView = inflater.inflate(R.layout.item_spinner_down, null);
			txt = (TextView) convertView.findViewById(R.id.spinner_item_title);
			convertView.setTag(txt);
		} else {
			txt = (TextView) convertView.getTag();
		}
		txt.setText(items[position]);
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView txt;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_spinner, null);
			txt = (TextView) convertView.findViewById(R.id.spinner_item_title);
			convertView.setTag(txt);
		} else {
			txt = (TextView) convertView.getTag();
		}
		txt.setText(items[position]);
		return convertView;
	}
}
