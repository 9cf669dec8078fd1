/*
 * Shows a web page in a WebView with JavaScript turned on, taking the title and URL from the
 * launching intent. An int extra chooses one of three WebViewClient subclasses. When a page
 * finishes loading, each client injects a script that trims the page down to its table, then
 * dismisses the progress dialog shown in onCreate. The options menu of the base class is turned
 * off.
 */
package com.allelia.sndsxx.view;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allelia.sndsxx.R;

@SuppressLint("SetJavaScriptEnabled") 
public class CommonWebViewActivity extends CommonActivity {
	
	WebView webview;
	/**
	 * These are the values accepted by the "webviewclient_no" extra. When the extra is absent, 1
	 * is used.
	 */
	public static final int WebViewClient_No_1 = 1;
	public static final int WebViewClient_No_2 = 2;
	public static final int WebViewClient_No_3 = 3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_webview);
		
		webview = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webview.getSettings(); 
		webSettings.setJavaScriptEnabled(true);
		
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String href = intent.getStringExtra("href");
		// 指定处理的WebViewClient
		int clientNo = intent.getIntExtra("webviewclient_no", WebViewClient_No_1);
		
		//initial actionBar
        ActionBar actionBar = getActionBar();
      	final String separator = "  ";
      	actionBar.setTitle(separator + title);
      	actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
        // The dialog is dismissed by the chosen client's onPageFinished.
        showProDialog();
		if (href != null && !href.isEmpty()) {
			Log.d("CommonWebViewActivity", "no = " + clientNo);
			// A number other than 1, 2 or 3 sets no client here.
			switch (clientNo) {
			case WebViewClient_No_1:
				webview.setWebViewClient(new WebViewClient01());
				break;
			case WebViewClient_No_2:
				webview.setWebViewClient(new WebViewClient02());
				break;
				
			case WebViewClient_No_3:
				webview.setWebViewClient(new WebViewClient03());
				break;

			default:
				break;
			}
			webview.loadUrl(href);
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no options menu, which hides the settings menu that CommonActivity
		// inflates.
		return false;
	}

	
	class WebViewClient01 extends WebViewClient{
		@Override
		public void onPageFinished(WebView view, String url) {
			 // The script drops the width attribute of the first table in the page and deletes
			 // that table's last row.
			 webview.loadUrl("javascript:(function() { "
			 		+ "var table = document.getElementsByTagName('table')[0];"
			 		+ "table.removeAttribute('width');"
			 		+ "var trs = table.getElementsByTagName('tr');"
			 		+ "var lasttr = trs[trs.length-1];"
			 		+ "lasttr.parentElement.removeChild(lasttr);" // 删除最后一行
			 		+ "})()");
			 dismissProDialog();
		}
	}
	
	class WebViewClient02 extends WebViewClient{
		@Override
		public void onPageFinished(WebView view, String url) {
			 // The script keeps only the first 9 rows of #tb1 and removes the first div. It then
			 // appends the saved tb1 to the end of body, so the table stays on the page even if it
			 // was inside that div.
			 webview.loadUrl("javascript:(function() { "
			 		+ "var tb1 = document.getElementById('tb1');"
			 		+ "var trs = tb1.getElementsByTagName('tr');"
			 		+ "while(trs.length > 9){"
			 			+ "var lasttr = trs[trs.length-1];"
			 			+ "lasttr.parentElement.removeChild(lasttr);" // 只保留前9行
			 		+ "}"
			 		+ "var div1 = document.getElementsByTagName('div')[0];"
			 		+ "document.body.removeChild(div1);"
			 		+ "document.body.appendChild(tb1);"
			 		+ "document.body.style.padding = '10px'"
			 		+ "})()");
			 dismissProDialog();
		}
	}
	
	class WebViewClient03 extends WebViewClient{
		@Override
		public void onPageFinished(WebView view, String url) {
			 // The same page rearrangement as WebViewClient02, but every row of #tb1 is kept.
			 webview.loadUrl("javascript:(function() { "
			 		+ "var tb1 = document.getElementById('tb1');"
			 		+ "var div1 = document.getElementsByTagName('div')[0];"
			 		+ "document.body.removeChild(div1);"
			 		+ "document.body.appendChild(tb1);"
			 		+ "document.body.style.padding = '10px'"
			 		+ "})()");
			 dismissProDialog();
		}
	}
}
