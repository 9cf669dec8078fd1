/*
 * Specializes FwtdCommonListActivity for the common-questions list by naming the procedure
 * sc_cjwt. A tapped row opens in CommonWebViewActivity at the target URL joined with the row's
 * href, under a fixed string-resource title.
 */
package com.allelia.sndsxx.view.gzfw;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.allelia.sndsxx.R;
import com.allelia.sndsxx.SndsApplication;
import com.allelia.sndsxx.view.CommonWebViewActivity;

public class CjwtActivity extends FwtdCommonListActivity {

	@Override
	protected String getProcedureName(){
		return "sc_cjwt";
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
		long id) {
		TextView textViewHref = (TextView)view.findViewById(R.id.href);
		String href = SndsApplication.appConfig.getTargetUrl() + textViewHref.getText().toString();
		Intent intent = new Intent();
		intent.putExtra("title", getString(R.string.title_cjwt));
		intent.putExtra("href", href);
		intent.putExtra("webviewclient_no", CommonWebViewActivity.WebViewClient_No_2);
		intent.setClass(this, CommonWebViewActivity.class);
		startActivity(intent);
	}	
}
