package com.allelia.sndsxx.xmpp.chat.plugin;

import com.allelia.sndsxx.R;

/**
 * The attachment kinds the chat plugin grid offers, in display order.
 */
public enum PluginItem {
	/**
	 * Declaration order is the grid order, so a new constant adds an entry in that place.
	 */
	image(android.R.drawable.ic_menu_gallery, R.string.plugin_image);

	private final int iconId;
	private final int labelId;

	PluginItem(int iconId, int labelId) {
		this.iconId = iconId;
		this.labelId = labelId;
	}

	public int getIconId() {
		return iconId;
	}

	public int getLabelId() {
		return labelId;
	}
}
