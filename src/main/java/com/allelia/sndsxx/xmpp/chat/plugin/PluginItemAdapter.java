/*
 * Fills a grid with one cell per PluginItem constant, in the enum's declaration order. It reuses
 * cell views through a PluginItemWrapper kept in each view's tag. A click on the image item starts
 * ImagePluginActionDialog with the chat's Jabber ID. Its result comes back to the host activity
 * under request code 900.
 */
package com.allelia.sndsxx.xmpp.chat.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.allelia.sndsxx.R;
import com.allelia.sndsxx.xmpp.util.LogUtil;

public class PluginItemAdapter extends BaseAdapter {
	private static final String LOG_TAG = PluginItemAdapter.class.getName();
	Activity activity;
	String mFromJabberID;

	public PluginItemAdapter(Activity activity, String fromJabberID) {
		this.activity = activity;
		mFromJabberID = fromJabberID;
	}

	@Override
	public int getCount() {
		return PluginItem.values().length;
	}

	@Override
	public Object getItem(int position) {
		// The position indexes straight into the enum values, so the enum order is the grid order.
		return PluginItem.values()[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = convertView;

		PluginItemWrapper wrapper;
		// A new cell is inflated only when no recycled view is offered; a recycled view already
		// carries its wrapper in the tag.
		if (itemView == null) {
			itemView = activity.getLayoutInflater().inflate(R.layout.plugin_item, null);
			wrapper = new PluginItemWrapper(activity, itemView);
			itemView.setTag(wrapper);
		} else {
			wrapper = (PluginItemWrapper) itemView.getTag();
		}

		int iconResId = ((PluginItem) getItem(position)).getIconId();
		int labelResId = ((PluginItem) getItem(position)).getLabelId();
		wrapper.populateView(iconResId, labelResId);

		// The listener is replaced on each bind because a recycled view may now show a different
		// item.
		View.OnClickListener listener = getOnClickListener(((PluginItem) getItem(position)));
		itemView.setOnClickListener(listener);

		return itemView;
	}

	View.OnClickListener getOnClickListener(final PluginItem pi) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the image item starts anything; clicks on any other item do nothing.
				if (PluginItem.image == pi) {
					LogUtil.d(LOG_TAG, "image");

					Intent intent = new Intent();
					intent.setClass(activity, ImagePluginActionDialog.class);
					Bundle bundle = new Bundle();
					bundle.putString("CHAT_FROM_JABBERID", mFromJabberID);
					intent.putExtras(bundle);
					// The dialog's image and thumbnail paths reach the host activity's
					// onActivityResult under request code 900.
					activity.startActivityForResult(intent, 900);
				}
			}

		};
	}
}
