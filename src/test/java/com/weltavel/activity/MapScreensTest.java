/*
 * Drives the map screens the way the page does. A plugin action runs through PageCall, and the
 * activity it starts is resolved through the app's manifest and built. The test then checks the
 * map's markers, popup, zoom and centre. Marker views are the map view's children and carry their
 * Marker as the view tag; zoom and centre are read by reflection from the map object's fields.
 * Positions come from a simulated location given to the app before the action, and the chosen
 * store goes back to the page as the started activity's result.
 */
package com.weltavel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.weltavel.CordovaApp;
import com.weltavel.R;
import com.weltavel.pluginbusiness.MyAuchanServiceTest;

import org.apache.cordova.PageCall;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyAuchanServiceTest.Street.class)
public class MapScreensTest {
    // GCJ-02 positions; the tests check their BD-09 forms by the published formula.
    static final String STORES = "[{\"Name\":\"人民广场店\",\"Address\":\"黄浦区, 1号\",\"UID\":\"S-1\","
            + "\"LatitudeCN\":\"31.2304\",\"LongitudeCN\":\"121.4737\"},"
            + "{\"Name\":\"北京店\",\"Address\":\"东城区2号\",\"UID\":\"S-2\",\"LatitudeCN\":\"\","
            + "\"LongitudeCN\":\"\",\"Latitude\":\"39.9042\",\"Longitude\":\"116.4074\"}]";
    private CordovaApp app;

    @Before
    public void launch() {
        app = Robolectric.buildActivity(CordovaApp.class).setup().get();
    }

    @Test
    public void storeshowShowsStoresAndHandsTheChosenOneToThePage() {
        // Before a fix: zoom 6 only; malformed storesData leaves the map empty.
        PageCall.exec(app, "MyAuchanService", "storeshow", "[{\"storesMapTitle\":\"门店\",\"storesData\":\"[{\"}]");
        MapView map = open(shadowOf(app).getNextStartedActivity()).findViewById(R.id.storedistribution);
        assertEquals(0, map.getChildCount());
        assertNull(centre(map));
        assertEquals(6f, (Float) ReflectionHelpers.getField(map.getMap(), "zoom"), 0);
        // Started without a position or stores: the map keeps its default position.
        map = open(new Intent("com.weltavel.activity.StoresDistributionActivity").putExtra("storetitle", "门店"))
                .findViewById(R.id.storedistribution);
        // Opened by action name with only a title: with no stores there are no marker views, and
        // no centre is set.
        assertEquals(0, map.getChildCount());
        assertNull(centre(map));

        // This position becomes the map centre exactly as given, while the store positions are
        // converted.
        fix(31.1, 121.2);
        // STORES goes in as a JSON string inside the arguments, hence the quote. Its first store
        // has LatitudeCN and LongitudeCN. Its second store has those fields empty, so its plain
        // Latitude and Longitude are used and converted the same way: 39.9042, 116.4074 turns up
        // as 39.910521920, 116.413785034.
        PageCall call = PageCall.exec(app, "MyAuchanService", "storeshow",
                "[{\"storesMapTitle\":\"门店分布\",\"storesData\":" + JSONObject.quote(STORES) + "}]");
        Intent started = shadowOf(app).getNextStartedActivity();
        Activity screen = open(started);
        map = screen.findViewById(R.id.storedistribution);
        TextView title = screen.getActionBar().getCustomView().findViewById(R.id.actionbartitle);
        assertEquals("门店分布", title.getText().toString());
        // One marker view per store, in the order of storesData.
        assertEquals(2, map.getChildCount());
        assertAt(31.236334820, 121.480237403, marker(map, 0).getPosition());
        assertAt(39.910521920, 116.413785034, marker(map, 1).getPosition());
        assertEquals(new LatLng(31.1, 121.2), centre(map));
        assertEquals(6f, (Float) ReflectionHelpers.getField(map.getMap(), "zoom"), 0);

        // A click on the first marker adds a popup as the third child, with the store's name and
        // address on two lines, and recentres the map on that marker.
        map.getChildAt(0).performClick();
        TextView popup = (TextView) map.getChildAt(2);
        assertEquals("人民广场店\n黄浦区, 1号", popup.getText().toString());
        assertEquals(marker(map, 0).getPosition(), centre(map));
        // The popup finishes the screen. Robolectric does not return the result by itself, so the
        // test hands the result code and intent to the app, and the page's call ends with the
        // chosen store's UID.
        popup.performClick();
        assertTrue(screen.isFinishing());
        shadowOf(app).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("{\"storeId\":\"S-1\"}", call.await(1000).last());
    }

