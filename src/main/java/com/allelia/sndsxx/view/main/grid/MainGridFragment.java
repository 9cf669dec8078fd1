/*
 * Base fragment that inflates a grid, lets a subclass choose its resource arrays, and binds them
 * to a SimpleAdapter with a per-item image, text and background color. onCreateView fixes the
 * order of steps: look up the grid, call the subclass's getItems to fill the arrays through
 * initItems, then build the adapter and register this fragment as the click listener. Subclasses
 * therefore supply only getItems and onItemClick. Text color follows the hosting MainActivity's
 * currentTheme.
 */
package com.allelia.sndsxx.view.main.grid;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.allelia.sndsxx.R;
import com.allelia.sndsxx.view.main.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class MainGridFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * Parallel arrays filled by initItems and indexed by grid position; itemImg stays null when
	 * the image-name array is empty.
	 */
	int[] itemImg;
	String[] itemText;
	String[] itemDesc;
	String[] bgColor;
	GridView gridView;
	MainActivity activity;

	protected abstract void getItems();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The host must be a MainActivity, or the cast throws; the view binder later reads its
		// currentTheme.
		this.activity = (MainActivity) this.getActivity();
		
		View rootView = inflater.inflate(R.layout.activity_grid_fragment,
				container, false);

		// Looked up before getItems because subclasses call gridView.setNumColumns inside it.
		gridView = (GridView)rootView.findViewById(R.id.grid_fragment);
		getItems();

		SimpleAdapter adapter = getSimpleAdapter(itemImg, itemText, itemDesc, bgColor);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		
		return rootView;
	}
	
	protected void initItems(int img, int text,int desc,int color){
		// Drawable names are turned into resource ids by name in the app package; a name with no
		// matching drawable yields 0.
		String[] itemImgNames = this.getResources().getStringArray(img);
		if(itemImgNames.length >= 1){
			itemImg = new int [itemImgNames.length];
			for(int i=0;i<itemImgNames.length;i++){
				itemImg[i] = this.getResources().getIdentifier(itemImgNames[i],"drawable","com.allelia.sndsxx");
			}
		}
		itemText = this.getResources().getStringArray(text);
		bgColor = this.getResources().getStringArray(color);
		itemDesc = this.getResources().getStringArray(desc);	
	}

	private SimpleAdapter getSimpleAdapter(int[] imageArray,String[] itemTextArray,String[] itemDescArray,String[] bgColor) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		// The text array sets the item count. The color array, and the image ids when they are
		// non-empty, must be at least as long.
		for(int i=0;i<itemTextArray.length;i++){
			HashMap<String, Object> map = new HashMap<String, Object>();
			// With no image ids, every cell falls back to the launcher icon. For example, an empty
			// image-name array leaves itemImg null, so all cells show it.
			if(imageArray != null && imageArray.length > 0){
				map.put("itemImg",imageArray[i]);
			}else{
				map.put("itemImg", R.drawable.ic_launcher);
			}
			map.put("itemText", itemTextArray[i]);
			map.put("bgColor",bgColor[i]);
			data.add(map);
		}
		
		SimpleAdapter simpleAdapter = new SimpleAdapter(this.getActivity().getApplicationContext(), data,
				R.layout.item_grid, new String[] { "itemImg", "itemText", 
				"bgColor"}, new int[] {
			            R.id.item_grid_img,R.id.item_grid_text, R.id.item_grid });
		simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {

				// Returning true marks the background as handled. The text case returns false, so
				// SimpleAdapter still sets the text and binds the image itself.
				if (view.getId() == R.id.item_grid) {

					((LinearLayout) view).setBackgroundColor(Color.parseColor((String) data));
	
					return true;

				}else if(view.getId() == R.id.item_grid_text){
					// A "light" theme gets dark text; any other value, null included, gets light
					// text.
					if("light".equals(activity.currentTheme)){
						((TextView) view).setTextColor(activity.getResources().getColor(R.color.dark));
					}else{
						((TextView) view).setTextColor(activity.getResources().getColor(R.color.light));
					}
					
					((TextView) view).setSingleLine(true);
					ViewGroup.LayoutParams layoutParams = ((TextView) view).getLayoutParams();
					layoutParams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
					((TextView) view).setLayoutParams(layoutParams);
				}
				return false;
			}
		});
		return simpleAdapter;
	}

	@Override	
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the fragment add items to the host's options menu.
		this.setHasOptionsMenu(true);
	}
}
