/*
 * Shows the dzzw items in a three-column grid. A tap starts the activity whose class name sits at
 * the same position in grid_dzzw_activity, passing the description, procedure name and channel id
 * taken from parallel arrays.
 */
package com.allelia.sndsxx.view.main.grid;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.allelia.sndsxx.R;

public class DzzwGridFragment extends MainGridFragment implements AdapterView.OnItemClickListener {
	@Override
	protected void getItems() {
		initItems(R.array.grid_dzzw_img_default,R.array.grid_dzzw_text, R.array.grid_dzzw_desc,R.array.grid_dzzw_color);
		gridView.setNumColumns(3);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The procedure, activity and channel-id arrays are indexed by grid position, so each
		// needs at least as many entries as grid_dzzw_text.
		String[] procedureNames = this.getResources().getStringArray(R.array.grid_dzzw_procedure);
		String[] activityNames = this.getResources().getStringArray(R.array.grid_dzzw_activity);
		String[] channel_id = this.getResources().getStringArray(R.array.grid_dzzw_channel_id);
		
		Bundle bundle = new Bundle();
		bundle.putString("item_name", itemDesc[position]);
		bundle.putString("wf_procedure_name", procedureNames[position]);
		bundle.putString("WF_CHANNEL_ID", channel_id[position]);
		
		Intent intent = new Intent();
		intent.setClassName(this.getActivity(), activityNames[position]);
		intent.putExtras(bundle);
		startActivity(intent);
		
	}

}
