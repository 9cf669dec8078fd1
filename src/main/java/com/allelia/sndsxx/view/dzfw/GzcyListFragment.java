/*
 * Shows a paged list of letters for the channel named in the host activity's intent, fetched
 * through the shared WF client's getReportLettersNextList procedure. onActivityCreated starts the
 * first fetch, and each pull on the list either resets the rows and paging cursor (pull from the
 * top) or keeps them and asks for the next page (pull from the bottom). Replies arrive in
 * onSuccess or onFailure, which append rows to the shared data list or set an error message, then
 * post a runnable that rebuilds the adapter and ends the pull animation. Tapping a row opens a
 * detail activity chosen by channel, passing the row's id.
 */
package com.allelia.sndsxx.view.dzfw;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.allelia.common.WFApplication;
import com.allelia.sndsxx.R;
import com.allelia.sndsxx.SndsApplication;
import com.allelia.sndsxx.adapter.ColorSimpleAdapter;
import com.allelia.wfclient.api.WFClient;
import com.allelia.wfclient.api.WFFailResponse;
import com.allelia.wfclient.api.WFProcedureInvocationData;
import com.allelia.wfclient.api.WFProcedureInvocationResult;
import com.allelia.wfclient.api.WFResponse;
import com.allelia.wfclient.api.WFResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GzcyListFragment extends Fragment
        implements AdapterView.OnItemClickListener, WFResponseListener, PullToRefreshBase.OnRefreshListener<ListView> {
    private static final String LOG_TAG = GzcyListFragment.class.getSimpleName();
    private PullToRefreshListView listView;
    private SimpleAdapter simpleAdapter;
    private ProgressDialog progressDialog;
    private Handler handler = null;
    /**
     * Rows build up across pages and are cleared only by a pull from the top; each map holds the
     * keys id, post_title, post_type and content_date that getSimplerAdapter binds to the item
     * layout.
     */
    private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
    private TextView msgView;

    private String msg = "";
    /**
     * Set while a request is in flight, so a second pull does not start another fetch; onRefresh
     * then only ends the pull animation.
     */
    private boolean isRefreshing = false;
    /**
     * Paging cursor sent as the third procedure parameter. Integer.MAX_VALUE asks for the first
     * page, and getData overwrites it with the id of each row it appends, so it ends as the last
     * row's id: a reply with ids 50, 49, 48 leaves 48, which the next bottom pull sends.
     */
    private int currentMinId = Integer.MAX_VALUE;

    /**
     * UI step posted through the handler after each reply: swaps in a fresh adapter over the whole
     * data list, shows or hides the message line depending on whether msg is empty, and ends the
     * pull animation.
     */
    Runnable getRefreshListViewUI() {
        return new Runnable() {
            @Override
            public void run() {
                // A fragment that has left its screen has no list to redraw.
                if (getActivity() == null) {
                    return;
                }
                // A new adapter each time, so the list redraws from the full accumulated data
                // rather than only the new page.
                simpleAdapter = getSimplerAdapter(getActivity(), data, R.layout.item_dzfw_nsfwts);
                listView.setAdapter(simpleAdapter);
                if (!msg.isEmpty()) {
                    msgView.setText(msg);
                    msgView.setVisibility(View.VISIBLE);
                } else {
                    msgView.setText("");
                    msgView.setVisibility(View.GONE);
                }
                listView.onRefreshComplete();
            }
        };
    }

    public GzcyListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Created on the thread that builds the views, so runnables posted from the reply
        // callbacks run on that thread.
        handler = new Handler();

        View rootView = inflater.inflate(R.layout.activity_dzfw_list_fragment, container, false);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.list_view);
        listView.setAdapter(null);
        // BOTH lets a pull from the top reload and a pull from the bottom load the next page; the
        // labels below apply only to the bottom loading layout.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        listView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.push_to_load));
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.push_is_loading));
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.push_release_to_load));
        msgView = (TextView) rootView.findViewById(R.id.textview_msg);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reset so the first request asks for the first page even when the view is recreated.
        currentMinId = Integer.MAX_VALUE;
        fetchData();
        showProDialog();
    }

    /**
     * Maps the four row keys, in order, to the four views of the item layout; the post_id view
     * holds the id that onItemClick reads back.
     */
    SimpleAdapter getSimplerAdapter(Context context, List<Map<String, String>> data, int resource) {
        String[] from = {"id", "post_title", "post_type", "content_date"};
        SimpleAdapter adapter =
                new ColorSimpleAdapter(context, data, resource, from, new int[]{R.id.post_id, R.id.label_dzfw_title, R.id.label_dzfw_zy, R.id.label_dzfw_sj});
        return adapter;
    }

    /**
     * Reads the channel from the host activity's intent extras, so it needs an attached activity
     * whose intent carries extras. isRefreshing is set here and cleared by the reply callbacks.
     */
    private void fetchData() {
        isRefreshing = true;
        WFClient wfClient = WFApplication.wfClient;
        WFProcedureInvocationData invocationData = new WFProcedureInvocationData("snds_breeze", "getReportLettersNextList");
        String channel = getActivity().getIntent().getExtras().getString("WF_CHANNEL_ID");
        String userName = SndsApplication.getConfig(getActivity()).userName;
        // Parameter order is user name, channel, then the cursor as a decimal string, e.g.
        // "2147483647" for the first page.
        String[] params = new String[]{userName, channel, String.valueOf(currentMinId)};
        invocationData.setParameters(params);
        wfClient.connectAndInvokeProcedure(invocationData, this);
    }

    @Override
    public void onSuccess(WFResponse response) {
        dismissProDialog();

        // The finally block redraws and clears isRefreshing even when parsing throws, so a
        // malformed reply does not leave the pull animation running; without isSuccessful the list
        // is redrawn unchanged.
        try {
            JSONObject resObject = ((WFProcedureInvocationResult) response).getResult();

            if (resObject.getBoolean("isSuccessful")) {
                getData(resObject);
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Parse JSONObject error : " + e.getMessage());
        } finally {
            // Call onRefreshComplete when the list has been refreshed.
            handler.post(getRefreshListViewUI());
            isRefreshing = false;
        }
    }

    @Override
    public void onFailure(WFFailResponse response) {
        dismissProDialog();

        String resText = response.getErrorMsg();
        Log.v(LOG_TAG, "Failed response text of getPostsNextListStatement is : " + resText);

        // The message persists until the next pull, header or footer, clears it.
        msg = "网络访问异常，请检查网络设置。\n下拉以刷新";
        handler.post(getRefreshListViewUI());
        // Cleared after posting the redraw, as in onSuccess, so the next pull can start a fetch.
        isRefreshing = false;
    }

    /**
     * Appends one map per element of resultSet without clearing data, so pages add up; a missing
     * resultSet adds nothing. A JSON error in an element stops the loop but keeps rows already
     * added from that reply.
     */
    private void getData(JSONObject result) {
        try {
            if (result.has("resultSet")) {
                JSONArray values = result.getJSONArray("resultSet");
                for (int i = 0; i < values.length(); i++) {
                    JSONObject item = values.getJSONObject(i);
                    Map<String, String> dataMap = new HashMap<String, String>();
                    currentMinId = item.getInt("id");
                    dataMap.put("id", String.valueOf(currentMinId));
                    dataMap.put("post_type", item.getString("post_type"));
                    dataMap.put("post_title", item.getString("post_title"));

                    String content_date = null;
                    if (item.has("content_date"))
                        content_date = item.getString("content_date");
                    // Keeps only the first ten characters, e.g. a 19-character timestamp shrinks
                    // to 10; a missing or shorter value becomes an empty string.
                    if (content_date != null && content_date.length() >= 10)
                        content_date = content_date.substring(0, 10);
                    else
                        content_date = "";
                    dataMap.put("content_date", content_date);
                    data.add(dataMap);
                }
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Do work to refresh the list here.
        Log.d(LOG_TAG, "onRefresh...");
        // A pull during a fetch only ends its own animation, so a page is not requested twice.
        if (!isRefreshing) {
            // Top pull: clear message, rows and cursor to restart from the first page. Bottom
            // pull: keep rows and cursor to fetch the page after the last id.
            if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                msg = "";
                data.clear();
                currentMinId = Integer.MAX_VALUE;
            } else if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                msg = "";
            }
            fetchData();
        } else {
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id comes from the tapped row's post_id view rather than from data by position.
        TextView tvId = (TextView) view.findViewById(R.id.post_id);
        Intent intent = new Intent();
        intent.putExtra("item_name", getActivity().getIntent().getStringExtra("item_name"));
        intent.putExtra("WF_CHANNEL_ID", getActivity().getIntent().getStringExtra("WF_CHANNEL_ID"));
        intent.putExtra("postid", tvId.getText().toString());

        String channel = getActivity().getIntent().getStringExtra("WF_CHANNEL_ID");
        // The channel value picks the detail activity; JzxxViewActivity, for one, loads its record
        // from the postid extra set above.
        if ("1008".equals(channel) || "1009".equals(channel)) {
            intent.setClass(getActivity(), WfwjViewActivity.class);
        } else if ("1005".equals(channel)) {
            intent.setClass(getActivity(), JzxxViewActivity.class);
        } else if ("1006".equals(channel)) {
            intent.setClass(getActivity(), ZxzxViewActivity.class);
        }
        startActivity(intent);
    }

    /**
     * 显示进度条对话框
     */
    private void showProDialog() {
        // Built once and reused; cancelable, so the user can dismiss it while the request
        // continues.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("正在载入...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }

    /**
     * 隐藏进度条对话框
     */
    private void dismissProDialog() {
        // Does nothing when no dialog has been created yet.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
