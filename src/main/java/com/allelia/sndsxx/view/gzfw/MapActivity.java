/*
 * Map screen that marks and centers on one office position taken from the application's office
 * object and lists that office's content lines below the map. onCreate initialises the map SDK
 * before inflating the layout, then reads the coordinates, adds the marker, centers the map at
 * zoom 18 and fills the list. Tapping the marker opens an info window listing the same content
 * lines; tapping the window hides it. The lifecycle overrides forward resume, pause and destroy to
 * the MapView.
 */
package com.allelia.sndsxx.view.gzfw;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfigeration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.allelia.sndsxx.R;
import com.allelia.sndsxx.SndsApplication;
import com.allelia.sndsxx.view.CommonActivity;
import com.allelia.sndsxx.view.NoScrollListView;

public class MapActivity extends CommonActivity {
	private MapView mapview;
	private BaiduMap baiduMap;
	private NoScrollListView listview;
	private InfoWindow window;
	private SndsApplication app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView inflates the layout that contains the map view.
		SDKInitializer.initialize(getApplicationContext());	
		setContentView(R.layout.activity_map);
		initActionBar("税所地图");
		app=(SndsApplication)getApplication();
		
		mapview = (MapView) findViewById(R.id.bmapView);
		baiduMap = mapview.getMap();
		listview=(NoScrollListView) findViewById(R.id.map_listview);
		
		baiduMap.setMyLocationConfigeration(new MyLocationConfigeration
				(MyLocationConfigeration.LocationMode.NORMAL, true, null));
		// coords holds longitude at index 0 and latitude at index 1, the reverse of LatLng's
		// argument order, so they are swapped when passed on.
		double longitude=Double.parseDouble(app.office.coords.get(0));
		double latitude=Double.parseDouble(app.office.coords.get(1));
		System.out.println("latitude="+latitude+"  longitude="+longitude);
		setMapView(latitude,longitude);
		setMapCenter(latitude,longitude);
		setListData();
	}
	private void setMapView(double latitude,double longitude)
	{
		LatLng point = new LatLng(latitude, longitude);
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.b_poi);
		OverlayOptions overlay = new MarkerOptions().position(point).icon(bitmap);
		baiduMap.addOverlay(overlay);
		
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
 
			// Shows the office info window slightly above the clicked marker.
			@Override
			public boolean onMarkerClick(Marker marker) {
				LatLng ll = marker.getPosition();
				// Converts the marker to screen coordinates, moves it up 47 pixels (screen y grows
				// downward) and converts back, so the window sits above the marker icon.
				Point p = baiduMap.getProjection().toScreenLocation(ll);
				p.y -= 47;
				LatLng llInfo = baiduMap.getProjection().fromScreenLocation(p);
				InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick() {
						baiduMap.hideInfoWindow();

					}
				};
				// A new popup view is inflated on every click; window keeps only the latest one.
				window = new InfoWindow(getPopupView(), llInfo, listener);
				baiduMap.showInfoWindow(window);
				// Returning true marks the click as handled by this listener.
				return true;
			}
		});
	}

	private void setMapCenter(double latitude,double longitude)
	{
		LatLng cenpt = new LatLng(latitude, longitude);
		// Zoom level 18 is applied together with the center in one status update.
		MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(18).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		baiduMap.setMapStatus(mMapStatusUpdate);
	}
	
	private View getPopupView()
	{
		View view = getLayoutInflater().inflate(R.layout.window_map, null);
		com.allelia.sndsxx.view.NoScrollListView listview=(com.allelia.sndsxx.view.NoScrollListView)view.findViewById(R.id.mappop_ListView);
		// Uses the same contents list as the list under the map, but with the popup's row layout.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.item_revenue_pop, R.id.revenue_txtItem,
				app.office.contents); 
		listview.setAdapter(adapter);
		return view;
	}
	
	private void setListData()
	{
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.item_revenue, R.id.revenue_txtItem,
				app.office.contents); 
		listview.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The MapView's own lifecycle methods must be forwarded from the activity's matching
		// callbacks.
		mapview.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapview.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mapview.onPause();
	}

}
