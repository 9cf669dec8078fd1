/*
 * Shows the dzsw wdxx items in three columns and sends each tap through AuthFilter.check with the
 * item's login-filter integer, the target class name, and an intent carrying the description and
 * procedure name. The activity starts only if the check returns null; a non-null message is only
 * logged.
 */
package com.allelia.sndsxx.view.main.grid.sub;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.allelia.sndsxx.R;
import com.allelia.sndsxx.filter.AuthFilter;

public class DzswWdxxGridActivity extends ConfigurableGridActivity  {
	private static final String LOG_TAG = DzswWdxxGridActivity.class.getSimpleName();

	@Override
	protected void getItems() {
		initItems(R.array.grid_dzsw_img_wdxx_default, R.array.grid_dzsw_text_wdxx, R.array.grid_dzsw_desc_wdxx,
				R.array.grid_dzsw_color_wdxx);
		gridView.setNumColumns(3);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String[] procedureNames = this.getResources().getStringArray(R.array.grid_dzsw_procedure_wdxx);
		String[] activityNames = this.getResources().getStringArray(R.array.grid_dzsw_activity_wdxx);
		String[] loginFilters = this.getResources().getStringArray(R.array.grid_dzsw_login_filter_wdxx);

		// Login-filter entries must parse as decimal integers, or NumberFormatException is thrown.
		int loginFilterIndex = Integer.valueOf(loginFilters[position]);
		String targetActivityName = activityNames[position];
		
		Bundle bundle = new Bundle();
		bundle.putString("item_name", itemDesc[position]);
		bundle.putString("wf_procedure_name", procedureNames[position]);
		
		// This intent gets no target class here; the class name is passed to AuthFilter.check
		// separately.
		Intent intent = new Intent();
		intent.putExtras(bundle);
		
		String authFilterMessage = AuthFilter.check(this, loginFilterIndex, targetActivityName, intent);
		if(authFilterMessage == null){
			Log.d(LOG_TAG, "auth filter pass ...");
			startActivity(intent);
		}else{
			Log.d(LOG_TAG, "auth filter failed with message: " + authFilterMessage);
		}
		
	}
}
