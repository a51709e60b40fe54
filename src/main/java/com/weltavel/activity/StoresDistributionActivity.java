/*
 * Plots stores from a JSON array on a Baidu map and lets the user pick one by tapping its marker,
 * then its popup. onCreate reads three extras: "storetitle" for the bar, "latloc" for the map
 * centre and "storedata" for the stores. showstores adds one marker per store and stores name,
 * address and UID in its title. The click listener parses that title, shows a popup button and, on
 * a tap, returns the UID as "storeid" with RESULT_OK and finishes. The MapView is told of each
 * resume, pause and destroy.
 */
package com.weltavel.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.weltavel.R;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoresDistributionActivity extends Activity {
	private MapView mMapView = null; 
	private BaiduMap mBaiduMap = null;
	private InfoWindow mInfoWindow;
	private BaiduMapOptions mBaiduOption = null;
	private MapStatusUpdate mapstateupdate;
	/**
	 * Overwritten by each marker showstores adds, so it ends up holding the last one; the click
	 * listener uses its own parameter.
	 */
	private Marker marker = null;
	private String storetitle = "";
	private String storedata = "";
	  @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // The Baidu SDK has to be initialised before setContentView inflates the MapView.
	        SDKInitializer.initialize(getApplicationContext());
	        // Not null-checked: the launching intent must carry extras or the next line throws.
	        Bundle extras = getIntent().getExtras();
	        
            storetitle = extras.getString("storetitle");
	        this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
	        this.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			this.getActionBar().setCustomView(R.layout.activity_actionbar);
			TextView actionbartextview = (TextView)this.getActionBar().getCustomView().findViewById(R.id.actionbartitle);
			actionbartextview.setText(storetitle);
			
			View backBtn = this.getActionBar().getCustomView().findViewById(R.id.actionbarbackbtn);
			backBtn.setOnClickListener(new View.OnClickListener(){
	  		  @Override
	  		  public void onClick(View v) {
	  			  StoresDistributionActivity.this.finish();
	  		  }	
			});
	        setContentView(R.layout.activity_stores_distribution);
	        
	      
	        mMapView = (MapView)findViewById(R.id.storedistribution);
	        mBaiduMap = mMapView.getMap();
	        
	        JSONObject latloc;
			try {
				// An absent or empty "latloc" makes this parse throw JSONException, so the map
				// keeps its initial status; only an empty object "{}" reaches the zoom-only
				// branch.
				latloc = new JSONObject(extras.getString("latloc", ""));
				if(latloc.length()==0){
					mapstateupdate = MapStatusUpdateFactory.zoomTo(6.0f);
				    mBaiduMap.animateMapStatus(mapstateupdate);
				}else{
					// "crlatitude" and "crlongitude" must be numeric strings. The centre is passed
					// as is, not through the coordinate conversion used for markers.
					mapstateupdate = MapStatusUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(latloc.getString("crlatitude")), Double.parseDouble(latloc.getString("crlongitude"))), 6.0f);
					mBaiduMap.animateMapStatus(mapstateupdate);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// Kept in a field because the marker listener parses it again. An empty string makes
			// showstores throw, which is caught below, so no markers appear.
			storedata = extras.getString("storedata", "");
			try {
				showstores(storedata);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(final Marker marker) {

					Button button = new Button(getApplicationContext());
		            button.setBackgroundResource(R.drawable.popup);
		            LatLng ll= marker.getPosition();
		            // Relies on the title set in showstores, "Name\nAddress\nUID"; a line break
		            // separates the fields, so a comma inside one, or an empty UID, keeps three parts.
		            final String[] currnameaddr = marker.getTitle().split("\n", -1);
		            button.setTextColor(Color.rgb(153, 153, 153));
		            button.setTextSize(15f);
					try {
						showstoreinfo(button, storedata, marker);
					} catch (JSONException | NumberFormatException e) {
						e.printStackTrace();
					}
					// This text replaces whatever showstoreinfo wrote, so the popup shows name and
					// address from the marker title.
					button.setText(currnameaddr[0]+"\n"+currnameaddr[1]);
		            
		            // A y offset of -70 places the popup above the marker's anchor point.
		            mInfoWindow = new InfoWindow(button, ll ,-70);
		            mBaiduMap.showInfoWindow(mInfoWindow);
		            // 设置地图中心点
		            mapstateupdate =MapStatusUpdateFactory.newLatLng(ll);
		            mBaiduMap.animateMapStatus(mapstateupdate);
		            button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								// The third title part is the store's UID, handed to the caller
								// that started this activity for a result.
								intent.putExtra("storeid", currnameaddr[2]);
								StoresDistributionActivity.this.setResult(Activity.RESULT_OK, intent);
								StoresDistributionActivity.this.finish();
							}
		            });
					// Returning true marks the click as handled.
					return true;
				}
			});
	    }
	  /**
	   * Walks the array and, for every store whose LatitudeCN/LongitudeCN parse to the tapped
	   * marker's position, sets the button text to address, name and UID joined by commas. An
	   * empty coordinate string makes parseDouble throw NumberFormatException.
	   */
	  private void showstoreinfo(Button button, String stodata, Marker marker) throws JSONException{
		  button.setBackgroundResource(R.drawable.popup);
		  LatLng markerll= marker.getPosition();
		  JSONArray storearray = new JSONArray(stodata);
		  
			for(int i = 0; i<storearray.length(); i++){
				JSONObject currobj = storearray.getJSONObject(i);
				LatLng currlatlng = new LatLng(Double.parseDouble(currobj.getString("LatitudeCN")), Double.parseDouble(currobj.getString("LongitudeCN")));
				if(currlatlng.equals(markerll))
				{
					button.setText(currobj.getString("Address")+","+currobj.getString("Name")+","+currobj.getString("UID"));
				}
			}
	  }
	  /**
	   * Adds one marker per store. LatitudeCN/LongitudeCN are used unless both are empty strings;
	   * then Latitude/Longitude are used instead, e.g.
	   * {"LatitudeCN":"","LongitudeCN":"","Latitude":"31.2","Longitude":"121.4"} plots 31.2,
	   * 121.4. Both branches convert from COMMON to Baidu coordinates. Missing keys or bad JSON
	   * throw, and stores before the failure keep their markers.
	   */
	  private void showstores(String stodata) throws JSONException{
		  JSONArray storearray = new JSONArray(stodata);
			for(int i = 0; i<storearray.length(); i++){
				LatLng currnewlatlng;
				JSONObject currobj = storearray.getJSONObject(i);
				if(currobj.getString("LatitudeCN").equals("") && currobj.getString("LongitudeCN").equals("")){
					LatLng currlatlng = new LatLng(Double.parseDouble(currobj.getString("Latitude")), Double.parseDouble(currobj.getString("Longitude")));
					CoordinateConverter converter  = new CoordinateConverter();
					converter.from(CoordinateConverter.CoordType.COMMON);
					converter.coord(currlatlng);
					currnewlatlng = converter.convert();
				}else{
					LatLng currlatlng = new LatLng(Double.parseDouble(currobj.getString("LatitudeCN")), Double.parseDouble(currobj.getString("LongitudeCN")));
					CoordinateConverter converter  = new CoordinateConverter();
					converter.from(CoordinateConverter.CoordType.COMMON);
					converter.coord(currlatlng);
					currnewlatlng = converter.convert();
				}
		        // The icon descriptor is created again for every store.
		        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
		        OverlayOptions option = new MarkerOptions().position(currnewlatlng).icon(bitmap);
				marker = (Marker)mBaiduMap.addOverlay(option);
				// This title is parsed again in onMarkerClick by its position in the string.
				marker.setTitle(currobj.getString("Name")+"\n"+currobj.getString("Address")+"\n"+currobj.getString("UID"));
			}
	  }
	    @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        // MapView must get these lifecycle calls from the hosting activity to manage its
	        // rendering and release its resources.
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
