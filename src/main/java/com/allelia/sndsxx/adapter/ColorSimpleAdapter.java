package com.allelia.sndsxx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.allelia.sndsxx.R;

import java.util.List;
import java.util.Map;

/**
 * SimpleAdapter whose rows alternate between the two row backgrounds, as QZFindAdapter does.
 */
public class ColorSimpleAdapter extends SimpleAdapter {

	public ColorSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		view.setBackgroundResource(position % 2 == 0 ? R.drawable.item_first_select : R.drawable.item_second_select);
		return view;
	}
}
