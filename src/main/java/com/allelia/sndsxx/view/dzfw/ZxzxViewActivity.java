/*
 * Shows one consultation letter with the official reply in a WebView. fetchData invokes the server
 * procedure getReportLetter with the post id from the launching intent, and passes this activity
 * as the response listener. The Runnable from getRefreshViewUI reads the inherited fields msg,
 * item, msgView and wvContent. When msg is non-empty it shows that message and hides the WebView.
 * Otherwise it fills an HTML template from the fields of item and loads the page.
 */
package com.allelia.sndsxx.view.dzfw;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.allelia.common.WFApplication;
import com.allelia.sndsxx.utils.StringUtils;
import com.allelia.wfclient.api.WFClient;
import com.allelia.wfclient.api.WFProcedureInvocationData;

import java.util.regex.Matcher;

import org.json.JSONException;

public class ZxzxViewActivity extends DzfwViewActivity {
	
	private static final String LOG_TAG = ZxzxViewActivity.class.getName();

	/**
	 * Each {name} placeholder is replaced by a regex substitution in run(). The relative
	 * webview.css link resolves against the asset base URL passed to loadDataWithBaseURL.
	 */
	private String wvTemplate = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
			"<html>" +
			"<head><link rel=\"stylesheet\" type=\"text/css\" href=\"webview.css\" /></head>" +
			"<body>" +
			"<div id=\"container\">" +
			"<h2>{post_title}</h2>" +
			"<p>问题类型:{post_type}</p>" +
			"<p>咨询单位:{post_to}</p>" +
			"</div>" +
			"<div id=\"container\"><div><p>{post_content}</p><p class=\"summary right\">{post_date}</p></div></div>" +
			"<div id=\"container\"><h2>局长回复</h2><div><p>{comment}</p><p class=\"summary right\">{comment_date}</p></div></div><br>" +
			"<h3>写信人</h3><div class=\"summary\"><p>姓名：{post_author_name}</p><p>手机号码：{post_author}</p><p>单位：{post_author_company}</p></div></div>" +
			"</body>" +
			"</html>";
	
	/* (non-Javadoc)
	 * @see com.allelia.sndsxx.view.dzfw.DzfwViewActivity#getRefreshViewUI()
	 */
	@Override
	Runnable getRefreshViewUI() {
		return new Runnable(){

			@Override
			public void run() {
				// A message takes precedence over content, so a pending error never shows beside a
				// stale page.
				if(!msg.isEmpty()){
					msgView.setText(msg);
					msgView.setVisibility(View.VISIBLE);
					wvContent.setVisibility(View.GONE);
				}else{
					msgView.setText("");
		  			msgView.setVisibility(View.GONE);
		  			try{
		  				// With no item the WebView is neither loaded nor made visible, and only
		  				// the message view is cleared.
		  				if(item!=null){
		  					String post_title = item.has("post_title") ? item.getString("post_title") : "";
		  					String post_date = item.has("post_date") ? item.getString("post_date") : null;
		  					// Only the first ten characters are kept: a 19-character timestamp
		  					// becomes its leading 10. A missing value, or one shorter than ten
		  					// characters, becomes an empty string.
		  					post_date = (post_date!=null && post_date.length()>=10) ? post_date.substring(0, 10) : "";
		  					String post_type= item.has("post_type") ? item.getString("post_type") : "";
		  					// The content is HTML-escaped before addPTags wraps it, so user text
		  					// shows literally while the added tags stay markup. That is why this
		  					// value is not encoded again during substitution.
		  					String post_content = item.has("post_content") ? StringUtils.addPTags(TextUtils.htmlEncode(item.getString("post_content"))) : "";
		  					String post_to = item.has("post_to") ? item.getString("post_to") : "";
		  					String post_author_company = item.has("post_author_company") ? item.getString("post_author_company") : "";
		  					String post_author_name = item.has("post_author_name") ? item.getString("post_author_name") : "";
		  					String post_author = item.has("post_author") ? item.getString("post_author") : "";
		  					
		  					// quoteReplacement keeps any $ or \ in the values from being read by
		  					// replaceAll as group references.
		  					String html = wvTemplate.replaceAll("\\{post_title\\}", Matcher.quoteReplacement(TextUtils.htmlEncode(post_title)))
		  						.replaceAll("\\{post_type\\}", Matcher.quoteReplacement(TextUtils.htmlEncode(post_type)))
		  						.replaceAll("\\{post_to\\}", Matcher.quoteReplacement(TextUtils.htmlEncode(post_to)))
		  						.replaceAll("\\{post_date\\}", Matcher.quoteReplacement(TextUtils.htmlEncode(post_date)))
		  						.replaceAll("\\{post_content\\}", Matcher.quoteReplacement(post_content))
		  						.replaceAll("\\{post_author_company\\}", Matcher.quoteReplacement(TextUtils.htmlEncode(post_author_company)))
		  						.replaceAll("\\{post_author_name\\}", Matcher.quoteReplacement(TextUtils.htmlEncode(post_author_name)))
		  						.replaceAll("\\{post_author\\}", Matcher.quoteReplacement(TextUtils.htmlEncode(post_author)));
		  				
									// The reply counts as present only when the comment key exists
									// and its value is not the empty string.
									if(item.has("comment") //comment is not empty
										&& !(item.getString("comment").equals(""))){
										html = html.replaceAll("\\{comment\\}", Matcher.quoteReplacement(StringUtils.addPTags(TextUtils.htmlEncode(item.getString("comment")))));
				  					// The reply date comes from post_modified and gets the same
				  					// ten-character trim as post_date.
				  					String comment_date = item.has("post_modified") ? item.getString("post_modified") : null;
				  					comment_date = (comment_date!=null && comment_date.length()>=10) ? comment_date.substring(0, 10) : "";
										html = html.replaceAll("\\{comment_date\\}", TextUtils.htmlEncode(comment_date));
									} else {//no comment yet
										// Without a reply the body shows a fixed "not yet handled"
										// text and the date slot is left blank.
										html = html.replaceAll("\\{comment\\}", "尚未处理。");
										html = html.replaceAll("\\{comment_date\\}", "");
									}
								wvContent.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
								wvContent.setVisibility(View.VISIBLE);
		  				}
		  				
		  			} catch (JSONException e){
		  				// A parse error is only logged, and the views stay as they were set above.
		  				Log.w(LOG_TAG, "Parse JSONObject error : " + e.getMessage());
		  			}
				}

			}
			
		};
	}
	
	@Override
	protected void fetchData(){
		WFClient wfClient = WFApplication.wfClient;
		WFProcedureInvocationData invocationData = new  WFProcedureInvocationData("snds_breeze","getReportLetter");
		// The launching intent must carry a postid extra, which is sent as the procedure's only
		// parameter.
		String postid = getIntent().getExtras().getString("postid");
		String params[] = {postid};
		invocationData.setParameters(params);
		wfClient.connectAndInvokeProcedure(invocationData, this);
	}
	

}
