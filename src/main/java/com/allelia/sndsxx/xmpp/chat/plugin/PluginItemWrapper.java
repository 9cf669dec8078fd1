/*
 * Wraps one grid cell view and finds its icon and label children once each, caching them for later
 * binds. populateView takes either resource ids or a drawable and a string.
 */
package com.allelia.sndsxx.xmpp.chat.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allelia.sndsxx.R;

public class PluginItemWrapper {
	private Context context = null;
	private final View gridItemView;

	private ImageView pluginIconView = null;
	private TextView pluginLabelView = null;

	PluginItemWrapper(Context context, View gridItemView) {
		this.context = context;
		this.gridItemView = gridItemView;
	}

	void populateView(int iconResId, int labelResId) {
		getPluginIconView().setImageResource(iconResId);
		getPluginTextView().setText(labelResId);
	}

	void populateView(Drawable icon, String label) {
		getPluginIconView().setImageDrawable(icon);
		getPluginTextView().setText(label);
	}

	ImageView getPluginIconView() {
		// The lookup runs only on first use; after that the cached view is returned.
		if (null == pluginIconView) {
			pluginIconView = (ImageView) gridItemView.findViewById(R.id.plugin_icon);
		}
		return pluginIconView;
	}

	TextView getPluginTextView() {
		if (null == pluginLabelView) {
			pluginLabelView = (TextView) gridItemView.findViewById(R.id.plugin_label);
		}
		return pluginLabelView;
	}
}
