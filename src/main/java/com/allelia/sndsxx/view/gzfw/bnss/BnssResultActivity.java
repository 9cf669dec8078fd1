/*
 * Shows a calculation result passed in the bnss_result extra as plain text, with the window title
 * taken from item_name and an icon on the left of the title.
 */
package com.allelia.sndsxx.view.gzfw.bnss;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.allelia.sndsxx.R;

public class BnssResultActivity extends Activity {
	private TextView bnss_result;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		String itemName = bundle.getString("item_name");
		String result = bundle.getString("bnss_result");
		// Window features have to be requested before setContentView, which otherwise throws, so
		// this call comes before the layout is set.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		getWindow().setTitle(itemName);
		setContentView(R.layout.activity_fwtd_bnss_result);
		// 为窗口标题栏左边放置图标
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.ic_launcher);
		bnss_result = (TextView) findViewById(R.id.bnss_result);
		bnss_result.setText(result);
	}

}
