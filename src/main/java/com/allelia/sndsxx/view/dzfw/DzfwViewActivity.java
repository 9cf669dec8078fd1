/*
 * Shows one post in a WebView after checking that the account is verified. When the check fails,
 * it starts LoginActivity and finishes. Otherwise onCreate sets up the views and calls fetchData,
 * which invokes the "getPost" procedure with the postid extra. onSuccess keeps the first result
 * row in item, and the posted getRefreshViewUI fills wvTemplate's placeholders from it and loads
 * the page. onFailure sets msg instead, and the same runnable then hides the WebView and shows the
 * message.
 */
package com.allelia.sndsxx.view.dzfw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.allelia.common.WFApplication;
import com.allelia.sndsxx.R;
import com.allelia.sndsxx.SndsApplication;
import com.allelia.sndsxx.common.PasswordAuthFilter;
import com.allelia.sndsxx.utils.StringUtils;
import com.allelia.sndsxx.view.CommonActivity;
import com.allelia.sndsxx.view.login.LoginActivity;
import com.allelia.wfclient.api.WFClient;
import com.allelia.wfclient.api.WFFailResponse;
import com.allelia.wfclient.api.WFProcedureInvocationData;
import com.allelia.wfclient.api.WFProcedureInvocationResult;
import com.allelia.wfclient.api.WFResponse;
import com.allelia.wfclient.api.WFResponseListener;

import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

