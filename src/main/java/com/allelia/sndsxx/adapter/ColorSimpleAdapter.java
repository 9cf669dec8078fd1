package com.allelia.sndsxx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.allelia.sndsxx.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * SimpleAdapter whose rows alternate between the two row backgrounds, as QZFindAdapter does.
 * It keeps its own copy of the rows: the list screens add a reply's rows on the WF thread and
 * only then post a new adapter, so the rows on screen change only when that adapter is set.
 */
public class ColorSimpleAdapter extends SimpleAdapter {

	public ColorSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		// The rows are copied here. Later changes to the caller's list never show in this adapter;
		// set a new one instead.
		super(context, new ArrayList<Map<String, ?>>(data), resource, from, to);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Set on every call because convertView may come from another position. Even positions get
		// item_first_select.
		view.setBackgroundResource(position % 2 == 0 ? R.drawable.item_first_select : R.drawable.item_second_select);
		return view;
	}
}
