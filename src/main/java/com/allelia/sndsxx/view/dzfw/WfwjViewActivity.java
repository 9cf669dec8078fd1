/*
 * Shows one report record, chosen by the "postid" extra, as an HTML page in a WebView. fetchData
 * calls the "getReportLetter" procedure of "snds_breeze" through the shared WFClient and passes
 * this activity as the response listener. The inherited msg, item, msgView and wvContent fields
 * carry the outcome to the Runnable from getRefreshViewUI. That Runnable either shows msg as an
 * error text, or fills wvTemplate's placeholders from item and loads the result with the asset
 * folder as base URL.
 */
package com.allelia.sndsxx.view.dzfw;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.allelia.common.WFApplication;
import com.allelia.sndsxx.utils.StringUtils;
import com.allelia.wfclient.api.WFClient;
import com.allelia.wfclient.api.WFProcedureInvocationData;

import org.json.JSONException;

import java.util.regex.Matcher;

public class WfwjViewActivity extends DzfwViewActivity {

    private static final String LOG_TAG = WfwjViewActivity.class.getName();

    /**
     * The template of result will be shown in WebView
     */
    private String wvTemplate = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
            "<html>" +
            "<head>" +
            "<link rel=\"stylesheet\" type=\"text/css\" href=\"webview.css\" />" +
            "</head>" +
            "<body>" +
            "<div id=\"container\"><h2>{post_title}</h2>" +
            "<h3>{post_type_label}:{post_type}</h3></div>" +
            "<div id=\"container\">" +
            "<div><p>{post_content}</p>" +
            "<p class=\"summary right\">{post_date}</p></div></div>" +
            "<div id=\"container\"><h2>处理情况</h2><div><p>{comment}</p>" +
            "<p class=\"summary right\">{comment_date}</p></div>" +
            "</div><br>" +
            "<div id=\"container\"><h3>{post_to_label}</h3>" +
            "<div class=\"summary\"><p>姓名或单位名称：{post_to}</p>" +
            "<p>法定代表人：{post_to_user}</p><p>联系电话：{post_to_phone}</p><p>联系地址：{post_to_addr}</p>" +
            "</div></div>" +
            "<div id=\"container\"><h3>{post_author_label}</h3>" +
            "<div class=\"summary\"><p>姓名：{post_author_name}</p>" +
            "<p>手机号码：{post_author}</p><p>单位：{post_author_company}</p>" +
            "</div></div>" +
            "</body>" +
            "</html>";

    /**
     * This HTML-escapes the value, then quotes it so replaceAll inserts it literally. For example,
     * "a<b $1" becomes "a&lt;b \$1" as the replacement and appears as "a&lt;b $1" on the page,
     * instead of $1 being read as a group reference.
     */
    private static String htmlText(String value) {
        return Matcher.quoteReplacement(TextUtils.htmlEncode(value));
    }

    @Override
    protected void fetchData() {
        WFClient wfClient = WFApplication.wfClient;
        WFProcedureInvocationData invocationData = new WFProcedureInvocationData("snds_breeze", "getReportLetter");
        // The record id is the "postid" extra that WfwjSubmitFragment.viewMyself puts on the
        // intent.
        String postid = this.getIntent().getExtras().getString("postid");
        String[] params = {postid};
        invocationData.setParameters(params);

        // The activity itself is the listener, so the reply goes to its inherited response
        // handling, which fills msg or item.
        wfClient.connectAndInvokeProcedure(invocationData, this);
    }

