package com.weltavel.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.weltavel.R;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

/**
 * 路线地图: shows the route's two ends that MyAuchanService.routePlanService sends (String extras
 * start_* and end_*, each end titled with its address) and centres on the start; started by
 * CallActivityPlugin with the Bundle "store_lat_lng" instead, it shows that store and centres on it.
 */
public class BaiduMapActivity extends Activity {
	private MapView mMapView = null;
	private BaiduMap mBaiduMap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK must be initialised before any MapView is created, whether here or by
		// inflating the layout.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_baidu_map);
		mMapView = new MapView(this);
		((ViewGroup) findViewById(R.id.mapview_layout)).addView(mMapView);
		mBaiduMap = mMapView.getMap();

		// The intent must carry extras. Without them, or without the store Bundle and one of the
		// start_* or end_* strings, this method throws.
		Bundle extras = getIntent().getExtras();
		Bundle store = extras.getBundle("store_lat_lng");
		LatLng centre;
		if (store != null) {
			// A missing latitude or longitude in the store Bundle reads as 0.0. The store's marker
			// has no title.
			centre = addMarker(store.getDouble("latitude"), store.getDouble("longitude"), null);
		} else {
			centre = addMarker(Double.parseDouble(extras.getString("start_latitude")),
					Double.parseDouble(extras.getString("start_longitude")), extras.getString("start_addr"));
			addMarker(Double.parseDouble(extras.getString("end_latitude")),
					Double.parseDouble(extras.getString("end_longitude")), extras.getString("end_addr"));
		}
		// Only the start, or the store, is centred; the end may lie off screen.
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(centre));
	}

	/** Converts a GCJ-02 position to the map's BD-09, as StoresDistributionActivity does, and marks it there. */
	private LatLng addMarker(double latitude, double longitude, String title) {
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.COMMON);
		converter.coord(new LatLng(latitude, longitude));
		LatLng position = converter.convert();
		// addOverlay returns an Overlay. MarkerOptions yields a Marker, hence the cast.
		Marker marker = (Marker) mBaiduMap.addOverlay(new MarkerOptions().position(position)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)));
		marker.setTitle(title);
		return position;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Forwarding the lifecycle calls lets the MapView pause, resume and free its resources
		// along with the activity.
		mMapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}
}
