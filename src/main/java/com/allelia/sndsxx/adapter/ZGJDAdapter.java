/*
 * Renders each ZGJDBean as a block with a coloured title, a five-cell header bar and a nested
 * NoScrollListView filled by a new ZGJDContentAdapter. getView reuses rows through a ViewHolder
 * kept in the view's tag. It then sets the colour, title, headers and content adapter for the bean
 * at that position. Even positions use blue and odd positions use yellow, for both the title text
 * and the header background.
 */
package com.allelia.sndsxx.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allelia.sndsxx.R;
import com.allelia.sndsxx.bean.ZGJDBean;
import com.allelia.sndsxx.view.NoScrollListView;

import java.util.List;

/**
 * 
 *         主管进度的适配器
 * 
 */
public class ZGJDAdapter extends BaseAdapter
{

	private Context context;
	/**
	 * A public list that getCount and getView read directly on every call. A null entry fails as
	 * soon as getView reads its title.
	 */
	public List<ZGJDBean> data;

	private LayoutInflater layoutIn;
	/**
	 * Both colour ints are parsed once in the constructor and shared by every row, so getView
	 * never reparses the hex strings.
	 */
	private int titleBlue;
	private int titleYellow;

	public ZGJDAdapter(Context context, List<ZGJDBean> data)
	{
		this.data = data;

		layoutIn = LayoutInflater.from(context);
		titleBlue = Color.parseColor("#009dff");
		titleYellow = Color.parseColor("#ff7800");
		this.context = context;
	}

	@Override
	public int getCount()
	{
		return data.size();
	}

	@Override
	public Object getItem(int position)
	{
		return data.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder vh = null;
		// Only a newly inflated row looks up its child views. Recycled rows get them back from the
		// tag, so every field below must be rewritten for each position or the row shows stale
		// data.
		if (convertView == null)
		{
			vh = new ViewHolder();
			convertView = layoutIn.inflate(R.layout.item_zgjd, null);
			vh.txtTitle = (TextView) convertView.findViewById(R.id.zgjdItem_title);
			vh.headerLayout = (LinearLayout) convertView.findViewById(R.id.zgjdItem_headerLayout);
			vh.header1 = (TextView) convertView.findViewById(R.id.zgjdItem_header1);
			vh.header2 = (TextView) convertView.findViewById(R.id.zgjdItem_header2);
			vh.header3 = (TextView) convertView.findViewById(R.id.zgjdItem_header3);
			vh.header4 = (TextView) convertView.findViewById(R.id.zgjdItem_header4);
			vh.header5 = (TextView) convertView.findViewById(R.id.zgjdItem_header5);
			vh.listview = (NoScrollListView) convertView.findViewById(R.id.zgjdItem_lv);
			convertView.setTag(vh);
		} else
		{
			vh = (ViewHolder) convertView.getTag();
		}
		ZGJDBean zgjd = data.get(position);
		// The title and the header bar always take the same colour. Position 0 gets blue, 1 gets
		// yellow and 2 gets blue again.
		if (position % 2 == 0)
		{
			vh.txtTitle.setTextColor(titleBlue);
			vh.headerLayout.setBackgroundColor(titleBlue);
		} else
		{
			vh.txtTitle.setTextColor(titleYellow);
			vh.headerLayout.setBackgroundColor(titleYellow);
		}
		vh.txtTitle.setText(zgjd.title);

		// 更新界面上的头
		vh.header1.setText(zgjd.headerList.get(0));
		// Like header1 above, the headers come from the first five entries of headerList, in
		// order. A shorter list throws IndexOutOfBoundsException at the first missing index.
		vh.header2.setText(zgjd.headerList.get(1));
		vh.header3.setText(zgjd.headerList.get(2));
		vh.header4.setText(zgjd.headerList.get(3));
		vh.header5.setText(zgjd.headerList.get(4));

		// 内容的显示
		vh.listview.setAdapter(new ZGJDContentAdapter(context, zgjd.contentList));

		return convertView;
	}

	/**
	 * Caches the eight child views of item_zgjd so that recycled rows skip findViewById.
	 */
	private class ViewHolder
	{
		TextView txtTitle;
		LinearLayout headerLayout;
		TextView header1;
		TextView header2;
		TextView header3;
		TextView header4;
		TextView header5;
		NoScrollListView listview;
	}
}