    @Test
    public void routePlanServiceShowsBothEndsTitledAndCentresOnTheStart() {
        // This is the first store's position, so the expected centre equals that store's converted
        // marker position in the store test.
        fix(31.2304, 121.4737);
        PageCall.exec(app, "MyAuchanService", "routePlanService",
                "[{\"longitude\":\"116.4074\",\"latitude\":\"39.9042\",\"storeAddress\":\"东城区2号\"}]");
        MapView map = routeMap(open(shadowOf(app).getNextStartedActivity()));
        // The start marker is titled with the address the Street shadow gives for the simulated
        // position; the store marker is titled with storeAddress.
        assertEquals("1 Test Road", marker(map, 0).getTitle());
        assertEquals("东城区2号", marker(map, 1).getTitle());
        assertAt(39.910521920, 116.413785034, marker(map, 1).getPosition());
        assertAt(31.236334820, 121.480237403, centre(map));
    }

    @Test
    public void callActivityPluginOpensTheRouteScreenOnTheStore() {
        // The named activity answers success at once. With no position simulated and no store
        // given, the route screen shows a single marker and centres on it.
        PageCall call = PageCall.exec(app, "CallActivityPlugin", "startActivity", "[{\"activity\":\"BaiduMapActivity\"}]");
        assertEquals("success", call.last());
        MapView map = routeMap(open(shadowOf(app).getNextStartedActivity()));
        assertEquals(1, map.getChildCount());
        assertAt(31.282710834, 121.549980140, marker(map, 0).getPosition());
        assertEquals(marker(map, 0).getPosition(), centre(map));

        call = PageCall.exec(app, "CallActivityPlugin", "startActivity", "[{\"activity\":\"NoSuchActivity\"}]");
        assertEquals("INVALID_ACTION", PageCall.status(call.results.get(0)));
    }

    /** Gives Android a fix (at MyAuchanServiceTest.Street's address); MyAuchanService takes it in on any action. */
    private void fix(double latitude, double longitude) {
        // Idling the main looper after the getLanguage call runs the work the location update
        // posted before the caller's next action.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        PageCall.exec(app, "MyAuchanService", "getLanguage", "[]");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MapView routeMap(Activity screen) {
        // The route map view is not looked up by id; it is the first child of the mapview_layout
        // container.
        return (MapView) ((ViewGroup) screen.findViewById(R.id.mapview_layout)).getChildAt(0);
    }

    /** Starts the activity the app's manifest resolves the intent to. */
    private Activity open(Intent intent) {
        // resolveActivity returns null when the manifest has no match, and the test then fails
        // with a NullPointerException. The intent is copied so the one passed in stays unchanged,
        // since the store test later hands it to receiveResult.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        try {
            return Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), new Intent(intent)).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Marker marker(MapView map, int i) {
        // Each marker view carries its Marker as the tag; a child with no tag gives null.
        return (Marker) map.getChildAt(i).getTag();
    }

    private static LatLng centre(MapView map) {
        // This is null while nothing has set a centre, as the checks for an empty map expect.
        return ReflectionHelpers.getField(map.getMap(), "centre");
    }

    private static void assertAt(double latitude, double longitude, LatLng at) {
        // Allows 1e-8 degrees either way, so expected values given to nine decimals match the
        // converted floating-point result.
        assertEquals(latitude, at.latitude, 1e-8);
        assertEquals(longitude, at.longitude, 1e-8);
    }
}
