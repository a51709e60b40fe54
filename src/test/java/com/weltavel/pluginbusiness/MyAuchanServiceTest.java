/*
 * Robolectric tests of the service plugin: each test launches the app, starts a LocalServer with
 * five fixed answers, calls actions with single-quoted JSON arguments whose URL placeholder
 * becomes the server's base address, and checks both the answer and what the server received.
 * Network state, location fixes and geocoding come from Robolectric shadows. network() sets the
 * active connection, fix() feeds a GPS location, and Street answers one address for any
 * coordinates. The actions that use the position only see it after a loc call has run on a fix.
 */
package com.weltavel.pluginbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.weltavel.CordovaApp;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.cordova.PageCall;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyAuchanServiceTest.Street.class)
public class MyAuchanServiceTest {
    private CordovaApp app;
    private LocalServer server;

    /** Android's Geocoder, answering one street for every place. */
    @Implements(Geocoder.class)
    public static class Street {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, "1 Test Road");
            return Collections.singletonList(address);
        }
    }

    @Before
    public void launch() throws Exception {
        app = Robolectric.buildActivity(CordovaApp.class).setup().get();
        // Only these five paths are answered; any other path, such as /none or /user/logout, gets
        // 404.
        server = new LocalServer().answer("/obj", 200, "{\"a\":1}").answer("/arr", 200, "[1,2]")
                .answer("/empty", 200, "{}").answer("/text", 200, "plain").answer("/403", 403, "{\"e\":1}");
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Runs the action with one argument written with single quotes; answers with single quotes. */
    private String call(String action, String arg) {
        // String.valueOf turns a missing answer into "null", and swapping double quotes for single
        // ones keeps the expected strings short, including quotes inside values.
        return String.valueOf(exec(action, arg, 5000).last()).replace('"', '\'');
    }

    private PageCall exec(String action, String arg, long millis) {
        // The base address has no trailing slash, so 'URL/obj' becomes the server's /obj address.
        // The argument is wrapped in brackets to form the args array.
        return PageCall.exec(app, "MyAuchanService", action, "[" + arg.replace("URL", server.url("")) + "]").await(millis);
    }

    private String http(String action, String method, String path, String params) {
        // Every request carries the header X-Shop: 7. params is inserted as written, so it may be
        // an object or a string.
        return call(action, "{'url':'URL" + path + "','method_type':'" + method + "','header':{'X-Shop':'7'},'params':" + params + "}");
    }

    private void network(int type) {
        // A negative type means no active network. Any other type installs a connected network of
        // that type.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Offline: the page gets one failure and no request goes out. */
    private void offline(String action, String arg) throws InterruptedException {
        network(-1);
        // Clearing the body makes a null afterwards show that no request reached the server.
        server.body = null;
        assertEquals("{'state':'responseFailure','jsonObject':''}", call(action, arg));
        // Gives a late request time to arrive before the check.
        Thread.sleep(300);
        assertNull(server.body);
    }

    private void fix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.5);
        fix.setLongitude(121.25);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    @Test
    public void httpJsonGetsAndPostsJson() {
        assertEquals("{'state':'responseOK','jsonObject':{'a':1}}", http("httpJSON", "GET", "/obj", "{'q':'x y'}"));
        // GET params go into the query string, with the space encoded as +.
        assertEquals("q=x+y", server.query);
        assertEquals("7", server.headers.getFirst("X-Shop"));
        // The method name is accepted in lower case.
        assertEquals("{'state':'responseOK','jsonObject':[1,2]}", http("httpJSON", "post", "/arr", "{'q':1}"));
        // POST sends params as a JSON body with a JSON content type.
        assertEquals("{\"q\":1}", server.body);
        assertTrue(server.headers.getFirst("Content-Type").startsWith("application/json"));
    }

    @Test
    public void httpJsonFailures() {
        // The 404 reaches the page as the exception's text.
        assertEquals("{'state':'responseFailure','jsonObject':'org.apache.http.client.HttpResponseException: status code: 404, reason phrase: Not Found'}",
                http("httpJSON", "GET", "/none", "{}"));
        // An unsupported method fails without any jsonObject field.
        assertEquals("{'state':'responseFailure'}", http("httpJSON", "PUT", "/obj", "{}"));
        network(-1);
        assertEquals("{'state':'responseFailure','jsonObject':''}", http("httpJSON", "GET", "/obj", "{}"));
    }

    @Test
    public void httpJsonStringAnswersTheRawBody() throws InterruptedException {
        // The body comes back as a string, so its quotes are escaped in the JSON, which shows as
        // \' after the quote swap.
        assertEquals("{'state':'responseOK','jsonObject':'{\\'a\\':1}'}", http("httpJsonString", "GET", "/obj", "{}"));
        assertEquals("{'state':'responseOK','jsonObject':'plain'}", http("httpJsonString", "POST", "/text", "{}"));
        // Unlike httpJSON, a 404 here gives an empty jsonObject.
        assertEquals("{'state':'responseFailure','jsonObject':''}", http("httpJsonString", "GET", "/none", "{}"));
        offline("httpJsonString", "{'url':'URL/obj','method_type':'GET','header':{},'params':{}}");
        network(ConnectivityManager.TYPE_WIFI);
        server.stop();
        // The network is up but the server is gone, so the state is a message text rather than
        // responseFailure.
        assertEquals("{'state':'当前网络不可用！','jsonObject':''}", http("httpJsonString", "POST", "/obj", "{}"));
    }

    @Test
    public void crmHttpJsonGetsPostsAndTakesAFailedLogoutAsDone() throws InterruptedException {
        assertEquals("{'state':'responseOK','jsonObject':{'a':1}}", http("crmhttpJSON", "GET", "/obj", "{}"));
        assertEquals("{'state':'responseOK','jsonObject':[1,2]}", http("crmhttpJSON", "POST", "/arr", "{'q':1}"));
        assertEquals("7", server.headers.getFirst("X-Shop"));
        // The logout path gets a 404, yet it is answered with responseOK and the exception text.
        assertTrue(http("crmhttpJSON", "POST", "/user/logout", "{}").startsWith("{'state':'responseOK','jsonObject':'org.apache"));
        assertTrue(http("crmhttpJSON", "POST", "/none", "{}").startsWith("{'state':'responseFailure'"));
        offline("crmhttpJSON", "{'url':'URL/obj','method_type':'GET','header':{},'params':{}}");
    }

    @Test
    public void loginPostsWithTheStoreAndTellsOkFailureAndError() throws InterruptedException {
        // params is a string here and becomes the body unchanged, and the currentstoreid header is
        // sent on as MA_Store.
        String login = "{'url':'URLPATH','method_type':'POST','header':{'currentstoreid':'S12'},'params':'{\"user\":\"安妮\"}'}";
        assertEquals("{'responseState':'responseOK','responseValue':{'a':1}}", call("login", login.replace("PATH", "/obj")));
        assertEquals("{\"user\":\"安妮\"}", server.body);
        assertEquals("S12", server.headers.getFirst("MA_Store"));
        assertEquals("android", server.headers.getFirst("MA_platform"));
        assertEquals(Build.VERSION.RELEASE, server.headers.getFirst("MA_platformVersion"));
        // An empty JSON object counts as a failure and is passed back as-is.
        assertEquals("{'responseState':'responseFailure','responseValue':{}}", call("login", login.replace("PATH", "/empty")));
        // A non-2xx status is answered as responseError with the status number.
        assertEquals("{'responseState':'responseError','responseValue':403}", call("login", login.replace("PATH", "/403")));
        offline("login", login.replace("PATH", "/obj"));
    }

    @Test
    public void checkNetworkAndLanguage() {
        network(ConnectivityManager.TYPE_WIFI);
        assertEquals("{'state':'OK','jsonObject':'wifi'}", call("checkNetwork", "{}"));
        network(ConnectivityManager.TYPE_MOBILE);
        assertEquals("{'state':'OK','jsonObject':'mobile'}", call("checkNetwork", "{}"));
        Locale.setDefault(Locale.CHINA);
        assertEquals("{'language':'zh-CN'}", call("getLanguage", "{}"));
        Locale.setDefault(Locale.ENGLISH);
        // The answer is language, dash, country, so a locale without a country leaves nothing
        // after the dash.
        assertEquals("{'language':'en-'}", call("getLanguage", "{}"));
    }

    @Test
    public void locAnswersTheFixOnceToEachCall() {
        // Both calls are pending before any fix exists. The one fix then answers each call exactly
        // once.
        PageCall first = PageCall.exec(app, "MyAuchanService", "loc", "[{}]");
        PageCall call = PageCall.exec(app, "MyAuchanService", "loc", "[{}]");
        fix();
        assertEquals("{\"latitude\":31.5,\"longitude\":121.25}", call.await(1000).last());
        assertEquals(1, call.results.size());
        assertEquals(1, first.results.size());
    }

    @Test
    public void customerServiceOpensTheUrlInTheBrowser() {
        // A wait of 0 still idles the main looper once in await.
        exec("customerservice", "{'customerservicetitle':'Help','url':'http://127.0.0.1/help'}", 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://127.0.0.1/help", intent.getDataString());
    }

    @Test
    public void storeShowSendsStoresAndPositionAndAnswersTheChosenStore() {
        PageCall call = exec("storeshow", "{'storesMapTitle':'Stores','storesData':'[1]'}", 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.weltavel.activity.StoresDistributionActivity", intent.getAction());
        assertEquals("Stores", intent.getStringExtra("storetitle"));
        assertEquals("[1]", intent.getStringExtra("storedata"));
        // Before any position is known, latloc is an empty object.
        assertEquals("{}", intent.getStringExtra("latloc"));
        // Feeds the store picker's result back to the activity, and its storeid reaches the page
        // as storeId.
        shadowOf(app).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("storeid", "42"));
        assertEquals("{\"storeId\":\"42\"}", call.await(100).last());
        fix();
        // The loc call stores the fix together with the geocoded address, and the next storeshow
        // sends them as latloc.
        call("loc", "{}");
        exec("storeshow", "{'storesMapTitle':'Stores','storesData':'[1]'}", 0);
        assertEquals("{\"crlatitude\":31.5,\"crlongitude\":121.25,\"craddr\":\"1 Test Road\"}",
                shadowOf(app).getNextStartedActivity().getStringExtra("latloc"));
    }

    @Test
    public void routePlanGoesFromTheFixToTheStore() {
        String store = "{'longitude':'121.5','latitude':'31.25','storeAddress':'Store Road'}";
        // Without a stored position the action fails, and the page gets the JSON error text naming
        // the missing key.
        assertEquals("No value for crlongitude", call("routePlanService", store));
        fix();
        call("loc", "{}");
        exec("routePlanService", store, 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.weltavel.activity.BaiduMapActivity", intent.getAction());
        assertEquals(app.getPackageName(), intent.getPackage());
        // The start comes from the fix and Street's address, and the end comes from the store
        // argument, with latitude and longitude swapped into their own extras.
        assertEquals("[31.5, 121.25, 1 Test Road, 31.25, 121.5, Store Road]", List.of(intent.getStringExtra("start_latitude"),
                intent.getStringExtra("start_longitude"), intent.getStringExtra("start_addr"), intent.getStringExtra("end_latitude"),
                intent.getStringExtra("end_longitude"), intent.getStringExtra("end_addr")).toString());
    }
}
