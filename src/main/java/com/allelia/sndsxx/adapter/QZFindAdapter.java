/*
 * Shows a string array in a ListView with one row per string. Rows alternate between two
 * background drawables by position.
 */
package com.allelia.sndsxx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.allelia.sndsxx.R;

/**
 * 
 *         企征查找的ListView适配器
 * 
 */
public class QZFindAdapter extends ArrayAdapter<String>
{

	/**
	 * Row layout for every item; getView puts each string into this layout's TextView.
	 */
	private static final int resourceID = R.layout.item_qzfind;
	private LayoutInflater layoutIN;
	private Context context;

	public QZFindAdapter(Context context, String[] textViewResourceId)
	{
		// The string array passed as textViewResourceId becomes the adapter's item list. The
		// layout id always comes from resourceID.
		super(context, resourceID, textViewResourceId);
		layoutIN = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A fresh row is inflated on every call and convertView is not reused. The root view of
		// item_qzfind must itself be a TextView, because the next line casts it to one.
		convertView = layoutIN.inflate(resourceID, parent, false);
		((TextView) convertView).setText(getItem(position));
		// Even positions such as 0, 2 and 4 get item_first_select. Odd positions such as 1, 3 and
		// 5 get item_second_select.
		if (position % 2 == 0)
		{ // 奇偶行的背景色区分
			convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.item_first_select));
		} else
		{
			convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.item_second_select));
		}
		return convertView;
	}
}
