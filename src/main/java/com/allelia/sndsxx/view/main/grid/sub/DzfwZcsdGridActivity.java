/*
 * Shows the dzfw zcsd items in three columns. A tap opens the activity whose class name is at that
 * position in the zcsd activity array, carrying the item description and matching channel id but
 * no procedure name.
 */
package com.allelia.sndsxx.view.main.grid.sub;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.allelia.sndsxx.R;

public class DzfwZcsdGridActivity extends ConfigurableGridActivity {
	private static final String LOG_TAG = DzfwZcsdGridActivity.class.getSimpleName();

	@Override
	protected void getItems() {
		initItems(R.array.grid_dzfw_img_zcsd_default, R.array.grid_dzfw_text_zcsd, R.array.grid_dzfw_desc_zcsd,
				R.array.grid_dzfw_color_zcsd);
		gridView.setNumColumns(3);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Both arrays are read by grid position and must have at least as many entries as the zcsd
		// text array.
		String[] channel_ids = this.getResources().getStringArray(R.array.grid_dzfw_channel_id_zcsd);
		String[] activityNames = this.getResources().getStringArray(R.array.grid_dzfw_activity_zcsd);
		
		Bundle bundle = new Bundle();
		bundle.putString("item_name", itemDesc[position]);
		bundle.putString("WF_CHANNEL_ID", channel_ids[position]);
		
		Intent intent = new Intent();
		intent.setClassName(this, activityNames[position]);
		intent.putExtras(bundle);
		startActivity(intent);
		
	}

}
