/*
 * Opens a web view on the server's invoice_image page, with the two invoice codes from the intent
 * as query parameters.
 */
package com.allelia.sndsxx.view.dzfw;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.allelia.sndsxx.R;
import com.allelia.sndsxx.SndsApplication;
import com.allelia.sndsxx.view.CommonActivity;

/**
 * Shows the image of the invoice named by the billCode and queryCode extras.
 */
public class WebViewActivity extends CommonActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_webview);
		initActionBar("发票图片");
		WebView webview = (WebView) findViewById(R.id.webview);
		// Uri.encode escapes the codes, so characters such as & or = in them cannot split the
		// query string.
		webview.loadUrl(SndsApplication.appConfig.getTargetUrl() + "invoice_image?billCode="
				+ Uri.encode(getIntent().getStringExtra("billCode")) + "&queryCode="
				+ Uri.encode(getIntent().getStringExtra("queryCode")));
	}
}
