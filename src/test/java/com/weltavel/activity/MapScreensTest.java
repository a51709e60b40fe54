package com.weltavel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.weltavel.CordovaApp;
import com.weltavel.R;

import org.apache.cordova.PageCall;
import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {
    // GCJ-02 positions and their BD-09 forms by the published formula.
    static final String STORES = "[{\"Name\":\"人民广场店\",\"Address\":\"黄浦区1号\",\"UID\":\"S-1\","
            + "\"LatitudeCN\":\"31.2304\",\"LongitudeCN\":\"121.4737\"},"
            + "{\"Name\":\"北京店\",\"Address\":\"东城区2号\",\"UID\":\"S-2\",\"LatitudeCN\":\"\","
            + "\"LongitudeCN\":\"\",\"Latitude\":\"39.9042\",\"Longitude\":\"116.4074\"}]";

    @Test
    public void storeMapShowsStoresAndHandsBackTheChosenOne() {
        Activity screen = open(new Intent("com.weltavel.activity.StoresDistributionActivity")
                .putExtra("storetitle", "门店分布").putExtra("storedata", STORES)
                .putExtra("latloc", "{\"crlatitude\":31.1,\"crlongitude\":121.2,\"craddr\":\"家\"}"));
        TextView title = screen.getActionBar().getCustomView().findViewById(R.id.actionbartitle);
        assertEquals("门店分布", title.getText().toString());
        MapView map = screen.findViewById(R.id.storedistribution);
        assertEquals(2, map.getChildCount());
        assertAt(31.236334820, 121.480237403, marker(map, 0).getPosition());
        assertAt(39.910521920, 116.413785034, marker(map, 1).getPosition());
        assertEquals(new LatLng(31.1, 121.2), centre(map));
        assertEquals(6f, (Float) ReflectionHelpers.getField(map.getMap(), "zoom"), 0);

        map.getChildAt(0).performClick();
        TextView popup = (TextView) map.getChildAt(2);
        assertEquals("人民广场店\n黄浦区1号", popup.getText().toString());
        assertEquals(marker(map, 0).getPosition(), centre(map));
        popup.performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("S-1", shadowOf(screen).getResultIntent().getStringExtra("storeid"));
    }

    @Test
    public void storeMapWithoutFixZoomsOutAndBadStoresDataLeavesItEmpty() {
        Activity screen = open(new Intent("com.weltavel.activity.StoresDistributionActivity")
                .putExtra("storetitle", "门店").putExtra("storedata", "[{\"Name\":").putExtra("latloc", "{}"));
        MapView map = screen.findViewById(R.id.storedistribution);
        assertEquals(0, map.getChildCount());
        assertNull(centre(map));
        assertEquals(6f, (Float) ReflectionHelpers.getField(map.getMap(), "zoom"), 0);
    }

    @Test
    public void routeScreenShowsBothEndsTitledAndCentresOnTheStart() {
        Activity screen = open(new Intent("com.weltavel.activity.BaiduMapActivity").setPackage("com.weltavel")
                .putExtra("start_longitude", "121.4737").putExtra("start_latitude", "31.2304")
                .putExtra("start_addr", "黄浦区1号").putExtra("end_longitude", "116.4074")
                .putExtra("end_latitude", "39.9042").putExtra("end_addr", "东城区2号"));
        MapView map = (MapView) ((ViewGroup) screen.findViewById(R.id.mapview_layout)).getChildAt(0);
        assertEquals("黄浦区1号", marker(map, 0).getTitle());
        assertEquals("东城区2号", marker(map, 1).getTitle());
        assertAt(39.910521920, 116.413785034, marker(map, 1).getPosition());
        assertAt(31.236334820, 121.480237403, centre(map));
    }

    @Test
    public void callActivityPluginOpensTheRouteScreenOnTheStore() {
        CordovaApp app = Robolectric.buildActivity(CordovaApp.class).setup().get();
        PageCall call = PageCall.exec(app, "CallActivityPlugin", "startActivity", "[{\"activity\":\"BaiduMapActivity\"}]");
        assertEquals("success", call.last());
        Activity screen = open(shadowOf(app).getNextStartedActivity());
        MapView map = (MapView) ((ViewGroup) screen.findViewById(R.id.mapview_layout)).getChildAt(0);
        assertEquals(1, map.getChildCount());
        assertAt(31.282710834, 121.549980140, marker(map, 0).getPosition());
        assertEquals(marker(map, 0).getPosition(), centre(map));

        call = PageCall.exec(app, "CallActivityPlugin", "startActivity", "[{\"activity\":\"NoSuchActivity\"}]");
        assertEquals("INVALID_ACTION", PageCall.status(call.results.get(0)));
    }

    /** Starts the activity the app's manifest resolves the intent to. */
    static Activity open(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        try {
            return Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static Marker marker(MapView map, int i) {
        return (Marker) map.getChildAt(i).getTag();
    }

    static LatLng centre(MapView map) {
        return ReflectionHelpers.getField(map.getMap(), "centre");
    }

    static void assertAt(double latitude, double longitude, LatLng at) {
        assertEquals(latitude, at.latitude, 1e-8);
        assertEquals(longitude, at.longitude, 1e-8);
    }
}
