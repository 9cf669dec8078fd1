/*
 * Shows a tree of revenue offices, parsed from a bundled JSON resource or from the same shape
 * returned by a remote procedure, as a flat indented list whose rows expand and collapse in place.
 * Loading fills data with top-level offices, and handler message 0 then makes data the adapter's
 * list, so expanding a row inserts its children into that same list and collapsing removes them. A
 * search reloads the JSON, prunes the tree in the background to matching branches and flattens it
 * fully expanded. Tapping a row stores that office on the application and opens the map screen.
 */
package com.allelia.sndsxx.view.dzfw;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.allelia.common.WFApplication;
import com.allelia.sndsxx.R;
import com.allelia.sndsxx.SndsApplication;
import com.allelia.sndsxx.utils.DensityUtil;
import com.allelia.sndsxx.view.gzfw.MapActivity;
import com.allelia.sndsxx.view.gzfw.RevenueOffice;
import com.allelia.wfclient.api.WFClient;
import com.allelia.wfclient.api.WFFailResponse;
import com.allelia.wfclient.api.WFProcedureInvocationData;
import com.allelia.wfclient.api.WFProcedureInvocationResult;
import com.allelia.wfclient.api.WFResponse;
import com.allelia.wfclient.api.WFResponseListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SsdtActivity extends DzfwBaseActivity implements Handler.Callback,
		WFResponseListener {

	/**
	 * Indentation per tree level in dp, converted to pixels in getView.
	 */
	private static final int PADDING_WIDTH = 10;
	private static final String LOG_TAG = SsdtActivity.class.getName();

	ListView listView;
	EditText etInput;
	Button btnSearch;
	SimpleAdapter simpleAdapter;
	SsdtActivity activity;

	private Handler handler = null;

	private SndsApplication app;
	/**
	 * Top-level offices after parsing; once shown it also holds the visible expanded children,
	 * because listData and the adapter refer to this same list.
	 */
	private List<RevenueOffice> data;
	/**
	 * The list the adapter shows and that clicks index into; it must be assigned before each new
	 * OfficeAdapter because the constructor reads it.
	 */
	private List<RevenueOffice> listData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = this;
		
		setContentView(R.layout.activity_ssdt);
		// The launching intent must carry an item_name extra, used as the action bar title.
		initActionBar(getIntent().getExtras().getString("item_name"));

		app = (SndsApplication) this.getApplication();
		// Created on the main thread, so loaders that send messages here update the list on the UI
		// thread.
		handler = new Handler(this);
		listView = (ListView) findViewById(R.id.listview_nsfwts);

		etInput = (EditText) findViewById(R.id.nsfwts_etInput);
		etInput.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Clearing the box reloads the full tree, undoing the pruning of an earlier search.
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s)) {
					getDataLocal();
				}
			}
		});
		btnSearch = (Button) findViewById(R.id.nsfwts_btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String keyword = etInput.getText().toString();
				// Only the trimmed text is checked for emptiness; the untrimmed keyword is what
				// gets matched, so surrounding spaces must also appear in names.
				if (keyword.trim().length() > 0) {
					try {
						// Searching prunes data in place, so it is reloaded first; otherwise a
						// second search would only see what the first one left, along with its
						// expansion flags.
						loadJsonLocal();
						filterData(keyword);
					} catch (IOException e) {
						Log.e(LOG_TAG, "税所地址地图数据不存在", e);
						handler.sendEmptyMessage(1);
					} catch (JSONException e) {
						Log.e(LOG_TAG, "税所地址地图数据格式错误", e);
						handler.sendEmptyMessage(1);
					}
				} else {
					displayMsg("请输入搜索内容");
				}
			}
		});
		getDataLocal();
	}
	
	private void filterData(final String keyword) {
		new AsyncTask<String, Void, List<RevenueOffice>>() {
			@Override
			protected List<RevenueOffice> doInBackground(String... params) {
				return searchData(params[0]);
			}

			@Override
			protected void onPostExecute(List<RevenueOffice> result) {
                // Flattens before display; result is data itself, so listData again refers to the
                // list that expand and collapse edit.
                unfolderSearchResult(result);
                listData = result;
                listView.setAdapter(new OfficeAdapter(SsdtActivity.this));
				if (result == null || result.size() == 0) {
					displayMsg("未搜索到相关数据");
				}
			}

			// Re-reads size() while inserting, so the loop later reaches the inserted children and
			// expands theirs too. Example: [A] with A→B→C becomes [A, B], then [A, B, C], all
			// marked unfolded. Several children are each inserted at i+1, so later ones end up
			// above earlier ones.
			private void unfolderSearchResult(List<RevenueOffice> result) {
				for (int i = 0; i < result.size(); i++) {
					result.get(i).isUnfold = true;
					List<RevenueOffice> plist = result.get(i).items;
					for (int j = 0; j < plist.size(); j++) {
						RevenueOffice ro = plist.get(j);
						ro.isUnfold = true;
						result.add(i+1, ro);
					}
				}
			}

		}.execute(keyword);
	}
	
	/**
	 * Keeps a top-level office when its name contains the keyword or when pruning left it any
	 * descendants, using case-sensitive String.contains. Returns data itself, not a copy.
	 */
	private List<RevenueOffice> searchData(String keyword) {
		Iterator<RevenueOffice> it = data.iterator();
        while (it.hasNext()) {
        	RevenueOffice ro = scanData(keyword, it.next());
        	if (!ro.name.contains(keyword) && ro.items.size() == 0) {
        		it.remove();
        	}
        }
		return data;
	}

	/**
	 * Depth-first: prunes each child's subtree first, then drops the child if neither its name
	 * matches nor any descendant survived. Example: keyword "C" on A→B→C keeps C by name, then B
	 * and A because each still has one item.
	 */
	private RevenueOffice scanData(String keyword, RevenueOffice ro) {
		Iterator<RevenueOffice> it = ro.items.iterator();
		while (it.hasNext()) {
        	RevenueOffice item = it.next();
        	item = scanData(keyword, item);
        	if (!item.name.contains(keyword) && item.items.size() == 0) {
        		it.remove();
        	}
        }
		return ro;
	}

	/**
	 * Message 0 asks handleMessage to show data; message 1 reports failure.
	 */
	private void getDataLocal() {
		try {
			loadJsonLocal();
			handler.sendEmptyMessage(0);
		} catch (IOException e) {
			Log.e(LOG_TAG, "税所地址地图数据不存在", e);
			handler.sendEmptyMessage(1);
		} catch (JSONException e) {
			Log.e(LOG_TAG, "税所地址地图数据格式错误", e);
			handler.sendEmptyMessage(1);
		}
	}
	
	private void loadJsonLocal() throws IOException, JSONException {
		// Reads the raw resource into one buffer sized by available(), decodes it as UTF-8 and
		// expects a top-level object holding an ssdzdt array.
		InputStream inputStream = getResources().openRawResource(R.raw.ssdzdt);
        int length = inputStream.available();
        byte[] buffer = new byte[length];          
        inputStream.read(buffer);            
        String sJson = EncodingUtils.getString(buffer, "UTF-8");
        inputStream.close();
        JSONObject resObject = new JSONObject(sJson);
        data = new ArrayList<RevenueOffice>();
        JSONArray jArray = resObject.getJSONArray("ssdzdt");
        for (int i = 0; i < jArray.length(); i++) {
        	parseJsonData(jArray.getJSONObject(i));
        }
	}
	
	private void getData() {
		WFClient wfClient = WFApplication.wfClient;
		WFProcedureInvocationData invocationData = new WFProcedureInvocationData("snds", "sc_ssdzdt");
		String[] params = new String[0];
		invocationData.setParameters(params);
		wfClient.connectAndInvokeProcedure(invocationData, this);
	}

	
	@Override
	public void onSuccess(WFResponse response) {
		// A null or empty response is ignored and no message is sent; otherwise parsing follows
		// the same path as loadJsonLocal.
		if(response != null && response.getResponseText().length() > 0) {
			try {
				JSONObject resObject = ((WFProcedureInvocationResult) response).getResult();
				data = new ArrayList<RevenueOffice>();
				JSONArray jArray = resObject.getJSONArray("ssdzdt");
				for (int i = 0; i < jArray.length(); i++) {
					parseJsonData(jArray.getJSONObject(i));
				}
				handler.sendEmptyMessage(0);
			} catch (JSONException e) {
				Log.e(LOG_TAG, "税所地址地图数据格式错误", e);
				handler.sendEmptyMessage(1);
			}
		}
	}

	@Override
	public void onFailure(WFFailResponse failResponse) {

	}
	
	/**
	 * Builds one collapsed level-0 office from an object that must have name, coords, contents and
	 * items; org.json getters throw JSONException when any is absent, which callers report as
	 * message 1.
	 */
	private void parseJsonData(JSONObject jObj) throws JSONException {
		RevenueOffice ro = new RevenueOffice();
		ro.name = jObj.getString("name");
		ro.level = 0;
		List<String> coords = new ArrayList<String>();
		JSONArray coordsArray = jObj.getJSONArray("coords");
		for (int i = 0; i < coordsArray.length(); i++) {
			coords.add(coordsArray.getString(i));
		}
		ro.coords = coords;
		List<String> contents = new ArrayList<String>();
		JSONArray contentsArray = jObj.getJSONArray("contents");
		for (int i = 0; i < contentsArray.length(); i++) {
			contents.add(contentsArray.getString(i));
		}
		ro.contents = contents;
		List<RevenueOffice> objects = new ArrayList<RevenueOffice>();
		JSONArray itemsArray = jObj.getJSONArray("items");
		if (itemsArray != null && itemsArray.length() > 0) {
			for (int i = 0; i < itemsArray.length(); i++) {
				JSONObject obj = itemsArray.getJSONObject(i);
				objects.add(parseJsonItem(obj, ro));
			}
		}
		ro.items = objects;
		ro.isUnfold = false;
		data.add(ro);
	}

	/**
	 * Recursive: the level is the parent's plus one, isChild enables indentation, and each child
	 * is parsed with this node as its parent, so missing coordinates cascade down from the nearest
	 * ancestor that has two.
	 */
	private RevenueOffice parseJsonItem(JSONObject jObj, RevenueOffice parent) throws JSONException {
		RevenueOffice ro = new RevenueOffice();
		ro.name = jObj.getString("name");
		ro.level = parent.level + 1;
		ro.isChild = true;
		// if coords has exactly two values, use it, otherwise use parent's
		List<String> coords = new ArrayList<String>();
		if (jObj.has("coords") && jObj.getJSONArray("coords").length() == 2) {
			JSONArray coordsArray = jObj.getJSONArray("coords");
			for (int i = 0; i < coordsArray.length(); i++) {
				coords.add(coordsArray.getString(i));
			}
		} else {
			coords.addAll(parent.coords);
		}
		ro.coords = coords;
		List<String> contents = new ArrayList<String>();
		JSONArray contentsArray = jObj.getJSONArray("contents");
		for (int i = 0; i < contentsArray.length(); i++) {
			contents.add(contentsArray.getString(i));
		}
		ro.contents = contents;
		List<RevenueOffice> objects = new ArrayList<RevenueOffice>();
		JSONArray itemsArray = jObj.getJSONArray("items");
		if (itemsArray != null && itemsArray.length() > 0) {
			for (int i = 0; i < itemsArray.length(); i++) {
				JSONObject obj = itemsArray.getJSONObject(i);
				objects.add(parseJsonItem(obj, ro));
			}
		}
		ro.items = objects;
		ro.isUnfold = false;
		return ro;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// The adapter is built over data itself, so later expand and collapse edits to data appear
		// in the list.
		if (msg.what == 0) {
			listData = data;
			listView.setAdapter(new OfficeAdapter(this));
			listView.setOnItemClickListener(itemClick);
		} else {
			displayMsg("获取数据失败");
		}
		return false;
	}
	
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// position indexes listData, the flattened visible list, so any row, parent or child,
			// maps directly to its office, which reaches the map screen through the application
			// object.
			app.office = listData.get(position);
			
			Intent intent = new Intent(SsdtActivity.this, MapActivity.class);
			startActivity(intent);
		}
	};

	private class OfficeAdapter extends ArrayAdapter<RevenueOffice> {

		private static final int ResourceId = R.layout.item_office;
		private LayoutInflater layoutIn;

		public OfficeAdapter(Context context) {
			// ArrayAdapter keeps the list reference passed here, so changes to listData are what
			// notifyDataSetChanged shows.
			super(context, ResourceId, listData);
			this.layoutIn = LayoutInflater.from(context);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final RevenueOffice ro = getItem(position);
			final ViewHolder holder;
			if (convertView == null) {
				convertView = layoutIn.inflate(R.layout.item_office, null);
				holder = new ViewHolder();
				holder.txtName = (TextView) convertView.findViewById(R.id.office_txtName);
				holder.imgMore = (CheckBox) convertView.findViewById(R.id.office_imgMore);
				holder.btnPadding = (Button) convertView.findViewById(R.id.office_padding);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.txtName.setText(ro.name);
			// Leaves always show as checked; parents show whether they are expanded.
			if(ro.items.size() > 0) {
				holder.imgMore.setChecked(ro.isUnfold);
			} else {
				holder.imgMore.setChecked(true);
			}
			
			// The listener is replaced on every bind; a recycled row would otherwise act on an
			// earlier row's office and position.
			holder.imgMore.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(ro.items.size() > 0) {
						ro.isUnfold = !ro.isUnfold;
						holder.imgMore.setChecked(ro.isUnfold);
						refreshChildren(ro, position, ro.isUnfold);
					}
				}
			});
			
			if(ro.isChild) {
				Log.d(LOG_TAG, "level = " + ro.level + " : " + ro.name);
				// Indentation grows with depth: level 2 gives twice dip2px(activity, 10) pixels.
				holder.btnPadding.getLayoutParams().width = DensityUtil.dip2px(activity, PADDING_WIDTH) * ro.level;
				holder.btnPadding.setVisibility(View.VISIBLE);
			} else {
				holder.btnPadding.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		/**
		 * Expanding inserts each direct child, collapsed, at the row after the parent; because
		 * each goes to the same index, A with children B, C becomes [A, C, B]. Collapsing first
		 * collapses an expanded child's own subtree recursively, then removes the child from data
		 * by equality, so every visible descendant leaves the list.
		 */
		private void refreshChildren(RevenueOffice ro, int nowItem, boolean isUnfold) {
			int position = nowItem + 1;
			int itemsNumber = ro.items.size();
			if(isUnfold) {
				for (int i = 0; i < itemsNumber; i++) {
					RevenueOffice child = ro.items.get(i);
					child.isUnfold = false;
					data.add(position, child);
				}
			} else {
				for (int i = 0; i < itemsNumber; i++) {
					RevenueOffice child = ro.items.get(i);
					if(child.isUnfold) {
						refreshChildren(child, position, isUnfold);
					}
					data.remove(child);
				}
			}
			// data is the list this adapter wraps, so notifying redraws the rows from its new
			// contents.
			notifyDataSetChanged();
		}

		private class ViewHolder {
			public TextView txtName;
			public CheckBox imgMore;
			public Button btnPadding;
		}
	}
}
