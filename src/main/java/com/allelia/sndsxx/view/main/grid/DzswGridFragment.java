/*
 * Shows the dzsw items in a three-column grid and routes each tap through AuthFilter.check instead
 * of starting the target directly. The item's row in the login-filter array gives an integer that
 * is passed to the check together with the target class name and an intent holding the description
 * and procedure name. The activity is started only when the check returns null; otherwise the
 * returned message is logged.
 */
package com.allelia.sndsxx.view.main.grid;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.allelia.sndsxx.R;
import com.allelia.sndsxx.filter.AuthFilter;

public class DzswGridFragment extends MainGridFragment implements AdapterView.OnItemClickListener {
	private static final String LOG_TAG = DzswGridFragment.class.getName();
	@Override
	protected void getItems() {
		Log.d(LOG_TAG, "dzsw get items");
		initItems(R.array.grid_dzsw_img_default,R.array.grid_dzsw_text, R.array.grid_dzsw_desc,R.array.grid_dzsw_color);

		gridView.setNumColumns(3);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String[] procedureNames = this.getResources().getStringArray(R.array.grid_dzsw_procedure);
		String[] activityNames = this.getResources().getStringArray(R.array.grid_dzsw_activity);
		String[] loginFilters = this.getResources().getStringArray(R.array.grid_dzsw_login_filter);

		// Each login-filter entry must be a decimal integer string, or Integer.valueOf throws
		// NumberFormatException here.
		int loginFilterIndex = Integer.valueOf(loginFilters[position]);
		String targetActivityName = activityNames[position];
		
		Bundle bundle = new Bundle();
		bundle.putString("item_name", itemDesc[position]);
		bundle.putString("wf_procedure_name", procedureNames[position]);

		
		// No target class is set on this intent here; targetActivityName is handed to
		// AuthFilter.check alongside it.
		Intent intent = new Intent();
		intent.putExtras(bundle);
		
		String authFilterMessage = AuthFilter.check(this.getActivity(), loginFilterIndex, targetActivityName, intent);
		System.out.println("authFilterMessage=   "+authFilterMessage);
		if(authFilterMessage == null){
			Log.d(LOG_TAG, "auth filter pass ...");
			startActivity(intent);
		}else{
			Log.d(LOG_TAG, "auth filter failed with message: " + authFilterMessage);
		}
	}

}
