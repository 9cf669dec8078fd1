/*
 * Searches posts by title within one channel and lists them in a pull-to-refresh list that pages
 * backwards by post id. The query button and pulls set the shared state (searchTitle,
 * currentMinId, data, msg), then call fetchData, which invokes the remote procedure
 * "searchPostsNextList". The response arrives in onSuccess or onFailure. onSuccess appends rows
 * through getData, and both callbacks post getRefreshListViewUI to the handler to redraw the list
 * and message. isRefreshing blocks a second request while one is running, and tapping a row opens
 * DzfwViewActivity with that row's post id.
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
import android.widget.Button;
import android.widget.EditText;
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

public class DzfwSearchFragment extends Fragment implements
        AdapterView.OnItemClickListener, WFResponseListener,
        PullToRefreshBase.OnRefreshListener<ListView> {

    private static final String LOG_TAG = DzfwSearchFragment.class
            .getSimpleName();

    private PullToRefreshListView listView;

    private TextView msgView;

    private EditText editTextBt;

    private Button buttonQuery;

    private Button buttonClear;

    private SimpleAdapter simpleAdapter;

    /**
     * Created in onCreateView, so posted redraws run on the thread that built the views.
     */
    private Handler handler = null;

    /**
     * Rows shared by getData, which appends to it, the redraw, which shows it, and the reset
     * paths, which clear it; keys match the "from" array in getSimplerAdapter.
     */
    private List<Map<String, String>> data = new ArrayList<Map<String, String>>();

    /**
     * Non-empty text switches the redraw to show msgView; the empty string hides it.
     */
    private String msg = "";

    private ProgressDialog progressDialog;

    /**
     * Set in fetchData and cleared only in onSuccess and onFailure; while true, query presses are
     * ignored and pulls end at once.
     */
    private boolean isRefreshing = false;

    /**
     * Paging cursor sent with each request; Integer.MAX_VALUE means start from the first page, and
     * getData moves it to the id of the last row received.
     */
    private int currentMinId = Integer.MAX_VALUE;

    /**
     * Title captured when the query button is pressed; later footer pulls reuse it, so editing the
     * text box alone does not change what they fetch.
     */
    private String searchTitle = "";

    /**
     * Rebuilds a new adapter over the whole data list on every response rather than notifying the
     * old one, then updates the message and ends the pull animation.
     */
    Runnable getRefreshListViewUI() {
        return new Runnable() {
            @Override
            public void run() {
                // A fragment that has left its screen has no list to redraw.
                if (getActivity() == null) {
                    return;
                }
                simpleAdapter = getSimplerAdapter(getActivity(), data,
                        R.layout.item_dzfw);
                listView.setAdapter(simpleAdapter);

                if (!msg.isEmpty()) {
                    msgView.setText(msg);
                    msgView.setVisibility(View.VISIBLE);
                } else {
                    msgView.setText("");
                    msgView.setVisibility(View.GONE);
                }
                // Also ends the refresh state for fetches started by the query button, where no
                // pull is in progress.
                listView.onRefreshComplete();
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        handler = new Handler();

        View rootView = inflater.inflate(R.layout.activity_dzfw_search_fragment,
                container, false);

        listView = (PullToRefreshListView) rootView.findViewById(R.id.list_view);

        // Set a listener to be invoked when the list should be refreshed.
        listView.setAdapter(null);
        // BOTH lets a header pull reload from the start and a footer pull load the next page;
        // onRefresh tells them apart by the current mode.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        // The (false, true) proxy covers only the footer loading layout, so these three labels
        // change the end-of-list texts and leave the header's defaults.
        listView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.push_to_load));
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.push_is_loading));
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.push_release_to_load));

        msgView = (TextView) rootView.findViewById(R.id.textview_msg);
        editTextBt = (EditText) rootView.findViewById(R.id.id_edittext_bt);

        buttonQuery = (Button) rootView.findViewById(R.id.button_query);
        buttonClear = (Button) rootView.findViewById(R.id.button_clear);

        buttonQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new query resets paging and clears the old rows before fetching, otherwise
                // results of two searches would mix; one still running is left to finish first.
                if (isRefreshing) {
                    return;
                }
                searchTitle = editTextBt.getText().toString();
                data.clear();
                msg = "";
                currentMinId = Integer.MAX_VALUE;
                fetchData();
                // The dialog is shown only for query presses; pulls rely on the list's own
                // indicator, and either callback dismisses it.
                showProDialog();
            }
        });

        buttonClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the cursor and title and empties the list, so a footer pull starts over
                // instead of appending the newest posts below the old rows.
                data.clear();
                listView.setAdapter(null);
                msg = "";
                currentMinId = Integer.MAX_VALUE;
                searchTitle = "";
                editTextBt.setText("");
                msgView.setText("");
                msgView.setVisibility(View.GONE);
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Resets the cursor once more after the activity exists, so the first pull starts from the
        // first page.
        currentMinId = Integer.MAX_VALUE;
    }

    /**
     * Maps each key to the view at the same index: id to post_id, post_title to the title label,
     * post_excerpt to the summary label, and content_date to the date label; onItemClick reads the
     * id back from post_id.
     */
    SimpleAdapter getSimplerAdapter(Context context,
                                    List<Map<String, String>> data, int resource) {

        String[] from = {"id", "post_title", "post_excerpt", "content_date"};

        SimpleAdapter adapter = new ColorSimpleAdapter(context,
                data, resource, from, new int[]{
                R.id.post_id, R.id.label_dzfw_title, R.id.label_dzfw_zy,
                R.id.label_dzfw_sj});

        return adapter;
    }

    private void fetchData() {
        // Set before the call so that a pull or query arriving before the response is turned away.
        isRefreshing = true;
        WFClient wfClient = WFApplication.wfClient;
        WFProcedureInvocationData invocationData = new WFProcedureInvocationData(
                "snds_breeze", "searchPostsNextList");
        // The hosting activity's intent must carry extras with the channel id, since getExtras()
        // is dereferenced directly.
        String channel = getActivity().getIntent().getExtras()
                .getString("WF_CHANNEL_ID");
        // Order is title, channel, cursor, user name; a first request with an empty title sends
        // "", the channel, "2147483647" and the user name.
        String[] params = new String[]{searchTitle, channel,
                String.valueOf(currentMinId),
                SndsApplication.getConfig(getActivity()).userName};
        invocationData.setParameters(params);
        wfClient.connectAndInvokeProcedure(invocationData, this);
    }

    /**
     * Rows are appended only when isSuccessful is true; a false flag adds nothing and sets no
     * message. The finally block always posts the redraw and releases isRefreshing, so a malformed
     * response still ends the pull and allows the next request.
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
            handler.post(getRefreshListViewUI());
            isRefreshing = false;
        }
    }

    @Override
    public void onFailure(WFFailResponse response) {
        // Rows already listed are kept; only the message is set, and the redraw shows it above
        // them.
        dismissProDialog();
        String resText = response.getErrorMsg();
        Log.v(LOG_TAG,
                "Failed response text of getPostsNextListStatement is : "
                        + resText);

        // Shown until the next pull, header or footer, or query clears msg.
        msg = "网络访问异常，请检查网络设置。\n下拉以刷新";
        handler.post(getRefreshListViewUI());

        isRefreshing = false;
    }

    /**
     * Appends one map per result row and moves the cursor to each row's id in turn. For rows with
     * ids 57, 52 and 49, currentMinId ends at 49, and the next footer pull sends "49". A missing
     * "resultSet" or an empty array leaves both data and the cursor unchanged. A JSONException
     * stops the loop, and rows added before it stay.
     */
    private void getData(JSONObject result) {

        String content_date;
        try {
            if (result.has("resultSet")) {
                JSONArray values = result.getJSONArray("resultSet");
                for (int i = 0; i < values.length(); i++) {
                    JSONObject item = values.getJSONObject(i);
                    Map<String, String> dataMap = new HashMap<String, String>();
                    currentMinId = item.getInt("id");
                    dataMap.put("id", String.valueOf(currentMinId));
                    dataMap.put("post_excerpt", item.getString("post_excerpt"));
                    dataMap.put("post_title", item.getString("post_title"));

                    if (item.has("content_date")) {
                        content_date = item.getString("content_date");
                    } else {
                        content_date = null;
                    }

                    // Keeps only the first 10 characters: a 19-character timestamp shrinks to 10,
                    // and a missing value or one shorter than 10 becomes an empty string.
                    if ((content_date == null) || (content_date.length() < 10)) {
                        content_date = "";
                    } else {
                        content_date = content_date.substring(0, 10);
                    }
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
        Log.d(LOG_TAG, "onRefresh...");

        if (!isRefreshing) {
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

    /**
     * The post id comes from the row's post_id text view, not from data by position. item_name is
     * forwarded from this screen's intent for the detail screen's title.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        TextView tvId = (TextView) view.findViewById(R.id.post_id);

        Intent intent = new Intent();
        intent.putExtra("item_name", getActivity().getIntent().getStringExtra("item_name"));
        intent.putExtra("postid", tvId.getText().toString());
        intent.setClass(getActivity(), DzfwViewActivity.class);
        // 开启一个新的Activity
        startActivity(intent);
    }

    /**
     * Creates the dialog once on first use and reuses it; it can be cancelled by the user, which
     * does not stop the request.
     */
    private void showProDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("正在载入...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }

    /**
     * The dialog exists only after a query press, so responses to pulls made before any query find
     * it null.
     */
    private void dismissProDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

}