public class DzfwViewActivity extends CommonActivity implements
        WFResponseListener, PasswordAuthFilter {


    private static final String LOG_TAG = DzfwViewActivity.class.getName();

    /**
     * First row of the last successful response; it stays null until one arrives.
     */
    protected JSONObject item;

    protected WebView wvContent;

    protected TextView msgView;

    protected Activity activity;

    protected Handler handler = null;

    /**
     * When non-empty, getRefreshViewUI shows this text and hides the WebView instead of rendering
     * item.
     */
    protected String msg = "";

    /**
     * Page skeleton whose {name} placeholders are replaced in getRefreshViewUI. {content_org} and
     * {content_date} each appear twice, and replaceAll fills both. The relative stylesheet href is
     * resolved against the base URL given to loadDataWithBaseURL.
     */
    private String wvTemplate = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
            +
            "<html>"
            +
            "<head>"
            +
            "<link rel=\"stylesheet\" type=\"text/css\" href=\"webview.css\" />"
            +
            "</head>"
            +
            "<body>"
            +
            "<div id=\"container\">"
            +

            "<h2>{post_title}</h2>"
            +
            "<div class=\"summary\">"
            +
            "<p>{post_excerpt}</p>"
            +
            "</div>"
            +
            "<div class=\"summary right\">"
            +
            "<p>{content_org}&nbsp;&nbsp;&nbsp;&nbsp;{content_date}&nbsp;&nbsp;&nbsp;&nbsp;{content_status}</p>"
            +
            "</div>"
            +

            "</div>"
            +

            "<div id=\"container\">"
            +

            "{post_content}"
            +

            "</div>"
            +

            "<div id=\"container\">"
            +

            "<div class=\"summary right\">"
            +
            "<p>{content_org}</p>"
            +
            "<p>{content_date}</p>"
            +
            "</div>"
            +

            "</div>" + "</body>" + "</html>";

    Runnable getRefreshViewUI() {
        return new Runnable() {
            @Override
            public void run() {
                String content_date = null;

                if (!msg.isEmpty()) {
                    msgView.setText(msg);
                    msgView.setVisibility(View.VISIBLE);
                    wvContent.setVisibility(View.GONE);
                } else {
                    msgView.setText("");
                    msgView.setVisibility(View.GONE);

                    try {
                        // With no item, after a false isSuccessful or a missing "resultSet",
                        // nothing is loaded and the WebView keeps its current visibility.
                        if (item != null) {
                            if (item.has("content_date")) {
                                content_date = item.getString("content_date");
                            }

                            // Same rule as the list: a value of at least 10 characters keeps its
                            // first 10, and a missing or shorter one becomes empty.
                            if ((content_date == null)
                                    || (content_date.length() < 10)) {
                                content_date = "";
                            } else {
                                content_date = content_date.substring(0, 10);
                            }

                            // Text fields are HTML-encoded; all field values are inserted literally,
                            // so '$' and '\' in them are kept as text.
                            String htmlContent = wvTemplate.replaceAll(
                                    "\\{post_title\\}",
                                    Matcher.quoteReplacement(item.has("post_title") ? TextUtils.htmlEncode(item
                                            .getString("post_title")) : "")).replaceAll(
                                    "\\{post_excerpt\\}",
                                    Matcher.quoteReplacement(item.has("post_excerpt") ? TextUtils.htmlEncode(item
                                            .getString("post_excerpt")) : "")).replaceAll(
                                    "\\{content_org\\}",
                                    Matcher.quoteReplacement(item.has("content_org") ? TextUtils.htmlEncode(item
                                            .getString("content_org")) : "")).replaceAll(
                                    "\\{content_date\\}", Matcher.quoteReplacement(TextUtils.htmlEncode(content_date))).replaceAll(
                                    "\\{content_status\\}",
                                    Matcher.quoteReplacement(item.has("content_status") ? TextUtils.htmlEncode(item
                                            .getString("content_status")) : "")).replaceAll(
                                    "\\{post_content\\}",
                                    Matcher.quoteReplacement(item.has("post_content") ? StringUtils.addPTags(item
                                            .getString("post_content")) : ""));

                            // With the asset folder as base URL, the template's "webview.css" is
                            // loaded from the app's assets.
                            wvContent.loadDataWithBaseURL(
                                    "file:///android_asset/", htmlContent,
                                    "text/html", "utf-8", null);
                            wvContent.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        Log.w(LOG_TAG,
                                "Parse JSONObject error : " + e.getMessage());
                    }
                }

            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When this check fails, nothing else is set up (handler, views stay null) and the
        // activity finishes right after starting the login screen.
        if (!isPasswordAuthValid()) {
            startLoginActivity();
            finish();
        } else {

            activity = this;

            setContentView(R.layout.activity_webview);

            handler = new Handler();

            initActionBar(getIntent().getStringExtra("item_name"));

            wvContent = (WebView) findViewById(R.id.webview_web);
            wvContent.getSettings().setDefaultTextEncodingName("UTF-8");
            wvContent.getSettings().setJavaScriptEnabled(true);
            wvContent.getSettings().setSupportZoom(true);

            msgView = (TextView) findViewById(R.id.textview_msg);

            // The request is sent before the dialog is shown; either callback dismisses it.
            fetchData();

            showProDialog();
        }
    }

    protected void fetchData() {
        WFClient wfClient = WFApplication.wfClient;
        WFProcedureInvocationData invocationData = new WFProcedureInvocationData(
                "snds_breeze", "getPost");

        // Requires a "postid" extra; it is sent as the procedure's only parameter.
        String postid = getIntent().getExtras().getString("postid");
        String[] params = new String[]{postid};
        invocationData.setParameters(params);
        wfClient.connectAndInvokeProcedure(invocationData, this);
    }

    /**
     * As in the list screen, the finally block posts the redraw whatever the parse outcome, which
     * also clears a stale message only if msg is still empty.
     */
    @Override
    public void onSuccess(WFResponse response) {
        dismissProDialog();
        try {
            JSONObject resObject = ((WFProcedureInvocationResult) response)
                    .getResult();
            boolean isSuccessful = resObject.getBoolean("isSuccessful");

            if (isSuccessful) {
                getData(resObject);
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Parse JSONObject error : " + e.getMessage());
        } finally {
            handler.post(getRefreshViewUI());
        }
    }

    @Override
    public void onFailure(WFFailResponse response) {
        dismissProDialog();
        String resText = response.getErrorMsg();
        Log.v(LOG_TAG,
                "Failed response text of getPostsNextListStatement is : "
                        + resText);

        msg = "网络访问异常，请检查网络设置。\n下拉以刷新";
        handler.post(getRefreshViewUI());
    }

    /**
     * Keeps only index 0. An empty array raises a JSONException that is logged, and item keeps its
     * previous value.
     */
    private void getData(JSONObject result) {
        try {
            if (result.has("resultSet")) {
                item = result.getJSONArray("resultSet").getJSONObject(0);
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }
    }

    @Override
    public boolean isPasswordAuthValid() {
        return SndsApplication.isAccountVerified(this);
    }

    /**
     * Forwards this screen's extras, or a new bundle when there are none, plus this class's name
     * under "TARGET_ACTIVITY_NAME_FROM_SE", so the login screen receives the post id and item name
     * along with which screen asked.
     */
    protected void startLoginActivity() {

        Intent intent = new Intent();

        intent.setClass(this, LoginActivity.class);

        Bundle bundle = getIntent().getExtras();

        if (bundle == null) {
            bundle = new Bundle();
        }

        bundle.putString("TARGET_ACTIVITY_NAME_FROM_SE", this.getClass()
                .getName());

        intent.putExtras(bundle);

        startActivity(intent);
    }
}
