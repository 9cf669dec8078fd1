/*
 * Reuses the image dialog's layout and sets video labels on its create, select and cancel buttons.
 */
package com.allelia.sndsxx.xmpp.chat.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.allelia.sndsxx.R;

public class VideoPluginActionDialog extends Activity {
	/**
	 * These codes differ from 800 and 801 in ImagePluginActionDialog, so they can be told apart in
	 * the same handler.
	 */
	public final static int REQUEST_CODE_CREATE_NEW_VIDEO = 802;
	public final static int REQUEST_CODE_SELECT_ONE_VIDEO = 803;
	Button btnCreateNew;
	Button btnSelectOne;
	Button btnCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_item_action_float);

		btnCreateNew = (Button) this.findViewById(R.id.create_new);
		btnSelectOne = (Button) this.findViewById(R.id.select_one);
		btnCancel = (Button) this.findViewById(R.id.cancel);

		btnCreateNew.setText(R.string.button_label_create_new_video);
		btnSelectOne.setText(R.string.button_label_select_one_video);
		btnCancel.setText(R.string.button_label_cancel);
	}
}
