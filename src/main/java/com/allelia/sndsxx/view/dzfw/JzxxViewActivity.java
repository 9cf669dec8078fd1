/*
 * Shows one letter and its reply in a WebView, building the page by filling an HTML template with
 * the fields of a record loaded by getReportLetter. fetchData sends the postid extra of the
 * launching intent and passes this activity as the reply listener. getRefreshViewUI reads the
 * inherited msg and item fields: it either shows the message and hides the page, or renders the
 * record.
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

public class JzxxViewActivity extends DzfwViewActivity {

    private static final String LOG_TAG = JzxxViewActivity.class.getName();
    /**
     * Each {name} placeholder is replaced in getRefreshViewUI; the relative stylesheet link
     * resolves against the asset base URL given to loadDataWithBaseURL.
     */
    private String wvTemplate = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
            "<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"webview.css\" /></head>" +
            "<body><div id=\"container\"><h2>{post_title}</h2>" +
            "<p>发给:{post_type}</p></div>" +
            "<div id=\"container\"><div><p>{post_content}</p>" +
            "<p class=\"summary right\">{post_date}</p></div></div>" +
            "<div id=\"container\"><h2>局长回复</h2>" +
            "<div><p>{comment}</p>" +
            "<p class=\"summary right\">{comment_date}</p></div></div>" +
            "<br>" +
            "<h3>写信人</h3>" +
            "<div class=\"summary\">" +
            "<p>姓名：{post_author_name}</p>" +
            "<p>手机号码：{post_author}</p>" +
            "<p>单位：{post_author_company}</p>" +
            "</div>" +
            "</div></body>" +
            "</html>";


    @Override
    Runnable getRefreshViewUI() {
        return new Runnable() {
            @Override
            public void run() {
                if (!msg.isEmpty()) {
                    msgView.setText(msg);
                    msgView.setVisibility(View.VISIBLE);
                    wvContent.setVisibility(View.GONE);
                } else {
                    msgView.setText("");
                    msgView.setVisibility(View.GONE);

                    try {
                        if (item != null) {
                            String htmlContent = wvTemplate;
                            String post_date = null;
                            String post_modified = null;
                            if (item.has("post_date")) {
                                post_date = item.getString("post_date");
                            }
                            // Keeps the first ten characters, e.g. a 19-character timestamp
                            // shrinks to 10; missing or shorter values become empty.
                            if (post_date != null && post_date.length() >= 10) {
                                post_date = post_date.substring(0, 10);
                            } else {
                                post_date = "";
                            }
                            // Each value is HTML-escaped and wrapped in Matcher.quoteReplacement,
                            // so a $ or backslash in the data is inserted literally instead of
                            // read as a group reference; missing keys become empty strings.
                            htmlContent = htmlContent.replaceAll("\\{post_title\\}", Matcher.quoteReplacement((item.has("post_title") ? TextUtils.htmlEncode(item.getString("post_title")) : "")))
                                    .replaceAll("\\{post_type\\}", Matcher.quoteReplacement((item.has("post_type") ? TextUtils.htmlEncode(item.getString("post_type")) : "")))
                                    .replaceAll("\\{post_date\\}", Matcher.quoteReplacement(TextUtils.htmlEncode(post_date)))
                                    .replaceAll("\\{post_content\\}", Matcher.quoteReplacement((item.has("post_content")) ? StringUtils.addPTags(TextUtils.htmlEncode(item.getString("post_content"))) : ""))
                                    .replaceAll("\\{post_author_company\\}", Matcher.quoteReplacement((item.has("post_author_company") ? TextUtils.htmlEncode(item.getString("post_author_company")) : "")))
                                    .replaceAll("\\{post_author_name\\}", Matcher.quoteReplacement((item.has("post_author_name") ? TextUtils.htmlEncode(item.getString("post_author_name")) : "")))
                                    .replaceAll("\\{post_author\\}", Matcher.quoteReplacement((item.has("post_author") ? TextUtils.htmlEncode(item.getString("post_author")) : "")));
                            // A missing or empty comment shows the fixed not-yet-handled text and
                            // a blank reply date; otherwise the reply date comes from
                            // post_modified, cut to ten characters.
                            if (item.has("comment") && !item.getString("comment").equals("")) {
                                htmlContent = htmlContent.replaceAll("\\{comment\\}", Matcher.quoteReplacement(StringUtils.addPTags(TextUtils.htmlEncode(item.getString("comment")))));

                                if (item.has("post_modified")) {
                                    post_modified = item.getString("post_modified");
                                }
                                if (post_modified != null && post_modified.length() >= 10) {
                                    post_modified = post_modified.substring(0, 10);
                                } else {
                                    post_modified = "";
                                }
                                htmlContent = htmlContent.replaceAll("\\{comment_date\\}", TextUtils.htmlEncode(post_modified));
                            } else {
                                htmlContent = htmlContent.replaceAll("\\{comment\\}", "尚未处理。");
                                htmlContent = htmlContent.replaceAll("\\{comment_date\\}", "");
                            }
                            // The asset base URL lets the template's relative webview.css link
                            // load from the app's assets.
                            wvContent.loadDataWithBaseURL("file:///android_asset/", htmlContent, "text/html", "utf-8", null);

                            wvContent.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        Log.w(LOG_TAG, "Parse JSONObject error : " + e.getMessage());
                    }
                }
            }
        };
    }


    @Override
    protected void fetchData() {
        WFClient wfClient = WFApplication.wfClient;
        WFProcedureInvocationData invocationData =
                new WFProcedureInvocationData("snds_breeze", "getReportLetter");
        // postid is the only parameter; the list's row tap and the submit screen both set it.
        String postid = getIntent().getExtras().getString("postid");
        String[] params = new String[]{postid};
        invocationData.setParameters(params);
        wfClient.connectAndInvokeProcedure(invocationData, this);
    }
}
