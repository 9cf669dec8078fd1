/*
 * Fills the shared grid from the dzfw resource arrays in three columns. On a tap it opens the
 * activity named at the same position in grid_dzfw_activity, passing the item's description,
 * procedure name and channel id as extras.
 */
package com.allelia.sndsxx.view.main.grid;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.allelia.sndsxx.R;

public class DzfwGridFragment extends MainGridFragment implements AdapterView.OnItemClickListener {
	private static final String LOG_TAG = DzfwGridFragment.class.getName();
	@Override
	protected void getItems() {
		Log.d(LOG_TAG, "dzfw get items");
		// Runs from MainGridFragment.onCreateView after gridView is looked up, so setting the
		// column count here is valid.
		initItems(R.array.grid_dzfw_img_default, R.array.grid_dzfw_text, R.array.grid_dzfw_desc, R.array.grid_dzfw_color);
		gridView.setNumColumns(3);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// These arrays are read in parallel by grid position, so each needs an entry for every
		// item in grid_dzfw_text.
		String[] procedureNames = this.getResources().getStringArray(R.array.grid_dzfw_procedure);
		String[] activityNames = this.getResources().getStringArray(R.array.grid_dzfw_activity);
		String[] channel_id = this.getResources().getStringArray(R.array.grid_dzfw_channel_id);

		Bundle bundle = new Bundle();
		bundle.putString("item_name", itemDesc[position]);
		bundle.putString("wf_procedure_name", procedureNames[position]);
		bundle.putString("WF_CHANNEL_ID", channel_id[position]);
		
		Intent intent = new Intent();
		// The target is the fully qualified class name from the resource array; a name with no
		// matching activity makes startActivity throw ActivityNotFoundException.
		intent.setClassName(this.getActivity(), activityNames[position]);
		intent.putExtras(bundle);
		startActivity(intent);
	}

}
