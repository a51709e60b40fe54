/*
 * Runs AuchanService actions the way the page runs them, through PageCall on a CordovaApp that
 * talks to a local ShopServer; both are created before each test. Each action's arguments are one
 * JSON object wrapped in an array. answer reduces the last result to its status and message, ok
 * also requires a success carrying a JSON object, and list flattens one field of a JSON array into
 * a comma-separated string for comparison. Actions that open screens are answered only after the
 * test drives the started activity and hands its result back to the app. The server's lastCode and
 * lastRequest expose the verification codes it issued and the last request it received.
 */
package com.weltavel.drive.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.jpush.android.api.JPushInterface;

import com.alipay.sdk.app.PayTask;
import com.calvitro.mobile.SDKSettings;
import com.weltavel.CordovaApp;
import com.weltavel.Manifest;
import com.weltavel.R;
import com.weltavel.activity.CustomerServiceActivity;
import com.weltavel.drive.DriveConstants;
import com.weltavel.drive.activity.SearchActivity;
import com.weltavel.drive.activity.ViewPagerActivity;
import com.weltavel.start.ShopServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.PageCall;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** One test per group of AuchanService actions, called as the page calls it through CordovaApp. */
@RunWith(RobolectricTestRunner.class)
public class AuchanServiceTest {
    /**
     * A fixed account that wishListsAndRating and content log in with as it stands; signIn uses it
     * as a template, replacing the phone and the password in the text.
     */
    private static final String USER = "{\"username\":\"13800138000\",\"password\":\"secret1\",\"j_mobileTypeNo\":\"android\",\"j_imeiNo\":\"1\"}";
    private CordovaApp app;
    private ShopServer server;

    @Before
    public void launch() throws Exception {
        server = ShopServer.startForApp();
        app = Robolectric.buildActivity(CordovaApp.class).setup().get();
    }

    /**
     * The JSON object becomes the single element of the Cordova argument array, and wait is the
     * limit in ms handed to await. Callers that open a screen pass 0 and await later.
     */
    private PageCall call(String action, String json, long wait) {
        return PageCall.exec(app, "AuchanService", action, "[" + json + "]").await(wait);
    }

    /** "OK text" or "ERROR text" of the page's last answer. */
    private String answer(String action, String json) {
        return answer(call(action, json, 5000));
    }

    private static String answer(PageCall call) {
        // Only the last result counts and earlier ones are ignored. With no result at all this
        // throws, which is why the cart test checks results directly.
        PluginResult result = call.results.get(call.results.size() - 1);
        return PageCall.status(result) + " " + PageCall.message(result);
    }

    /** The page's JSON answer, which must come through success. */
    private JSONObject ok(String action, String json) throws JSONException {
        // Dropping the three characters of "OK " leaves the JSON object; the assertion message
        // carries the full answer, so a failure shows what came back instead.
        String answer = answer(action, json);
        assertTrue(action + ": " + answer, answer.startsWith("OK {"));
        return new JSONObject(answer.substring(3));
    }

