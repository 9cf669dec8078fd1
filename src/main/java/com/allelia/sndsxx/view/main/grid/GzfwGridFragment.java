/*
 * Shows the gzfw items in a three-column grid. A tap starts the activity named at that position in
 * grid_gzfw_activity, with the item description and procedure name as extras and no channel id.
 */
package com.allelia.sndsxx.view.main.grid;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.allelia.sndsxx.R;

public class GzfwGridFragment extends MainGridFragment implements AdapterView.OnItemClickListener {
	@Override
	protected void getItems() {
		initItems(R.array.grid_gzfw_img_default,R.array.grid_gzfw_text, R.array.grid_gzfw_desc,R.array.grid_gzfw_color);
		gridView.setNumColumns(3);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Both arrays are indexed by grid position and need an entry for every item in
		// grid_gzfw_text.
		String[] procedureNames = this.getResources().getStringArray(R.array.grid_gzfw_procedure);
		String[] activityNames = this.getResources().getStringArray(R.array.grid_gzfw_activity);
		
		Bundle bundle = new Bundle();
		bundle.putString("item_name", itemDesc[position]);
		bundle.putString("wf_procedure_name", procedureNames[position]);
		Intent intent = new Intent();
		intent.setClassName(this.getActivity(), activityNames[position]);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
