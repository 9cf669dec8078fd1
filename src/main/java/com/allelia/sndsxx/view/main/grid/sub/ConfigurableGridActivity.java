/*
 * Activity counterpart of the grid fragment: it shows the same grid layout, titles its action bar
 * with the "item_name" extra, and lets subclasses pick resource arrays in getItems and handle
 * taps. onCreate sets the content view, reads the extra and looks up the grid. It then calls
 * getItems and only after that builds the adapter from the filled arrays and registers the
 * activity as the click listener. Unlike the fragment version, text is always drawn in the light
 * color.
 */
package com.allelia.sndsxx.view.main.grid.sub;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.allelia.sndsxx.R;
import com.allelia.sndsxx.view.CommonActivity;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class ConfigurableGridActivity extends CommonActivity implements AdapterView.OnItemClickListener {
	int[] itemImg;
	String[] itemText;
	String[] itemDesc;
	String[] bgColor;
	GridView gridView;

	protected abstract void getItems();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_grid_fragment);
		// The starting intent must carry extras with "item_name"; with no extras, getExtras
		// returns null and getString throws.
		Bundle bundle = this.getIntent().getExtras();
		String itemName = bundle.getString("item_name");
		initActionBar(itemName);
		
		// Must come before getItems, which sets the column count on this view.
		gridView = (GridView)this.findViewById(R.id.grid_fragment);
		getItems();
		
		SimpleAdapter adapter = getSimpleAdapter(this, itemImg, itemText, itemDesc, bgColor);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	protected void initItems(int img, int text,int desc,int color){
		String[] itemImgNames = this.getResources().getStringArray(img);
		// An empty image-name list leaves itemImg null, so every cell gets the launcher icon.
		// Otherwise each name becomes a drawable id, or 0 if none matches.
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
	
	private SimpleAdapter getSimpleAdapter(final Context context, int[] imageArray,String[] itemTextArray,String[] itemDescArray,String[] bgColor) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		// The item count comes from the text array; the colors, and the image ids when non-empty,
		// must be at least as long.
		for(int i=0;i<itemTextArray.length;i++){
			HashMap<String, Object> map = new HashMap<String, Object>();
			if(imageArray != null && imageArray.length > 0){
				map.put("itemImg",imageArray[i]);
			}else{
				map.put("itemImg", R.drawable.ic_launcher);
			}
			map.put("itemText", itemTextArray[i]);
			map.put("bgColor",bgColor[i]);
			data.add(map);
		}
		
		SimpleAdapter simpleAdapter = new SimpleAdapter(context, data,
				R.layout.item_grid, new String[] { "itemImg", "itemText", 
				"bgColor"}, new int[] {
			            R.id.item_grid_img,R.id.item_grid_text, R.id.item_grid });
		simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {

				// Background colors are parsed as color strings such as #RRGGBB, and an
				// unparseable value throws. Returning true skips default binding for the layout,
				// while false lets SimpleAdapter still set the image and text.
				if (view.getId() == R.id.item_grid) {

					((LinearLayout) view).setBackgroundColor(Color.parseColor((((String) data))));
	
					return true;
				}else if(view.getId() == R.id.item_grid_text){
					((TextView) view).setTextColor(context.getResources().getColor(R.color.light));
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

}
