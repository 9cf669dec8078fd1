/*
 * Fills five-column rows from a list of string maps, one map per row, for the nested list inside
 * each ZGJDAdapter block. Rows are recycled through a ViewHolder kept in the view's tag. Each call
 * rewrites all five cells from the map at that position, so a recycled row never keeps old text.
 */
package com.allelia.sndsxx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.allelia.sndsxx.R;

import java.util.List;
import java.util.Map;

/**
 * 
 *         主管进度内容的ListView适配器
 * 
 */
public class ZGJDContentAdapter extends ArrayAdapter<Map<String, String>>
{

	private static final int resourceID = R.layout.item_list_wdxx_c5;
	private LayoutInflater layoutIn;

	public ZGJDContentAdapter(Context context, List<Map<String, String>> data)
	{
		super(context, resourceID, data);
		layoutIn = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder vh = null;
		// New rows look up the five TextViews of item_list_wdxx_c5 once. Recycled rows reuse them
		// from the tag.
		if (convertView == null)
		{
			vh = new ViewHolder();
			convertView = layoutIn.inflate(resourceID, null);
			vh.value1 = (TextView) convertView.findViewById(R.id.wdxx_c1);
			vh.value2 = (TextView) convertView.findViewById(R.id.wdxx_c2);
			vh.value3 = (TextView) convertView.findViewById(R.id.wdxx_c3);
			vh.value4 = (TextView) convertView.findViewById(R.id.wdxx_c4);
			vh.value5 = (TextView) convertView.findViewById(R.id.wdxx_c5);
			convertView.setTag(vh);
		} else
		{
			vh = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = getItem(position);
		// The keys c1 to c5 feed columns one to five. For example, the map {c1=A, c5=E} shows A in
		// the first cell and E in the last.
		vh.value1.setText(map.get("c1"));
		vh.value2.setText(map.get("c2"));
		vh.value3.setText(map.get("c3"));
		vh.value4.setText(map.get("c4"));
		vh.value5.setText(map.get("c5"));
		return convertView;
	}

	private class ViewHolder
	{
		TextView value1;
		TextView value2;
		TextView value3;
		TextView value4;
		TextView value5;
	}

}