    @Override
    Runnable getRefreshViewUI() {
        return new Runnable() {
            @Override
            public void run() {
                // A non-empty msg means an error text is shown instead of the page, so the WebView
                // is hidden.
                if (!msg.isEmpty()) {
                    msgView.setText(msg);
                    msgView.setVisibility(View.VISIBLE);
                    wvContent.setVisibility(View.GONE);
                } else {
                    msgView.setText("");
                    msgView.setVisibility(View.GONE);
                    try {
                        // With no item, nothing is loaded and the WebView keeps its earlier state.
                        if (item != null) {
                            String channel = WfwjViewActivity.this.getIntent().getStringExtra("WF_CHANNEL_ID");
                            String post_date = null, post_modified = null;
                            if (item.has("post_date"))
                                post_date = item.getString("post_date");
                            // Only the first 10 characters of the date are kept: a 19-character
                            // timestamp is cut to 10, and a shorter or missing value gives "".
                            if (post_date != null && post_date.length() >= 10)
                                post_date = post_date.substring(0, 10);
                            else
                                post_date = "";

                            // Each pattern includes the braces, so "\\{post_to\\}" does not match
                            // inside "{post_to_user}" and the order of replacements doesn't
                            // matter. "{post_to_addr}" is filled from the key "post_to_address".
                            // Content runs through addPTags after escaping, so the markup that
                            // step adds survives while the user's text stays escaped.
                            String htmlContent = wvTemplate.replaceAll("\\{post_title\\}",
                                    item.has("post_title") ? htmlText(item.getString("post_title")) : "")
                                    .replaceAll("\\{post_type\\}",
                                            item.has("post_type") ? htmlText(item.getString("post_type")) : "")
                                    .replaceAll("\\{post_date\\}", htmlText(post_date))
                                    .replaceAll("\\{post_to\\}",
                                            item.has("post_to") ? htmlText(item.getString("post_to")) : "")
                                    .replaceAll("\\{post_to_user\\}",
                                            item.has("post_to_user") ? htmlText(item.getString("post_to_user")) : "")
                                    .replaceAll("\\{post_to_phone\\}",
                                            item.has("post_to_phone") ? htmlText(item.getString("post_to_phone")) : "")
                                    .replaceAll("\\{post_to_addr\\}",
                                            item.has("post_to_address") ? htmlText(item.getString("post_to_address")) : "")
                                    .replaceAll("\\{post_content\\}",
                                            item.has("post_content") ? Matcher.quoteReplacement(StringUtils.addPTags(TextUtils.htmlEncode(item.getString("post_content")))) : "")
                                    .replaceAll("\\{post_author_company\\}",
                                            item.has("post_author_company") ? htmlText(item.getString("post_author_company")) : "")
                                    .replaceAll("\\{post_author_name\\}",
                                            item.has("post_author_name") ? htmlText(item.getString("post_author_name")) : "")
                                    .replaceAll("\\{post_author\\}",
                                            item.has("post_author") ? htmlText(item.getString("post_author")) : "");


                            // A missing or empty comment shows the fixed text "尚未处理。" with a blank
                            // date. Otherwise the comment is shown with post_modified, cut to 10
                            // characters in the same way as post_date.
                            if (item.has("comment") && !item.getString("comment").equals("")) {
                                htmlContent = htmlContent.replaceAll("\\{comment\\}", Matcher.quoteReplacement(StringUtils.addPTags(TextUtils.htmlEncode(item.getString("comment")))));
                                if (item.has("post_modified"))
                                    post_modified = item.getString("post_modified");
                                if (post_modified != null && post_modified.length() >= 10)
                                    post_modified = post_modified.substring(0, 10);
                                else
                                    post_modified = "";
                                htmlContent = htmlContent.replaceAll("\\{comment_date\\}", post_modified);
                            } else {
                                htmlContent = htmlContent.replaceAll("\\{comment\\}", "尚未处理。");
                                htmlContent = htmlContent.replaceAll("\\{comment_date\\}", "");
                            }

                            // The three labels are chosen by channel, with the same wording pairs
                            // as the submit form.
                            if ("1008".equals(channel)) {
                                htmlContent = htmlContent.replaceAll("\\{post_type_label\\}", "检举类型")
                                        .replaceAll("\\{post_to_label\\}", "被检举人情况")
                                        .replaceAll("\\{post_author_label\\}", "检举人情况");
                            } else if ("1009".equals(channel)) {
                                htmlContent = htmlContent.replaceAll("\\{post_type_label\\}", "举报类型")
                                        .replaceAll("\\{post_to_label\\}", "被举报人情况")
                                        .replaceAll("\\{post_author_label\\}", "举报人情况");
                            }
                            // With the asset folder as base URL, the template's relative
                            // "webview.css" link loads from the app's assets.
                            wvContent.loadDataWithBaseURL("file:///android_asset/",
                                    htmlContent, "text/html", "utf-8", null);
                            wvContent.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        // On a parse error the problem is only logged, and the view is not
                        // updated.
                        Log.w(LOG_TAG, "Parse JSONObject error : " + e.getMessage());
                    }
                }
            }
        };

    }
}