    private static String list(JSONArray list, String key) throws JSONException {
        // The key may be a dotted path walked into each element. For example, product.code over
        // [{product:{code:P001}},{product:{code:P003}}] gives P001,P003. A missing name throws
        // JSONException, and an empty array gives an empty string.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.length(); i++) {
            Object value = list.getJSONObject(i);
            for (String name : key.split("\\.")) {
                value = ((JSONObject) value).get(name);
            }
            text.append(i == 0 ? "" : ",").append(value);
        }
        return text.toString();
    }

    /** Registers a new customer, logs in as it and chooses store 1001; answers its phone. */
    private String signIn() throws JSONException {
        // nextInt(89999999) lies in 0..89999998, so the suffix lies in 10000000..99999998 and the
        // phone always has 11 digits.
        String phone = "139" + (10000000 + new Random().nextInt(89999999));
        ok("sendVerificationCode", "{\"mobilePhone\":\"" + phone + "\",\"smsType\":\"REGISTER\"}");
        ok("registerCustomer", "{\"mobilePhone\":\"" + phone + "\",\"email\":\"\",\"password\":\"pw1\",\"partnerEmail\":\"\","
                + "\"verificationCode\":\"" + server.lastCode(phone) + "\"}");
        ok("loginUser", USER.replace("13800138000", phone).replace("secret1", "pw1"));
        // Uses answer rather than ok: the store choice is made, but its outcome is not checked.
        answer("setBaseStore", "{\"baseStore\":\"1001\"}");
        return phone;
    }

    private <T extends Activity> T started(Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so each started call consumes one
        // started screen; the class check fails the test if the action opened a different screen.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private String search(String given, String typed, boolean submit) {
        // Waits 0 ms because the action answers only once the search screen returns. peek leaves
        // the for-result request in place so started can still take its intent, and request.intent
        // is what receiveResult needs afterwards.
        PageCall call = call("callSearchActivity", "{\"searchValue\":\"" + given + "\"}", 0);
        ShadowActivity.IntentForResult request = shadowOf(app).peekNextStartedActivityForResult();
        SearchActivity screen = started(SearchActivity.class);
        EditText text = screen.findViewById(R.id.search_text);
        assertEquals(given, text.getText().toString());
        // The close button must clear the text that came in as given.
        screen.findViewById(R.id.search_close).performClick();
        assertEquals("", text.getText().toString());
        text.setText(typed);
        // The search key and the back button both finish the screen. The screens test shows that
        // the answer follows the choice: search answers OK with the typed text, back answers ERROR
        // with it.
        if (submit) {
            text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        } else {
            screen.findViewById(R.id.search_back_btn).performClick();
        }
        assertTrue(screen.isFinishing());
        shadowOf(app).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return answer(call.await(1000));
    }

    @Test
    public void catalogue() throws Exception {
        // Sets store 1001 for the catalogue calls that follow; this call's own answer is the plain
        // text success.
        assertEquals("OK success", answer("setBaseStore", "{\"baseStore\":\"1001\"}"));
        JSONArray tree = ok("categories", "{\"depth\":\"2\"}").getJSONArray("categories");
        assertEquals("food,fresh,home", list(tree, "code"));
        assertEquals("snacks,drinks,grain", list(tree.getJSONObject(0).getJSONArray("subcategories"), "code"));
        assertEquals("yogurt", list(ok("getCategoryByCode", "{\"code\":\"dairy\"}").getJSONArray("subcategories"), "code"));
        // An unknown category code ends in the generic ERROR error answer.
        assertEquals("ERROR error", answer("getCategoryByCode", "{\"code\":\"dairy2\"}"));
        JSONObject conditions = ok("getProductSelectionConditions", "{\"categoryCode\":\"fresh\",\"searchQuery\":\"\"}");
        // With a category and an empty query, the second brand entry is 蒙牛 with count 2; with the
        // query 蒙牛 and no category, only that brand remains.
        assertEquals("{\"name\":\"蒙牛\",\"count\":2}", conditions.getJSONArray("brands").getJSONObject(1).toString());
        conditions = ok("getProductSelectionConditions", "{\"categoryCode\":\"\",\"searchQuery\":\"蒙牛\"}");
        assertEquals("[{\"name\":\"蒙牛\",\"count\":2}]", conditions.getJSONArray("brands").toString());
        // One product per page over two pages of 蒙牛 results, and page 1 holds P009; the snapUp
        // call below asks for page 0.
        JSONObject page = ok("getProducts", "{\"query\":\"蒙牛\",\"pageSize\":\"1\",\"currentPage\":\"1\",\"snapUp\":\"false\"}");
        assertEquals("P009", list(page.getJSONArray("products"), "code"));
        assertEquals(2, page.getJSONObject("pagination").getInt("totalPages"));
        page = ok("getProducts", "{\"query\":\"饮料\",\"pageSize\":\"10\",\"currentPage\":\"0\",\"snapUp\":\"true\"}");
        assertEquals("P004", list(page.getJSONArray("products"), "code"));
        JSONObject chips = ok("getProductWithCode", "{\"code\":\"P001\"}");
        assertEquals(7.5, chips.getJSONObject("price").getDouble("value"), 0);
        assertEquals(4.5, chips.getDouble("averageRating"), 0);
        // An unknown product code gives its own failure message rather than the generic one.
        assertEquals("ERROR Get product failed!", answer("getProductWithCode", "{\"code\":\"P999\"}"));
        assertTrue(ok("getProductDeliveryMarkWithCode", "{\"code\":\"P003\"}").getBoolean("homeDelivery"));
        assertFalse(ok("getProductDeliveryMarkWithCode", "{\"code\":\"P001\"}").getBoolean("homeDelivery"));
        assertEquals("b-food", list(ok("banners", "{\"type\":\"CATEGORY\",\"categoryCode\":\"food\"}").getJSONArray("banners"), "code"));
        JSONArray events = ok("getEvents", "{}").getJSONArray("events");
        assertTrue(list(events, "code").contains("e-member"));
        for (int i = 0; i < events.length(); i++) {
            // Compared as text with LocalDate.toString, which is yyyy-mm-dd; for endDate strings
            // in that form, text order is date order, so every listed event must end today or
            // later.
            assertTrue(events.getJSONObject(i).getString("endDate").compareTo(LocalDate.now().toString()) >= 0);
        }
    }

    @Test
    public void storesAndRegions() throws Exception {
        // For this position the stores must come back in this order.
        JSONArray stores = ok("getAllBaseStores", "{\"latitude\":\"31.30\",\"longitude\":\"120.70\"}").getJSONArray("stores");
        assertEquals("1003,1001,1002", list(stores, "erpCode"));
        // The unknown store 1009 is set without its answer being checked, but getCurrentBaseStore
        // then fails.
        answer("setBaseStore", "{\"baseStore\":\"1009\"}");
        assertEquals("ERROR error", answer("getCurrentBaseStore", "{}"));
        answer("setBaseStore", "{\"baseStore\":\"1003\"}");
        assertEquals("苏州三号店", ok("getCurrentBaseStore", "{}").getString("name"));
        // Store 1003 offers six available days, none of them a Monday, and four home delivery
        // days.
        JSONArray days = ok("getDeliveryAvailableDays", "{}").getJSONArray("days");
        assertEquals(6, days.length());
        for (int i = 0; i < days.length(); i++) {
            assertTrue(LocalDate.parse(days.getString(i)).getDayOfWeek() != DayOfWeek.MONDAY);
        }
        assertEquals(4, ok("getHomeDeliveryAvailableDays", "{}").getJSONArray("days").length());
        assertEquals("310000,320000", list(ok("provinces", "{}").getJSONArray("provinces"), "code"));
        assertEquals("320500,320100", list(ok("cities", "{\"provinceCode\":\"320000\"}").getJSONArray("cities"), "code"));
        assertEquals("320506,320508", list(ok("districts", "{\"cityCode\":\"320500\"}").getJSONArray("districts"), "code"));
        // Province and city are fixed and the district is left open; each call appends a district
        // code and closes the object.
        String where = "{\"provinceId\":\"320000\",\"cityId\":\"320500\",\"districtId\":\"";
        assertTrue(ok("judgeDeliveryAvailable", where + "320506\"}").getBoolean("available"));
        assertFalse(ok("judgeDeliveryAvailable", where + "320508\"}").getBoolean("available"));
        // 310110 is not one of the districts listed for 320500, and the answer is the product
        // failure message.
        assertEquals("ERROR Get product failed!", answer("judgeDeliveryAvailable", where + "310110\"}"));
    }

    @Test
    public void account() throws Exception {
        String phone = "139" + (10000000 + new Random().nextInt(89999999));
        String sms = "{\"mobilePhone\":\"" + phone + "\",\"smsType\":\"";
        assertTrue(ok("sendVerificationCode", sms + "REGISTER\"}").getBoolean("success"));
        String register = "{\"mobilePhone\":\"" + phone + "\",\"email\":\"\",\"password\":\"pw1\",\"partnerEmail\":\"\",\"verificationCode\":\"";
        // A wrong verification code fails registration; the correct code is then read from the
        // server.
        assertTrue(answer("registerCustomer", register + "x\"}").startsWith("ERROR"));
        assertTrue(ok("registerCustomer", register + server.lastCode(phone) + "\"}").getBoolean("success"));
        String login = "{\"username\":\"" + phone + "\",\"j_mobileTypeNo\":\"android\",\"j_imeiNo\":\"1\",\"password\":\"";
        // A wrong password still comes back through success: the failure shows only in
        // error_description.
        assertEquals("Bad credentials", ok("loginUser", login + "pw2\"}").getString("error_description"));
        assertTrue(ok("loginUser", login + "pw1\"}").has("access_token"));
        assertEquals(phone, ok("getProfile", "{}").getString("mobilePhone"));
        // Logging in stores the phone as the push alias in shared preferences; logging out later
        // clears it to an empty string.
        assertEquals(phone, SDKSettings.getSharedPreferenceString(app, DriveConstants.KEY_PUSH_ALIAS));
        JSONObject profile = ok("updateProfile", "{\"titleCode\":\"ms\",\"firstName\":\"梅\",\"lastName\":\"韩\","
                + "\"email\":\"han@example.com\",\"verificationCode\":\"\",\"mobilePhone\":\"" + phone + "\"}");
        assertEquals("梅", profile.getJSONObject("result").getString("firstName"));
        // A wrong old password fails; the right one changes the password to pw2.
        assertEquals("ERROR error", answer("changePassword", "{\"old\":\"pw9\",\"new\":\"pw2\"}"));
        assertTrue(ok("changePassword", "{\"old\":\"pw1\",\"new\":\"pw2\"}").getBoolean("success"));
        // A FORGET code is issued and used to reset the password to pw3, which the last successful
        // login uses.
        ok("sendVerificationCode", sms + "FORGET\"}");
        assertTrue(ok("restorePassword", "{\"mobilePhone\":\"" + phone + "\",\"verificationCode\":\""
                + server.lastCode(phone) + "\",\"newpassword\":\"pw3\"}").getBoolean("success"));
        assertTrue(ok("logoutUser", "{}").getBoolean("success"));
        assertEquals("", SDKSettings.getSharedPreferenceString(app, DriveConstants.KEY_PUSH_ALIAS));
        assertEquals("ERROR get Profile error.", answer("getProfile", "{}"));
        assertTrue(ok("loginUser", login + "pw3\"}").has("access_token"));
        int closed;
        // Binding port 0 gets a free port, and closing the socket frees it again, so nothing
        // listens there. With BASE_URL pointed at it, the login cannot connect and gives the login
        // failure message.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        SDKSettings.setSettingValue(SDKSettings.BASE_URL, "http://127.0.0.1:" + closed);
        assertEquals("ERROR Login failed!", answer("loginUser", login + "pw3\"}"));
    }

    @Test
    public void cart() throws Exception {
        // signIn leaves a logged-in customer with store 1001, which the cart calls act on.
        signIn();
        assertEquals(2, ok("addProductToCart", "{\"productCode\":\"P001\",\"quantity\":\"2\"}").getInt("quantityAdded"));
        // A non-numeric quantity gets no answer within 300 ms, so results stays empty and answer,
        // which needs a last result, cannot be used.
        assertTrue(call("addProductToCart", "{\"productCode\":\"P001\",\"quantity\":\"two\"}", 300).results.isEmpty());
        ok("addProductToCart", "{\"productCode\":\"P003\",\"quantity\":\"1\"}");
        JSONObject cart = ok("getCart", "{}");
        assertEquals("P001,P003", list(cart.getJSONArray("entries"), "product.code"));
        assertEquals(30.9, cart.getJSONObject("totalPrice").getDouble("value"), 0);
        // productCode here carries the entry number 0, not a product code; quantity 3 is accepted
        // and 99 is refused.
        ok("updateProductInCartAtEntry", "{\"quantity\":\"3\",\"productCode\":\"0\"}");
        assertTrue(answer("updateProductInCartAtEntry", "{\"quantity\":\"99\",\"productCode\":\"0\"}").startsWith("ERROR Update product in cart error."));
        // Deleting P003 leaves one entry, and the quantity check after it counts the three units
        // of P001.
        assertEquals(1, ok("deleteProductInCartAtEntry", "{\"productCodes\":\"P003\"}").getJSONObject("result").getInt("totalItems"));
        assertEquals(3, ok("getCartTotalQuantity", "{}").getInt("quantity"));
        // Moving the cart to store 1003 reprices it: the three units of P001 total 21.6 there. An
        // unknown store gives success false rather than an error status.
        JSONObject moved = ok("updateCart", "{\"erpCode\":\"1003\"}");
        assertEquals(21.6, moved.getJSONObject("result").getJSONObject("totalPrice").getDouble("value"), 0);
        assertFalse(ok("updateCart", "{\"erpCode\":\"1009\"}").getBoolean("success"));
        assertEquals("P011,P012", list(ok("getShoppingbags", "{}").getJSONArray("products"), "code"));
    }

    @Test
    public void wishListsAndRating() throws Exception {
        // The wish lists below belong to the fixed USER account.
        ok("loginUser", USER);
        assertEquals("零食", ok("createWish", "{\"wishName\":\"零食\"}").getString("name"));
        // Creating a second wish list with the same name fails.
        assertEquals("ERROR error", answer("createWish", "{\"wishName\":\"零食\"}"));
        ok("addProductToWish", "{\"productCode\":\"P002\",\"wishName\":\"零食\"}");
        ok("addProductToWish", "{\"productCode\":\"P001\",\"wishName\":\"零食\"}");
        ok("removeProductFromWish", "{\"productCode\":\"P002\",\"wishName\":\"零食\"}");
        // P002 was added and then removed again, so only P001 remains.
        assertEquals("P001", list(ok("getWishList", "{\"wishName\":\"零食\"}").getJSONArray("products"), "code"));
        ok("removeWish", "{\"wishName\":\"零食\"}");
        assertEquals("ERROR error", answer("getWishList", "{\"wishName\":\"零食\"}"));
        assertEquals("P001,P003", list(ok("autoWish", "{}").getJSONArray("products"), "code"));
        // Rating P005 with 4 must leave an average of 4.0; a rating of 6 is refused.
        assertEquals(4.0, ok("productRate", "{\"productCode\":\"P005\",\"rating\":\"4\"}").getDouble("averageRating"), 0);
        assertEquals("ERROR error", answer("productRate", "{\"productCode\":\"P005\",\"rating\":\"6\"}"));
    }

    private String address(String name, boolean isDefault, String id, String district) {
        // isDefaultAddress is written unquoted as a JSON boolean. An empty addressId adds a new
        // address, and a given one edits that address. Province 310000 and city 310100 are fixed;
        // only the district varies.
        return answer("addOrEditAddress", "{\"addressName\":\"" + name + "\",\"isDefaultAddress\":" + isDefault + ",\"addressId\":\"" + id
                + "\",\"province\":\"310000\",\"city\":\"310100\",\"district\":\"" + district + "\",\"detailAddress\":\"示例路9号\","
                + "\"consignee\":\"韩梅\",\"mobile\":\"13900000000\",\"message\":\"\"}");
    }

    @Test
    public void addresses() throws Exception {
        signIn();
        // With no address yet, the answer is a success with an empty message, hence "OK " alone.
        assertEquals("OK ", answer("getDefaultAddress", "{}"));
        assertTrue(address("家", true, "", "310110").startsWith("OK {\"success\":true"));
        // The new address's id is read from result after dropping the leading "OK ".
        String office = new JSONObject(address("公司", false, "", "310101").substring(3)).getJSONObject("result").getString("addressId");
        // The office was added as not default, so 家 stays the default.
        assertEquals("家", ok("getDefaultAddress", "{}").getString("addressName"));
        // Editing the office to be the default, with district 310115, makes it the default.
        address("公司", true, office, "310115");
        assertEquals("310115", ok("getDefaultAddress", "{}").getString("district"));
        // District 320506 does not belong to city 310100, so the save fails.
        assertEquals("ERROR error", address("学校", false, "", "320506"));
        assertTrue(ok("deleteMyAddress", "{\"addressId\":\"" + office + "\"}").getBoolean("success"));
        assertEquals("家", list(ok("getMyAllAddress", "{}").getJSONArray("addresses"), "addressName"));
        assertEquals("ERROR error", answer("deleteMyAddress", "{\"addressId\":\"" + office + "\"}"));
    }

    private String order(String paiement) throws JSONException {
        // Each order puts two P001 in the cart at store 1001 and places it for address 家; result
        // holds the new order's code.
        ok("addProductToCart", "{\"productCode\":\"P001\",\"quantity\":\"2\"}");
        ok("updateCart", "{\"erpCode\":\"1001\"}");
        JSONObject placed = ok("placeOrder", "{\"choix_paiement\":\"" + paiement + "\",\"address_name\":\"家\",\"invoice_needed\":\"false\","
                + "\"invoice_type\":\"\",\"invoice_name\":\"\"}");
        assertTrue(placed.getBoolean("success"));
        return placed.getString("result");
    }

    @Test
    public void ordersAndPayment() throws Exception {
        signIn();
        address("家", true, "", "310110");
        AuchanService plugin = (AuchanService) PageCall.appView(app).getPluginManager().getPlugin("AuchanService");
        // Payment choice 1 starts a payment at once. It fails with the 支付失败 toast and leaves the
        // plugin's total price at 0.
        String paid = order("1");
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, plugin.getTotalPrice(), 0);
        // Choice 0 places the order without paying and shows no new toast.
        String cancelled = order("0");
        assertEquals(1, ShadowToast.shownToastCount());
        // After the two orders the cart is empty, so a third placement answers success with "the
        // cart is empty" as its message.
        assertEquals("the cart is empty", ok("placeOrder", "{\"choix_paiement\":\"0\",\"address_name\":\"家\",\"invoice_needed\":\"false\","
                + "\"invoice_type\":\"\",\"invoice_name\":\"\"}").getString("message"));
        String orders = "{\"currentPage\":\"0\",\"pageSize\":\"10\",\"startDate\":\"\",\"endDate\":\"\",\"statuses\":\"";
        JSONArray unpaid = ok("getOrders", orders + "UNPAID\"}").getJSONArray("orders");
        assertEquals(2, unpaid.length()); // both placed within the same second: their order is not fixed
        assertTrue(list(unpaid, "code").contains(paid));
        // Two P001 at 7.5 each, the price the catalogue test reads, total 15.0.
        assertEquals(15.0, ok("getOrder", "{\"orderId\":\"" + paid + "\"}").getJSONObject("totalPrice").getDouble("value"), 0);
        String pay = "{\"orderId\":\"" + paid + "\",\"paymentMode\":\"1\"}";
        // Paying the order placed with choice 0 fails. Paying the other order fails too while
        // PayTask has no answer queued. Together they bring the toast count to two.
        assertEquals("ERROR error", answer("paymentForOder", "{\"orderId\":\"" + cancelled + "\",\"paymentMode\":\"1\"}"));
        assertEquals("ERROR error", answer("paymentForOder", pay));
        assertEquals(2, ShadowToast.shownToastCount());
        // answerNext queues 9000 as the next payment result. With it the payment succeeds, answers
        // with an empty message, shows 支付成功 and clears the plugin's order id.
        PayTask.answerNext("9000");
        assertEquals("OK ", answer("paymentForOder", pay));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertNull(plugin.getOrderId());
        // The first cancel succeeds and the second reports success false; the order then appears
        // under CANCELLED.
        assertTrue(ok("cancelOrder", "{\"code\":\"" + cancelled + "\"}").getBoolean("success"));
        assertFalse(ok("cancelOrder", "{\"code\":\"" + cancelled + "\"}").getBoolean("success"));
        assertEquals(cancelled, list(ok("getOrders", orders + "CANCELLED\"}").getJSONArray("orders"), "code"));
    }

    @Test
    public void content() throws Exception {
        assertEquals("销售政策与条款", ok("getSalesPoliciesAndTerms", "{}").getString("title"));
        assertEquals("faq-pickup,faq-refund,faq-delivery", list(ok("getFAQList", "{}").getJSONArray("faqs"), "uid"));
        assertEquals("如何退款？", ok("getFAQByCode", "{\"uid\":\"faq-refund\"}").getString("question"));
        assertEquals("ERROR error", answer("getFAQByCode", "{\"uid\":\"faq-none\"}"));
        String contact = "{\"email\":\"a@example.com\",\"phone\":\"13900000000\",\"subject\":\"配送\",\"content\":\"";
        assertTrue(ok("contactUs", contact + "几点送到？\"}").getBoolean("success"));
        // lastRequest holds the last request the server received; the assertion message shows it
        // if the content text is missing.
        assertTrue(server.lastRequest, server.lastRequest.contains("content=几点送到？"));
        assertEquals("ERROR error", answer("contactUs", contact + "\"}"));
        assertTrue(ok("customerRecommend", "{\"productName\":\"燕麦片\",\"brand\":\"桂格\",\"format\":\"1kg\",\"barCode\":\"690\"}")
                .getBoolean("success"));
        assertTrue(server.lastRequest, server.lastRequest.contains("productName=燕麦片"));
        ok("loginUser", USER);
        // Messages between beginTime and endTime for the fixed USER account; each call appends
        // endTime and closes the object.
        String messages = "{\"username\":\"13800138000\",\"currentPage\":\"0\",\"pageSize\":\"10\",\"beginTime\":\"2026-11-01\",\"endTime\":\"";
        assertEquals("m3,m2", list(ok("getMessages", messages + "2026-11-30\"}").getJSONArray("messages"), "id"));
        // A range that begins and ends on the same day holds no messages here, so the answer is a
        // success with an empty message.
        assertEquals("OK ", answer("getMessages", messages + "2026-11-01\"}"));
        assertEquals("V10,V30", list(ok("getVouchers", "{\"usedForCheckout\":\"false\",\"availableType\":\"AVAILABLE\"}").getJSONArray("vouchers"), "code"));
        assertEquals("ERROR error", answer("getVouchers", "{\"usedForCheckout\":\"false\",\"availableType\":\"SOON\"}"));
        assertEquals(30, ok("getAvailableCashBackPoints", "{}").getInt("points"));
    }

    @Test
    public void screens() throws Exception {
        // Submitting with the search key answers OK with the typed text; leaving by the back
        // button answers ERROR with it.
        assertEquals("OK 酸奶", search("牛奶", "酸奶", true));
        assertEquals("ERROR 饼干", search("薯片", "饼干", false));

        // Writes a real 4×3 PNG to disk, so the gallery gets a file URL it can decode.
        File png = File.createTempFile("image", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String url = png.toURI().toString();
        // Two copies of the same URL give two pages; the call waits 0 ms because the screen is
        // driven next.
        call("callGalleryActivity", "{\"images\":[\"" + url + "\",\"" + url + "\"]}", 0);
        ViewPagerActivity gallery = started(ViewPagerActivity.class);
        ViewFlipper pages = gallery.findViewById(R.id.view_pager);
        TextView number = gallery.findViewById(R.id.page_number_view);
        assertEquals("1 / 2", number.getText().toString());
        long now = SystemClock.uptimeMillis();
        // A drag from x 300 to x 50 along the same row, 20 ms in all, is a leftward swipe that
        // moves the gallery from page 1 to page 2.
        gallery.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 100, 0));
        gallery.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
        gallery.onTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 50, 100, 0));
        assertEquals("2 / 2", number.getText().toString());
        // The second page's image loads in the background. Each short getLanguage call, up to 100
        // of them, gives it time, and the loop stops once a drawable is set.
        for (int i = 0; i < 100 && ((ImageView) pages.getChildAt(1)).getDrawable() == null; i++) {
            call("getLanguage", "{}", 10);
        }
        assertNotNull(((ImageView) pages.getChildAt(1)).getDrawable());

        // customerService opens CustomerServiceActivity on a chatbox.jsp page;
        // advanceCustomerService opens it with the given title and URL.
        assertEquals("OK success", answer("customerService", "{}"));
        CustomerServiceActivity service = started(CustomerServiceActivity.class);
        String page = shadowOf((WebView) service.findViewById(R.id.customerservicewebview)).getLastLoadedUrl();
        assertTrue(page, page.contains("chatbox.jsp"));
        assertEquals("OK success", answer("advanceCustomerService",
                "{\"customerservicetitle\":\"退货\",\"url\":\"http://127.0.0.1/returns\"}"));
        service = started(CustomerServiceActivity.class);
        assertEquals("http://127.0.0.1/returns",
                shadowOf((WebView) service.findViewById(R.id.customerservicewebview)).getLastLoadedUrl());
        assertEquals("退货", ((TextView) service.getActionBar().getCustomView().findViewById(R.id.actionbartitle)).getText().toString());
    }

    @Test
    public void app() throws Exception {
        // The language starts as the default locale's; setLanguage answers OK, and getLanguage
        // then gives the value that was set.
        assertEquals("OK " + Locale.getDefault().getLanguage(), answer("getLanguage", "{}"));
        assertEquals("OK OK", answer("setLanguage", "{\"lang\":\"zh\"}"));
        assertEquals("OK zh", answer("getLanguage", "{}"));
        assertEquals("OK OK", answer("setLanguage", "{\"lang\":\"en\"}"));
        assertEquals(Locale.ENGLISH, app.getApplicationContext().getResources().getConfiguration().locale);
        SDKSettings.context = null; // a restart: the process's state is gone, the saved language stays
        app = Robolectric.buildActivity(CordovaApp.class).setup().get();
        ok("getFAQList", "{}");
        // After the restart, requests to the server carry lang=en.
        assertTrue(server.lastRequest, server.lastRequest.contains("lang=en"));
        assertEquals("OK 1.0.0", answer("getCurrentVersion", "{}"));
        call("reviewApp", "{}", 0);
        assertEquals("market://details?id=com.weltavel", shadowOf(app).getNextStartedActivity().getDataString());

        // The queue is private in CordovaWebViewImpl, so it is read by reflection to see what
        // native code sends to the page.
        Field field = CordovaWebViewImpl.class.getDeclaredField("nativeToJsMessageQueue");
        field.setAccessible(true);
        NativeToJsMessageQueue page = (NativeToJsMessageQueue) field.get(PageCall.appView(app));
        page.setBridgeMode(0); // the page polls its messages
        // The push service's broadcast, delivered to the receivers the manifest registers for it.
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory("com.weltavel")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"order\":\"O1\"}");
        // Exactly one receiver is registered for the opened-notification action, guarded by the
        // app's push permission; it is built and given the broadcast directly.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(push, 0);
        assertEquals(1, receivers.size());
        assertEquals(Manifest.permission.JPUSH_MESSAGE, receivers.get(0).activityInfo.permission);
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, push);
        call("getLanguage", "{}", 100);
        // popAndEncode returns the pending JavaScript, which must call app.pushMessage with the
        // extra's JSON as an escaped string literal.
        assertTrue(page.popAndEncode(false).contains("app.pushMessage(\"{\\\"order\\\":\\\"O1\\\"}\");"));
        // The receiver also starts CordovaApp.
        assertEquals(CordovaApp.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The stored push message is handed out once; a second read answers with an empty message.
        assertEquals("OK {\"order\":\"O1\"}", answer("getPushMessage", "{}"));
        assertEquals("OK ", answer("getPushMessage", "{}"));
    }
}
