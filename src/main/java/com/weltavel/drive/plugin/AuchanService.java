/*
 * Bridges the app's web page to native Android code through Cordova. execute maps each action
 * string to a private handler. Most handlers read their arguments from the first JSON object in
 * args, run one WebService request on Cordova's thread pool, and return either the parsed JSON
 * response or the string "error". A few actions open native screens or read and write local
 * settings instead. Payment relies on state shared between calls: updateCart caches the cart total
 * for placeOrder, getOrder caches an order id and price for paymentForOder, and both pass an
 * Alipay URL to aliPay, whose background thread reports back through mHandler. Login-related calls
 * post to mPushHandler to bind or clear the JPush alias, and the static transmitOpen forwards push
 * messages into the page through the most recently constructed instance.
 */
package com.weltavel.drive.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alipay.sdk.app.PayTask;
import com.weltavel.R;
import com.weltavel.activity.CustomerServiceActivity;
import com.weltavel.drive.CommonUtil;
import com.weltavel.drive.DriveConstants;
import com.weltavel.drive.activity.SearchActivity;
import com.weltavel.drive.activity.ViewPagerActivity;
import com.weltavel.drive.alipay.PayResult;
import com.weltavel.drive.entity.PayMessage;
import com.calvitro.mobile.SDKSettings;
import com.calvitro.mobile.data.WebService;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Cordova plugin whose instance fields carry state from one call to the next: mCallbackContext
 * for the search screen, alipayCallbackContext for the payment in progress, and the cached prices
 * and order id used by the payment flow. Each field holds only the latest value, so a new request
 * replaces whatever an earlier request left there.
 */
public class AuchanService extends CordovaPlugin {

    /**
     * Request code that callSearchActivity passes to startActivityForResult. onActivityResult
     * answers only results that carry this code and ignores all others.
     */
    private final static int SEARCH_REQUEST_CODE = 3;// 搜索请求码
    private final static int GALLERY_REQUEST_CODE = 4;//图片画廊请求码
    /**
     * Intent extra key used in both directions. callSearchActivity puts the current search text
     * under it, and onActivityResult reads the returned text back from the same key.
     */
    public final static String SEARCH_VALUE = "searchValue";
    /**
     * Intent extra key under which callGalleryActivity passes the image entries, as an ArrayList
     * of strings, to ViewPagerActivity.
     */
    public final static String IMAGES_VALUE = "imagesValue";
    private static final String TAG = AuchanService.class.getSimpleName();
    /**
     * Set by the constructor, so it refers to the most recently constructed plugin. transmitOpen
     * uses it to reach the web view from static code, and does nothing while it is still null.
     */
    private static AuchanService instance = null;
    /**
     * Cart total written by updateCart from the server's cart, or 0 when the update reports
     * failure. placeOrder reads it to decide whether to start Alipay, and mHandler sets it back to
     * 0 after any payment that began in placeOrder.
     */
    private double totalPrice = 0;
    /**
     * Total of the order last loaded by getOrder. paymentForOder requires it to be above zero, and
     * mHandler resets it to 0 after a repayment that reaches the 9000 or 8000 branch.
     */
    private double orderDetailTotalPrice = 0;
    /**
     * Code of the order last loaded by getOrder. It becomes null when getOrder fails or when a
     * repayment reaches the 9000 or 8000 branch. paymentForOder only pays an order whose id equals
     * this value.
     */
    private String orderId;
    /**
     * Callback of the latest callSearchActivity call, answered later from onActivityResult. A
     * second search started before the first one returns replaces it, so only the newer request is
     * answered.
     */
    CallbackContext mCallbackContext;
    /**
     * Callback of the payment most recently handed to aliPay, which mHandler answers once the pay
     * thread reports. Each caller assigns it before starting aliPay, so it is already set when the
     * result message arrives.
     */
    CallbackContext alipayCallbackContext;
    ProgressDialog progress;
    AlertDialog.Builder builder;
    Dialog alertDialog;
    ImageView mProgressBarImage = null;
    private Animation mRotateAnim;

    /**
     * Cordova creates the plugin. Recording this object in the static instance is what lets
     * transmitOpen, which holds no plugin reference, send script to the page.
     */
    public AuchanService() {
        instance = this;
    }

    /**
     * Cordova delivers this only because callSearchActivity registered the plugin with
     * setActivityResultCallback. The returned search text is sent as an error for RESULT_CANCELED
     * and as success for RESULT_OK. Any other result code sends nothing back to the page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == SEARCH_REQUEST_CODE) {

            String searchValue = intent.getStringExtra(SEARCH_VALUE);

            // mCallbackContext is null if this instance never started a search; in that case the
            // returned text is dropped.
            if (mCallbackContext != null) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    mCallbackContext.error(searchValue);
                } else if (resultCode == Activity.RESULT_OK) {
                    mCallbackContext.success(searchValue);
                }
            }
        }
    }

    /**
     * Runs app.pushMessage in the web view with the message as its single argument. For example,
     * the message he said "hi" is sent as app.pushMessage("he said \"hi\""), so quotes inside the
     * message cannot end the argument early. Errors thrown by the web view are only logged, and
     * the caller is never told.
     */
    public static void transmitOpen(String message) {
        if (instance != null) {
            // 消息作为 JS 字符串字面量转义后传入
            String js = String.format("app.pushMessage(%s);", JSONObject.quote(message));
            try {
                instance.webView.sendJavascript(js);
            } catch (NullPointerException nex) {
                Log.e("PUSH", "Null point exception.", nex);
            } catch (Exception ex) {
                Log.e("PUSH", "Push message exception.", ex);
            }
        }
    }

    /**
     * Dispatches on the action name. It returns false for an unknown action so Cordova can report
     * it, and true once a handler has been called; the result itself arrives later through the
     * callback. Most handlers read their arguments here on the calling thread, so a missing key
     * throws JSONException out of execute before any request is queued. The three branches wrapped
     * in try/catch (addProductToCart, logoutUser, getOrders) print the exception instead, and
     * execute still returns true.
     */
    @Override
    public boolean execute(String action, JSONArray args,
                           CallbackContext callbackContext) throws JSONException {

        if (action.equals("categories")) {
            this.categories(args, callbackContext);
        } else if (action.equals("getCategoryByCode")) {
            this.getCategoryByCode(args, callbackContext);
        } else if (action.equals("getLanguage")) {
            this.getLanguage(args, callbackContext);
        } else if (action.equals("sendVerificationCode")) {
            this.sendVerificationCode(args, callbackContext);
        } else if (action.equals("getAvailableCashBackPoints")) {
            this.getAvailableCashBackPoints(args, callbackContext);
        } else if (action.equals("restorePassword")) {
            this.restorePassword(args, callbackContext);
        } else if (action.equals("changePassword")) {
            this.changePassword(args, callbackContext);
        } else if (action.equals("getCurrentBaseStore")) {
            this.getCurrentBaseStore(args, callbackContext);
        } else if (action.equals("getAllBaseStores")) {
            this.getAllBaseStores(args, callbackContext);
        } else if (action.equals("getProductSelectionConditions")) {
            this.getProductSelectionConditions(args, callbackContext);
        } else if (action.equals("getDeliveryAvailableDays")) {
            this.getDeliveryAvailableDays(args, callbackContext);
        } else if (action.equals("getHomeDeliveryAvailableDays")) {
            this.getHomeDeliveryAvailableDays(args, callbackContext);
        } else if (action.equals("banners")) {
            this.banners(args, callbackContext);
        } else if (action.equals("provinces")) {
            this.provinces(args, callbackContext);
        } else if (action.equals("cities")) {
            this.cities(args, callbackContext);
        } else if (action.equals("districts")) {
            this.districts(args, callbackContext);
        } else if (action.equals("addProductToCart")) {
            try {
                this.addProductToCart(args, callbackContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (action.equals("getCart")) {
            this.getCart(args, callbackContext);
        } else if (action.equals("deleteProductInCartAtEntry")) {
            this.deleteProductInCartAtEntry(args, callbackContext);
        } else if (action.equals("getCartTotalQuantity")) {
            this.getCartTotalQuantity(args, callbackContext);
        } else if (action.equals("getProductWithCode")) {
            this.getProductWithCode(args, callbackContext);
        } else if (action.equals("getProductDeliveryMarkWithCode")) {
            this.getProductDeliveryMarkWithCode(args, callbackContext);
        } else if (action.equals("judgeDeliveryAvailable")) {
            this.judgeDeliveryAvailable(args, callbackContext);
        } else if (action.equals("getProducts")) {
            this.getProducts(args, callbackContext);
        } else if (action.equals("loginUser")) {
            this.loginUser(args, callbackContext);
        } else if (action.equals("logoutUser")) {
            try {
                this.logoutUser(args, callbackContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (action.equals("registerCustomer")) {
            this.registerCustomer(args, callbackContext);
        } else if (action.equals("updateProfile")) {
            this.updateProfile(args, callbackContext);
        } else if (action.equals("getProfile")) {
            this.getProfile(args, callbackContext);
        } else if (action.equals("contactUs")) {
            this.contactUs(args, callbackContext);
        } else if (action.equals("productRate")) {
            this.productRate(args, callbackContext);
        } else if (action.equals("getWishList")) {
            this.getWishList(args, callbackContext);
        } else if (action.equals("getVouchers")) {
            this.getVouchers(args, callbackContext);
        } else if (action.equals("autoWish")) {
            this.autoWish(args, callbackContext);
        } else if (action.equals("removeProductFromWish")) {
            this.removeProductFromWish(args, callbackContext);
        } else if (action.equals("createWish")) {
            this.createWish(args, callbackContext);
        } else if (action.equals("addProductToWish")) {
            this.addProductToWish(args, callbackContext);
        } else if (action.equals("removeWish")) {
            this.removeWish(args, callbackContext);
        } else if (action.equals("getSalesPoliciesAndTerms")) {
            this.getSalesPoliciesAndTerms(args, callbackContext);
        } else if (action.equals("getFAQList")) {
            this.getFAQList(args, callbackContext);
        } else if (action.equals("getFAQByCode")) {
            this.getFAQByCode(args, callbackContext);
        } else if (action.equals("addOrEditAddress")) {
            this.addOrEditAddress(args, callbackContext);
        } else if (action.equals("deleteMyAddress")) {
            this.deleteMyAddress(args, callbackContext);
        } else if (action.equals("getMyAllAddress")) {
            this.getMyAllAddress(args, callbackContext);
        } else if (action.equals("getEvents")) {
            this.getEvents(args, callbackContext);
        } else if (action.equals("placeOrder")) {
            this.placeOrder(args, callbackContext);
        } else if (action.equals("getOrders")) {
            try {
                this.getOrders(args, callbackContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (action.equals("getOrder")) {
            this.getOrder(args, callbackContext);
        } else if (action.equals("getShoppingbags")) {
            this.getShoppingbags(args, callbackContext);
        } else if (action.equals("updateCart")) {
            this.updateCart(args, callbackContext);
        } else if (action.equals("customerRecommend")) {
            this.customerRecommend(args, callbackContext);
        } else if (action.equals("getDefaultAddress")) {
            this.getDefaultAddress(args, callbackContext);
        } else if (action.equals("cancelOrder")) {
            this.cancelOrder(args, callbackContext);
        } else if (action.equals("updateProductInCartAtEntry")) {
            this.updateProductInCartAtEntry(args, callbackContext);
        } else if (action.equals("getMessages")) {
            this.getMessages(args, callbackContext);
        } else if (action.equals("paymentForOder")) {
            this.paymentForOder(args, callbackContext);
        } else if (action.equals("reviewApp")) {
            // 引导用户给APP评级
            this.reviewApp();
        } else if (action.equals(("callSearchActivity"))) {// 启动搜索页面
            this.callSearchActivity(args, callbackContext);
        } else if (action.equals("callGalleryActivity")) {
            this.callGalleryActivity(args, callbackContext);
        } else if (action.equals("customerService")) {
            this.customerService(args, callbackContext);
        } else if (action.equals("advanceCustomerService")) {
            this.advanceCustomerService(args, callbackContext);
        } else if (action.equals("setBaseStore")) {
            this.setBaseStore(args, callbackContext);
        } else if (action.equals("setLanguage")) {
            this.setLanguage(args, callbackContext);
        } else if (action.equals("getCurrentVersion")) {
            this.getCurrentVersion(args, callbackContext);
        } else if (action.equals("getPushMessage")) {
            this.getPushMessage(args, callbackContext);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Returns the category tree limited by depth, with no category code. The argument is read
     * before the request is queued. The request and the JSON parse then run on Cordova's thread
     * pool, so the calling thread is not blocked. Any failure, including a response that is not a
     * JSON object, reaches the page as the string "error".
     */
    private void categories(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        final String depth = args.getJSONObject(0).getString("depth");
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String str = WebService.getWebService().categories(
                            null, depth);
                    callbackContext.success(new JSONObject(str));
                } catch (Exception ex) {
                    Log.e(TAG, "Get catigories fail.", ex);
                    callbackContext.error("error");
                }
            }
        });
    }

    /**
     * 查询category
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void getCategoryByCode(JSONArray args,
                                   final CallbackContext callbackContext) throws JSONException {
        final String code = args.getJSONObject(0).getString("code");
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Uses the same categories call as categories(), but with the code set and the
                    // depth left null.
                    String str = WebService.getWebService().categories(
                            code, null);
                    callbackContext.success(new JSONObject(str));
                } catch (Exception ex) {
                    Log.e(TAG, "Get catigorie by code fail.", ex);
                    callbackContext.error("error");
                }
            }
        });

    }

    /**
     * 获取消息
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void getMessages(JSONArray args,
                             final CallbackContext callbackContext) throws JSONException {
        // Each of the five keys must be present in the first argument object; otherwise getString
        // throws from execute before anything is queued.
        final String beginTime = args.getJSONObject(0).getString("beginTime");
        final String endTime = args.getJSONObject(0).getString("endTime");
        final String username = args.getJSONObject(0).getString("username");
        final String currentPage = args.getJSONObject(0).getString("currentPage");
        final String pageSize = args.getJSONObject(0).getString("pageSize");
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle param = new Bundle();
                    param.putString("beginTime", beginTime);
                    param.putString("endTime", endTime);
                    param.putString("username", username);
                    param.putString("currentPage", currentPage);
                    param.putString("pageSize", pageSize);
                    String str = WebService.getWebService().getMessages(param);
                    // A null or empty response is passed through as an empty string rather than
                    // parsed, because new JSONObject would throw on it. The page therefore
                    // receives either a JSON object or "" on success.
                    if (str != null && !str.isEmpty()) {
                        JSONObject resultJson = new JSONObject(str);
                        callbackContext.success(resultJson);
                    } else {
                        callbackContext.success("");
                    }
                } catch (Exception ex) {
                    callbackContext.error("error");
                }
            }
        });

    }

    /**
     * 获取用户默认地址
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void getDefaultAddress(JSONArray args,
                                   final CallbackContext callbackContext) throws JSONException {
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String str = WebService.getWebService()
                            .getDefaultAddress();
                    // As in getMessages, an empty response is reported as success with an empty
                    // string, so it never reaches the page as "error".
                    if (str != null && !str.isEmpty()) {
                        callbackContext.success(new JSONObject(str));
                    } else {
                        callbackContext.success("");
                    }
                } catch (Exception ex) {
                    callbackContext.error("error");
                }
            }
        });

    }

    /**
     * 取消订单
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void cancelOrder(JSONArray args,
                             final CallbackContext callbackContext) throws JSONException {
        final String code = args.getJSONObject(0).getString("code");
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The order code from the page is passed unchanged. The server's reply,
                    // successful or not, goes to the page as long as it parses as JSON.
                    String str = WebService.getWebService().cancelOrder(code);
                    callbackContext.success(new JSONObject(str));
                } catch (Exception ex) {
                    callbackContext.error("error");
                }
            }
        });

    }

    /**
     * 搜索页面
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void callSearchActivity(JSONArray args,
                                    CallbackContext callbackContext) throws JSONException {
        String searchValue = args.getJSONObject(0).getString("searchValue");
        // The callback is stored rather than answered here, because the result comes back through
        // onActivityResult after SearchActivity finishes. setActivityResultCallback must run
        // before startActivityForResult so that Cordova routes the result to this plugin.
        mCallbackContext = callbackContext;

        Activity cordovaActivity = this.cordova.getActivity();

        Intent intent = new Intent(cordovaActivity, SearchActivity.class);
        intent.putExtra(SEARCH_VALUE, searchValue);
        this.cordova.setActivityResultCallback(this);
        cordovaActivity.startActivityForResult(intent, SEARCH_REQUEST_CODE);

    }

    /**
     * 图片画廊页面
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void callGalleryActivity(JSONArray args,
                                     CallbackContext callbackContext) throws JSONException {
        JSONArray images = args.getJSONObject(0).getJSONArray("images");
        Activity cordovaActivity = this.cordova.getActivity();

        Intent intent = new Intent(cordovaActivity, ViewPagerActivity.class);

        ArrayList<String> list = new ArrayList<String>();
        if (images != null) {
            int len = images.length();
            // Each element is converted with toString, so a non-string entry such as a number is
            // passed as its text form. No callback is sent for this action; the page only sees
            // that execute returned true.
            for (int i = 0; i < len; i++) {
                list.add(images.get(i).toString());
            }
        }
        intent.putExtra(IMAGES_VALUE, list);
        cordovaActivity.startActivity(intent);

    }

    /**
     * 用户推荐商品
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void customerRecommend(JSONArray args,
                                   final CallbackContext callbackContext) throws JSONException {
        final String productName = args.getJSONObject(0).getString(
                "productName");
        final String brand = args.getJSONObject(0).getString("brand");
        final String format = args.getJSONObject(0).getString("format");
        final String barCode = args.getJSONObject(0).getString("barCode");
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The four fields are sent as a Bundle of strings, under the same key names
                    // the page uses.
                    Bundle param = new Bundle();
                    param.putString("productName", productName);
                    param.putString("brand", brand);
                    param.putString("format", format);
                    param.putString("barCode", barCode);
                    String str = WebService.getWebService().customerRecommend(
                            param);
                    callbackContext.success(new JSONObject(str));
                } catch (Exception ex) {
                    callbackContext.error("error");
                }
            }
        });

    }

    /**
     * 获取购物袋
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void getShoppingbags(JSONArray args,
                                 final CallbackContext callbackContext) throws JSONException {
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Takes no arguments. The shopping-bag data comes entirely from the server
                    // response.
                    String str = WebService.getWebService()
                            .getShoppingbags();
                    callbackContext.success(new JSONObject(str));
                } catch (Exception ex) {
                    Log.e(TAG, "Get shoppingbags fail.", ex);
                    callbackContext.error("error");
                }
            }
        });

    }

    /**
     * 更新购物车
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void updateCart(JSONArray args,
                            final CallbackContext callbackContext) throws JSONException {
        final String erpCode = args.getJSONObject(0).getString("erpCode");
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle param = new Bundle();
                    param.putString("erpCode", erpCode);
                    String str = WebService.getWebService()
                            .updateCart(param);

                    // The cached cart total depends on this response. On success it is read from
                    // result.totalPrice.value; for example, a result holding
                    // {"totalPrice":{"value":35.5}} caches 35.5. On an unsuccessful response the
                    // cache drops to 0, so placeOrder will not start a payment. A missing field
                    // throws before setTotalPrice, so the previous cached total stays and the page
                    // gets "error".
                    JSONObject resultObj = new JSONObject(str);
                    if (resultObj != null) {
                        boolean success = resultObj.getBoolean("success");
                        if (success) {
                            JSONObject cart = resultObj.getJSONObject("result");
                            double totalPrice = cart.getJSONObject("totalPrice").getDouble("value");
                            setTotalPrice(totalPrice);
                        } else {
                            setTotalPrice(0);
                        }
                    }

                    // The page receives the whole response whether or not it reports success. Only
                    // exceptions become "error".
                    callbackContext.success(resultObj);
                } catch (Exception ex) {
                    Log.e(TAG, "Update cart fail.", ex);
                    callbackContext.error("error");
                }
            }
        });

    }

    /**
     * 客服的界面
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void customerService(JSONArray args,
                                 CallbackContext callbackContext) throws JSONException {
        // Opens the customer-service screen without title or url extras, unlike
        // advanceCustomerService. Success is sent as soon as startActivity returns, not when the
        // screen closes.
        Intent intent = new Intent(this.cordova.getActivity(),
                CustomerServiceActivity.class);
        this.cordova.getActivity().startActivity(intent);
        callbackContext.success("success");
    }

    /**
     * 客服的详情界面
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void advanceCustomerService(JSONArray args,
                                        CallbackContext callbackContext) throws JSONException {
        String customerservicetitle = args.getJSONObject(0).getString(
                "customerservicetitle");
        // The page's customerservicetitle and url values become the "title" and "url" extras that
        // CustomerServiceActivity receives.
        String customerserviceurl = args.getJSONObject(0).getString("url");
        Intent intent = new Intent(this.cordova.getActivity(),
                CustomerServiceActivity.class);
        intent.putExtra("title", customerservicetitle);
        intent.putExtra("url", customerserviceurl);
        this.cordova.getActivity().startActivity(intent);
        callbackContext.success("success");
    }

    /**
     * 订单支付
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void paymentForOder(JSONArray args,
                                final CallbackContext callbackContext) throws JSONException {
        // Pays again for an existing order. Unlike most handlers it does not use the thread pool:
        // getAlipayUrl runs on the thread that called execute, and only the payment itself moves
        // to aliPay's thread. getOrder must have been called first for the same order, because the
        // price and id checked below come from that call's cache.
        String orderId = args.getJSONObject(0).getString("orderId");
        String paymentMode = args.getJSONObject(0).getString("paymentMode");
        try {
            double totalPrice = this.getOrderDetailTotalPrice();
            // Payment only proceeds when the mode is "1", the order-detail price cached by
            // getOrder is above zero, and the order id matches the one getOrder cached. If any of
            // these fails, the page gets the error.
            if ("1".equals(paymentMode) && totalPrice > 0 && orderId != null
                    && orderId.equals(this.getOrderId())) {
                // The response must have success set to true and carry the payment string in
                // result, which is handed to aliPay unchanged.
                String str = WebService.getWebService().getAlipayUrl(orderId);
                JSONObject jo = new JSONObject(str);
                boolean success = jo.getBoolean("success");
                if (success) {
                    // Stored before the pay thread starts, so mHandler finds this request's
                    // callback when the result message arrives.
                    alipayCallbackContext = callbackContext;
                    aliPay(orderId, jo.getString("result"), null, totalPrice);
                } else {
                    callbackContext.error("error");
                    return;
                }
            } else {
                callbackContext.error("error");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            callbackContext.error("error");
        }

    }

    /**
     * place order
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void placeOrder(JSONArray args,
                            final CallbackContext callbackContext) throws JSONException {
        // Places the order from the current cart. When payment mode "1" is chosen and updateCart
        // has cached a positive total, it goes straight on to Alipay. All five keys are read under
        // the names the page uses and sent unchanged as strings.
        final String choix_paiement = args.getJSONObject(0).getString(
                "choix_paiement");
        final String address_name = args.getJSONObject(0).getString(
                "address_name");
        final String invoice_needed = args.getJSONObject(0).getString(
                "invoice_needed");
        final String invoice_type = args.getJSONObject(0).getString(
                "invoice_type");
        final String invoice_name = args.getJSONObject(0).getString(
                "invoice_name");
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle param = new Bundle();
                    param.putString("choix_paiement", choix_paiement);
                    param.putString("address_name", address_name);
                    param.putString("invoice_needed", invoice_needed);
                    param.putString("invoice_type", invoice_type);
                    param.putString("invoice_name", invoice_name);
                    String str = WebService.getWebService().placeOrder(param);
                    JSONObject jo = new JSONObject(str);
                    boolean success = jo.getBoolean("success");
                    if (success) {
                        String orderNumber = jo.getString("result");
                        // The total comes from the last updateCart, not from the placed order, so
                        // updateCart must have run for the current cart first. Example: if
                        // updateCart cached 35.5 and choix_paiement is "1", getAlipayUrl is called
                        // with the new order number. If the cache holds 0, the placed order is
                        // returned at once without payment.
                        double totalPrice = AuchanService.this.getTotalPrice();
                        if ("1".equals(choix_paiement) && totalPrice > 0) {
                            String payResp = WebService.getWebService().getAlipayUrl(orderNumber);
                            JSONObject payJson = new JSONObject(payResp);
                            // The callback is answered later by mHandler with jo, whatever the
                            // payment status turns out to be. The page therefore always receives
                            // the placed order.
                            alipayCallbackContext = callbackContext;
                            AuchanService.this.aliPay(orderNumber, payJson.getString("result"), jo, totalPrice);
                        } else {
                            callbackContext.success(jo);
                        }
                    } else {
                        // An unsuccessful placeOrder response is still sent as success, so the
                        // page must check its success flag.
                        callbackContext.success(jo);
                    }

                } catch (Exception ex) {
                    Log.e(TAG, "Place order fail.", ex);
                    callbackContext.error("error");
                }
            }
        });

    }

    /**
     * alipay调用
     *
     * @param orderNumber
     */
    private void aliPay(final String orderNumber,
                        final String alipayUrl, final JSONObject placeOrderResult,
                        double totalPrice) {

        // A null placeOrderResult means the payment was started from paymentForOder; a non-null
        // value means it came from placeOrder. mHandler relies on this to choose both the callback
        // payload and the state it resets.

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // PayTask is given the Cordova activity and blocks inside pay until the Alipay
                // flow ends. Its raw result string is wrapped together with placeOrderResult so
                // that mHandler can tell the two callers apart.
                PayTask alipay = new PayTask(AuchanService.this.cordova.getActivity());
                String result = alipay.pay(alipayUrl);
                PayMessage payMessage = new PayMessage();
                payMessage.setAlipayResult(result);
                payMessage.setPlaceOrderResult(placeOrderResult);
                // SDK_PAY_FLAG is the only what value mHandler acts on; obj carries the
                // PayMessage.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = payMessage;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        // A new plain Thread is started for each payment, rather than using Cordova's thread pool.
        payThread.start();
    }

    /**
     * 获取活动
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void getEvents(JSONArray args,
                           final CallbackContext callbackContext) throws JSONException {

        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Takes no arguments, and any parse failure of the response is logged before
                    // "error" is sent.
                    String str = WebService.getWebService().getEvents();
                    callbackContext.success(new JSONObject(str));
                } catch (Exception ex) {
                    Log.e(TAG, "Get events fail.", ex);
                    callbackContext.error("error");
                }
            }
        });

    }

    /**
     * 设置baseStore
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void setBaseStore(JSONArray args,
                              final CallbackContext callbackContext) throws JSONException {
        final String baseStore = args.getJSONObject(0).getString("baseStore");
        // Stores the store code locally under CURRENT_STORE_ERP_CODE without contacting the
        // server, then answers at once. The whole call runs synchronously on the execute thread.
        SDKSettings.setSettingValue("CURRENT_STORE_ERP_CODE", baseStore);
        callbackContext.success("success");
    }

    /**
     * add or edit address
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void addOrEditAddress(JSONArray args,
                                  final CallbackContext callbackContext) throws JSONException {
        final String addressName = args.getJSONObject(0).getString(
                "addressName");
        // isDefaultAddress is read with getBoolean and sent below as the text "true" or "false".
        // Every other field is sent as given.
        final boolean isDefaultAddress = args.getJSONObject(0).getBoolean(
                "isDefaultAddress");
        final String addressId = args.getJSONObject(0).getString("addressId");
        final String province = args.getJSONObject(0).getString("province");
        final String city = args.getJSONObject(0).getString("city");
        final String district = args.getJSONObject(0).getString("district");
        final String detailAddress = args.getJSONObject(0).getString(
                "detailAddress");
        final String consignee = args.getJSONObject(0).getString("consignee");
        final String mobile = args.getJSONObject(0).getString("mobile");
        final String message = args.getJSONObject(0).getString("message");

        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle param = new Bundle();
                    param.putString("addressName", addressName);
                    param.putString("isDefaultAddress", isDefaultAddress + "");
                    param.putString("addressId", addressId);
                    param.putString("province", province);
                    param.putString("city", city);
                    param.putString("district", district);
                    param.putString("detailAddress", detailAddress);
                    param.putString("consignee", consignee);
                    param.putString("mobile", mobile);
                    param.putString("message", message);
                    // The same call serves both adding and editing. addressId is always sent, even
                    // when it is empty.
                    String str = WebService.getWebService().addOrEditAddress(param);
                    callbackContext.success(new JSONObject(str));
                } catch (Exception ex) {
                    Log.e(TAG, "Add/edit address fail.", ex);
                    callbackContext.error("error");
                }
            }
        });

    }

    /**
     * delete my address
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void deleteMyAddress(JSONArray args,
                                 final CallbackContext callbackContext) throws JSONException {
        final String addressId = args.getJSONObject(0).getString("addressId");
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the address id is sent. The server's JSON reply is returned whatever
                    // its outcome.
                    String str = WebService.getWebService().deleteMyAddress(
                            addressId);
                    callbackContext.success(new JSONObject(str));
                } catch (Exception ex) {
                    Log.e(TAG, "Delete address failed.", ex);
                    callbackContext.error("error");
                }
            }
        });

    }

    /**
     * get all address
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void getMyAllAddress(JSONArray args,
                                 final CallbackContext callbackContext) throws JSONException {

        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String str = WebService.getWebService()
                            .getMyAllAddress();
                    callbackContext.success(new JSONObject(str));
                } catch (Exception ex) {
                    Log.e(TAG, "Get address failed.", ex);
                    callbackContext.error("error");
                }
            }
        });

    }

    /**
     * Stores the language in the web_services_language_preference shared preference, then switches
     * the locale of the application's resources. Example: "en" stores "en" and selects
     * Locale.ENGLISH, while "fr" stores "fr" but selects Locale.CHINA, so getLanguage then reports
     * "zh". The callback receives no payload.
     */
    private void setLanguage(JSONArray args,
                             final CallbackContext callbackContext) throws JSONException {
        String lang = args.getJSONObject(0).getString("lang");
        SDKSettings.setSharedPreferenceString(cordova.getActivity().getApplicationContext(),
                "web_services_language_preference", lang);
        Resources res = cordova.getActivity().getApplicationContext()
                .getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = Locale.CHINA;
        // Any language other than "en", including an unknown one, switches the app resources to
        // Locale.CHINA. The preference stores the raw value as given.
        if ("en".equals(lang)) {
            conf.locale = Locale.ENGLISH;
        }
        // Only this application's Resources are updated, which getLanguage reads.
        // Locale.getDefault is not changed by this call.
        res.updateConfiguration(conf, dm);
        callbackContext.success();
    }

    private void getLanguage(JSONArray args,
                             final CallbackContext callbackContext) throws JSONException {
        // Reports the language of the app's resources, which setLanguage switches.
        Locale locale = cordova.getActivity().getApplicationContext().getResources().getConfiguration().locale;
        // getLanguage returns only the language code, without a country: for example "en" for
        // Locale.ENGLISH or "zh" for Locale.CHINA.
        String language = locale.getLanguage();
        callbackContext.success(language);
    }

    /**
     * constact us
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void contactUs(JSONArray args,
                           final CallbackContext callbackContext) throws JSONException {
        final String email = args.getJSONObject(0).getString("email");
        final String phone = args.getJSONObject(0).getString("phone");
        final String subject = args.getJSONObject(0).getString("subject");
        final String content = args.getJSONObject(0).getString("content");
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The four contact fields are passed as separate arguments in this order:
                    // email, phone, subject, content.
                    String str = WebService.getWebService().contactUs(email, phone, subject, content);
                    callbackContext.success(new JSONObject(str));
                } catch (Exception ex) {
                    callbackContext.error("error");
                }
            }
        });

    }

    /**
     * get Sales Policies And Terms
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void getSalesPoliciesAndTerms(JSONArray args,
                                          final CallbackContext callbackContext) throws JSONException {
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Takes no arguments. The response is returned as parsed JSON or reported as
                    // "error".
                    String str = WebService.getWebService().getSalesPoliciesAndTerms();
                    callbackContext.success(new JSONObject(str));
                } catch (Exception ex) {
                    Log.e(TAG, "Get sales policies and terms failed.", ex);
                    callbackContext.error("error");
                }
            }
        });

    }

    /**
     * get all FAQ
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void getFAQList(JSONArray args,
                            final CallbackContext callbackContext) throws JSONException {
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String str = WebService.getWebService().getFAQList();
                    callbackContext.success(new JSONObject(str));
                } catch (Exception ex) {
                    Log.e(TAG, "Get FAQ list failed.", ex);
                    callbackContext.error("error");
                }
            }
        });

    }

    /**
     * get FAQ by code
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void getFAQByCode(JSONArray args,
                              final CallbackContext callbackContext) throws JSONException {
        final String uid = args.getJSONObject(0).getString("uid");
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The page's uid value is passed as the FAQ code.
                    String str = WebService.getWebService().getFAQByCode(uid);
                    callbackContext.success(new JSONObject(str));
                } catch (Exception ex) {
                    Log.e(TAG, "Get faq by code failed.", ex);
                    callbackContext.error("error");
                }
            }
        });

    }

    /**
     * create wish
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void createWish(JSONArray args,
                            final CallbackContext callbackContext) throws JSONException {
        final String wishName = args.getJSONObject(0).getString("wishName");
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // createWish, removeWish and the two product-in-wish calls below identify a
                    // wish list only by its name.
                    String str = WebService.getWebService().createWish(wishName);
                    callbackContext.success(new JSONObject(str));
                } catch (Exception ex) {
                    Log.e(TAG, "Create wish failed.", ex);
                    callbackContext.error("error");
                }
            }
        });

    }

    /**
     * remove wish
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void removeWish(JSONArray args,
                            final CallbackContext callbackContext) throws JSONException {
        final String wishName = args.getJSONObject(0).getString("wishName");
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String str = WebService.getWebService().removeWish(wishName);
                    callbackContext.success(new JSONObject(str));
                } catch (Exception ex) {
                    Log.e(TAG, "Remove wish failed.", ex);
                    callbackContext.error("error");
                }
            }
        });

    }

    /**
     * add product to wish
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void addProductToWish(JSONArray args,
                                  final CallbackContext callbackContext) throws JSONException {
        final String productCode = args.getJSONObject(0).getString("productCode");
        final String wishName = args.getJSONObject(0).getString("wishName");
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The product code is passed first and the wish name second;
                    // removeProductFromWish below uses the same order.
                    String str = WebService.getWebService().addProductToWish(productCode, wishName);
                    callbackContext.success(new JSONObject(str));
                } catch (Exception ex) {
                    Log.e(TAG, "Add product to wish failed.", ex);
                    callbackContext.error("error");
                }
            }
        });

    }

    /**
     * remove product form wish
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void removeProductFromWish(JSONArray args,
                                       final CallbackContext callbackContext) throws JSONException {
        final String productCode = args.getJSONObject(0).getString("productCode");
        final String wishName = args.getJSONObject(0).getString("wishName");
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String str = WebService.getWebService().removeProductFromWish(productCode, wishName);
                    callbackContext.success(new JSONObject(str));
                } catch (Exception ex) {
                    Log.e(TAG, "Remove product form wish failed.", ex);
                    callbackContext.error("error");
                }
            }
        });

    }

    /**
     * get vouchers
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void getVouchers(JSONArray args,
                             final CallbackContext callbackContext) throws JSONException {
        final String usedForCheckout = args.getJSONObject(0).getString("usedForCheckout");
        final String availableType = args.getJSONObject(0).getString("availableType");
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both values stay strings and are passed unchanged; the server interprets
                    // them.
                    String str = WebService.getWebService().getVouchers(usedForCheckout, availableType);
                    callbackContext.success(new JSONObject(str));
                } catch (Exception ex) {
                    Log.e(TAG, "Get vouchers failed.", ex);
                    callbackContext.error("error");
                }
            }
        });

    }

    /**
     * get auto wish
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void autoWish(JSONArray args,
                          final CallbackContext callbackContext) throws JSONException {
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Takes no arguments from the page.
                    String str = WebService.getWebService().autoWish();
                    callbackContext.success(new JSONObject(str));
                } catch (Exception ex) {
                    Log.e(TAG, "Get auto wish failed.", ex);
                    callbackContext.error("error");
                }
            }
        });

    }

    /**
     * product rate
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void productRate(JSONArray args,
                             final CallbackContext callbackContext) throws JSONException {
        final String productCode = args.getJSONObject(0).getString("productCode");
        final String rating = args.getJSONObject(0).getString("rating");
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The rating is passed as a string, exactly as read from the page.
                    String str = WebService.getWebService().productRate(productCode, rating);
                    callbackContext.success(new JSONObject(str));
                } catch (Exception ex) {
                    callbackContext.error("error");
                }
            }
        });

    }

    /**
     * get wish list
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void getWishList(JSONArray args,
                             final CallbackContext callbackContext) throws JSONException {
        final String wishName = args.getJSONObject(0).getString("wishName");
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String str = WebService.getWebService().getWishList(wishName);
                    callbackContext.success(new JSONObject(str));
                } catch (Exception ex) {
                    callbackContext.error("error");
                }
            }
        });

    }

    /**
     * 获取当前版本信息
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void getCurrentVersion(JSONArray args,
                                   CallbackContext callbackContext) throws JSONException {

        // Read synchronously from the application context through CommonUtil; no server request is
        // made.
        String versionName = CommonUtil.getVersionName(cordova.getActivity().getApplicationContext());
        callbackContext.success(versionName);
    }

    /**
     * 获取当前推送消息
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void getPushMessage(JSONArray args,
                                final CallbackContext callbackContext) throws JSONException {
        // Read-once. The stored message is sent to the page, then the preference is overwritten
        // with an empty string, so a second call before the next push returns "". Because the
        // value is cleared after success, the page always gets what was stored when it asked.
        String message = SDKSettings.getSharedPreferenceString(cordova.getActivity().getApplicationContext(), DriveConstants.KEY_PUSH_MESSAGE);
        callbackContext.success(message);
        SDKSettings.setSharedPreferenceString(cordova.getActivity().getApplicationContext(), DriveConstants.KEY_PUSH_MESSAGE, "");
    }

    /**
     * get cart total quantity
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void getCartTotalQuantity(JSONArray args,
                                      final CallbackContext callbackContext) throws JSONException {
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Takes no arguments. The count comes from the server's cart.
                    String str = WebService.getWebService()
                            .getCartTotalQuantity();
                    callbackContext.success(new JSONObject(str));
                } catch (Exception ex) {
                    Log.e(TAG, "Get cart quantity failed.", ex);
                    callbackContext.error("error");
                }
            }
        });

    }

    /**
     * get delivery available days
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void getDeliveryAvailableDays(JSONArray args,
                                          final CallbackContext callbackContext) throws JSONException {
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // This call and getHomeDeliveryAvailableDays below differ only in the service
                    // method they use; neither takes arguments.
                    String str = WebService.getWebService()
                            .getDeliveryAvailableDays();
                    callbackContext.success(new JSONObject(str));
                } catch (Exception ex) {
                    Log.e(TAG, "Get delivery available day failed.", ex);
                    callbackContext.error("error");
                }
            }
        });

    }

    /**
     * get home delivery available days
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void getHomeDeliveryAvailableDays(JSONArray args,
                                              final CallbackContext callbackContext) throws JSONException {
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String str = WebService.getWebService()
                            .getHomeDeliveryAvailableDays();
                    callbackContext.success(new JSONObject(str));
                } catch (Exception ex) {
                    Log.e(TAG, "Get home delivery available day failed.", ex);
                    callbackContext.error("error");
                }
            }
        });

    }

    /**
     * get product selection conditions
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void getProductSelectionConditions(JSONArray args,
                                               final CallbackContext callbackContext) throws JSONException {
        final String categoryCode = args.getJSONObject(0).getString(
                "categoryCode");
        final String searchQuery = args.getJSONObject(0).getString(
                "searchQuery");
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both keys must be present, but either may be empty; the values are passed
                    // unchanged.
                    String str = WebService.getWebService()
                            .getProductSelectionConditions(categoryCode,
                                    searchQuery);
                    callbackContext.success(new JSONObject(str));
                } catch (Exception ex) {
                    Log.e(TAG, "Get product selection conditions failed.", ex);
                    callbackContext.error("error");
                }
            }
        });

    }

    /**
     * get current base store
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void getCurrentBaseStore(JSONArray args,
                                     final CallbackContext callbackContext) throws JSONException {
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reports the server's current store. setBaseStore writes only the local
                    // setting and does not call this.
                    String str = WebService.getWebService().getCurrentBaseStore();
                    callbackContext.success(new JSONObject(str));
                } catch (Exception ex) {
                    callbackContext.error("error");
                }
            }
        });

    }

    /**
     * get all base stores
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void getAllBaseStores(JSONArray args,
                                  final CallbackContext callbackContext) throws JSONException {
        final String latitude = args.getJSONObject(0).getString("latitude");
        final String longitude = args.getJSONObject(0).getString("longitude");

        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The coordinates are passed as strings, exactly as the page sent them.
                    String str = WebService.getWebService().getAllBaseStores(latitude, longitude);
                    callbackContext.success(new JSONObject(str));
                } catch (Exception ex) {
                    callbackContext.error("error");
                }
            }
        });

    }

    /**
     * get available cash back points
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void getAvailableCashBackPoints(JSONArray args,
                                            final CallbackContext callbackContext) throws JSONException {

        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String str = WebService.getWebService()
                            .getAvailableCashBackPoints();
                    callbackContext.success(new JSONObject(str));
                } catch (Exception ex) {
                    callbackContext.error("error");
                }
            }
        });

    }

    /**
     * 找回密码
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void restorePassword(JSONArray args,
                                 final CallbackContext callbackContext) throws JSONException {
        final String mobilePhone = args.getJSONObject(0).getString(
                "mobilePhone");
        final String verificationCode = args.getJSONObject(0).getString(
                "verificationCode");
        final String newpassword = args.getJSONObject(0).getString(
                "newpassword");
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sends the phone number, the verification code and the new password in that
                    // order.
                    String str = WebService.getWebService()
                            .restorePassword(mobilePhone, verificationCode, newpassword);
                    callbackContext.success(new JSONObject(str));

                } catch (Exception ex) {
                    callbackContext.error("error");
                }
            }
        });

    }

    /**
     * change password
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void changePassword(JSONArray args,
                                final CallbackContext callbackContext) throws JSONException {
        // The page sends the two passwords under the keys "old" and "new".
        final String oldPassword = args.getJSONObject(0).getString("old");
        final String newPassword = args.getJSONObject(0).getString("new");
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String str = WebService.getWebService().changePassword(
                            oldPassword, newPassword);
                    callbackContext.success(new JSONObject(str));
                } catch (Exception ex) {
                    callbackContext.error("error");
                }
            }
        });

    }

    /**
     * get banners
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void banners(JSONArray args,
                         final CallbackContext callbackContext) throws JSONException {
        final String type = args.getJSONObject(0).getString("type");
        final String categoryCode = args.getJSONObject(0).getString(
                "categoryCode");
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // type and categoryCode are passed unchanged, in that order.
                    String str = WebService.getWebService().banners(type,
                            categoryCode);
                    callbackContext.success(new JSONObject(str));
                } catch (Exception ex) {
                    Log.e(TAG, "Get banners failed.", ex);
                    callbackContext.error("error");
                }
            }
        });

    }

    /**
     * 发送短信验证码
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void sendVerificationCode(JSONArray args,
                                      CallbackContext callbackContext) throws JSONException {
        final String mobilePhone = args.getJSONObject(0).getString("mobilePhone");
        final String smsType = args.getJSONObject(0).getString("smsType");

        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both values are passed to the service unchanged.
                    String str = WebService.getWebService()
                            .sendVerificationCode(mobilePhone, smsType);
                    callbackContext.success(new JSONObject(str));
                } catch (Exception ex) {
                    Log.e(TAG, "Send verification code failed.", ex);
                    callbackContext.error("requestPassword error.");
                }
            }
        });

    }

    private void provinces(JSONArray args,
                           final CallbackContext callbackContext) throws JSONException {

        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // provinces, cities and districts form a chain: the codes the page gets from
                    // one call are sent as provinceCode or cityCode to the next.
                    String provinces = WebService.getWebService().provinces();
                    callbackContext.success(new JSONObject(provinces));
                } catch (Exception ex) {
                    callbackContext.error("error");
                }
            }
        });

    }

    private void cities(JSONArray args,
                        final CallbackContext callbackContext) throws JSONException {

        final String provinceCode = args.getJSONObject(0).getString(
                "provinceCode");
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {

                    String cities = WebService.getWebService().cities(provinceCode);
                    callbackContext.success(new JSONObject(cities));
                } catch (Exception ex) {
                    callbackContext.error("error");
                }
            }
        });

    }

    private void districts(JSONArray args,
                           final CallbackContext callbackContext) throws JSONException {

        final String cityCode = args.getJSONObject(0).getString("cityCode");
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String districts = WebService.getWebService()
                            .districts(cityCode);
                    callbackContext.success(new JSONObject(districts));
                } catch (Exception ex) {
                    callbackContext.error("error");
                }
            }
        });

    }

    /**
     * 保存用户信息到服务器
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void updateProfile(JSONArray args,
                               final CallbackContext callbackContext) throws JSONException {

        final String firstName = args.getJSONObject(0).getString("firstName");
        final String lastName = args.getJSONObject(0)
                .getString("lastName");
        final String titleCode = args.getJSONObject(0)
                .getString("titleCode");
        final String email = args.getJSONObject(0).getString("email");
        final String verificationCode = args.getJSONObject(0).getString(
                "verificationCode");
        final String mobilePhone = args.getJSONObject(0).getString("mobilePhone");
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The six profile fields are sent as one Bundle, under the same key names the
                    // page uses.
                    Bundle postBody = new Bundle();
                    postBody.putString("titleCode", titleCode);
                    postBody.putString("firstName", firstName);
                    postBody.putString("lastName", lastName);
                    postBody.putString("email", email);
                    postBody.putString("verificationCode", verificationCode);
                    postBody.putString("mobilePhone", mobilePhone);

                    String str = WebService.getWebService().updateProfile(postBody);
                    callbackContext.success(new JSONObject(str));
                } catch (Exception ex) {
                    Log.e(TAG, "Update Profile failed.", ex);
                    callbackContext.error("update Profile fail.");
                }
            }
        });
    }

    /**
     * 获取用户订单记录
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void getOrders(JSONArray args,
                           final CallbackContext callbackContext) throws JSONException {

        final String statuses = args.getJSONObject(0).getString("statuses");
        // currentPage and pageSize are parsed to int here and turned back into text below. A
        // non-numeric value therefore fails before any request, and values are normalised; for
        // example, "01" is sent as "1". A NumberFormatException here is caught by the try around
        // getOrders in execute.
        final int currentPage = Integer.parseInt(args.getJSONObject(0)
                .getString("currentPage"));
        final int pageSize = Integer.parseInt(args.getJSONObject(0)
                .getString("pageSize"));
        final String startDate = args.getJSONObject(0)
                .getString("startDate");
        final String endDate = args.getJSONObject(0).getString("endDate");
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle param = new Bundle();
                    param.putString("currentPage", String.valueOf(currentPage));
                    param.putString("pageSize", String.valueOf(pageSize));
                    param.putString("statuses", statuses);
                    // StringUtils.isNotEmpty is false for both null and "", so the date range is
                    // sent only when a start date is given. endDate on its own is never sent.
                    if (StringUtils.isNotEmpty(startDate)) {
                        param.putString("startDate", startDate);
                        param.putString("endDate", endDate);
                    }

                    String str = WebService.getWebService().getOrders(param);
                    callbackContext.success(new JSONObject(str));
                } catch (Exception ex) {
                    Log.e(TAG, "Get Orders error.", ex);
                    callbackContext.error("get Orders error.");
                }
            }
        });

    }

    /**
     * 获取订单详情
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void getOrder(JSONArray args,
                          final CallbackContext callbackContext) throws JSONException {
        final String orderId = args.getJSONObject(0).getString("orderId");
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {

                    String str = WebService.getWebService().getOrder(orderId);
                    Log.e(TAG, Environment.getExternalStorageDirectory()
                            .toString());

                    JSONObject resultObj = new JSONObject(str);
                    if (resultObj != null) {
                        // The order total (totalPrice.value) and code are cached for
                        // paymentForOder. Example: an order with code "A1" and totalPrice.value 20
                        // lets a later paymentForOder call with orderId "A1" and paymentMode "1"
                        // proceed.
                        double totalPrice = resultObj.getJSONObject("totalPrice").getDouble("value");
                        setOrderDetailTotalPrice(totalPrice);
                        setOrderId(resultObj.getString("code"));
                    }

                    callbackContext.success(resultObj);
                } catch (Exception ex) {
                    // On any failure the cached id is cleared, so paymentForOder refuses until
                    // getOrder succeeds again. The cached price is left as it was.
                    setOrderId(null);
                    Log.e(TAG, "Get order error.", ex);
                    callbackContext.error("get Orders error.");
                }
            }
        });

    }

    /**
     * logoutUser
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void logoutUser(JSONArray args,
                            final CallbackContext callbackContext) throws Exception {
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String str = WebService.getWebService().logoutUser();
                    JSONObject resp = new JSONObject(str);

                    boolean success = resp.getBoolean("success");
                    // After a successful logout, the alias is reset to an empty string through
                    // mPushHandler. Once JPush reports success, mAliasCallback stores "" as the
                    // alias preference, which makes the next getProfile bind the phone number
                    // again.
                    if (success) {
                        mPushHandler.sendMessage(mPushHandler.obtainMessage(MSG_SET_ALIAS, ""));
                    }

                    callbackContext.success(resp);
                } catch (Exception ex) {
                    Log.e(TAG, "Logout User error.", ex);
                    callbackContext.error("logout User error.");
                }
            }
        });
    }

    /**
     * 获取商品list
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void getProducts(JSONArray args,
                             final CallbackContext callbackContext) throws JSONException {
        final String query = args.getJSONObject(0).getString("query");

        // pageSize and currentPage are parsed here, so a non-numeric value throws
        // NumberFormatException out of execute. The three nulls below fill the getProducts
        // parameters that this action does not supply.
        final int pageSize = Integer.parseInt(args.getJSONObject(0).getString(
                "pageSize"));
        final int currentPage = Integer.parseInt(args.getJSONObject(0)
                .getString("currentPage"));
        final String snapUp = args.getJSONObject(0).getString("snapUp");

        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String str = WebService.getWebService()
                            .getProducts(query, null, null, null, pageSize,
                                    currentPage, snapUp);
                    callbackContext.success(new JSONObject(str));
                } catch (Exception ex) {
                    Log.e(TAG, "Get products failed.", ex);
                    callbackContext.error("requestPassword error.");
                }
            }
        });

    }

    /**
     * 获取用户信息
     *
     * @param args
     * @param callbackContext
     */
    private void getProfile(JSONArray args,
                            final CallbackContext callbackContext) {
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String str = WebService.getWebService().getProfile();
                    JSONObject resp = new JSONObject(str);

                    if (resp != null) {
                        // The alias is bound only when none is stored yet, so repeated getProfile
                        // calls do not register it again. Example: after logout the stored alias
                        // is "", so the next profile fetch posts mobilePhone; once JPush reports
                        // success the number is stored and later calls skip this step. A profile
                        // without mobilePhone is ignored here, and the profile is still returned.
                        String _alias = SDKSettings.getSharedPreferenceString(cordova.getActivity().getApplicationContext(), DriveConstants.KEY_PUSH_ALIAS);
                        if (_alias == null || _alias.isEmpty()) {
                            try {
                                String mobile = resp.getString("mobilePhone");
                                mPushHandler.sendMessage(mPushHandler.obtainMessage(MSG_SET_ALIAS, mobile));
                            } catch (Exception exx) {
                            }
                        }
                    }

                    callbackContext.success(resp);
                } catch (Exception ex) {
                    Log.e(TAG, "Get profile failed.", ex);
                    callbackContext.error("get Profile error.");
                }
            }
        });
    }

    /**
     * 删除购物车中商品
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void deleteProductInCartAtEntry(JSONArray args,
                                            final CallbackContext callbackContext) throws JSONException {
        final String productCodes = args.getJSONObject(0).getString(
                "productCodes");
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // productCodes is sent as one string, exactly as the page joined it.
                    String str = WebService.getWebService()
                            .deleteProductInCartAtEntry(productCodes);
                    callbackContext.success(new JSONObject(str));
                } catch (Exception ex) {
                    Log.e(TAG, "Delete Product In Cart At Entry error.", ex);
                    callbackContext.error("delete Product In Cart At Entry error.");
                }
            }
        });
    }

    /**
     * 更新购买物车中商品
     *
     * @param args
     * @param callbackContext
     * @throws NumberFormatException
     * @throws JSONException
     */
    private void updateProductInCartAtEntry(JSONArray args,
                                            final CallbackContext callbackContext) throws NumberFormatException,
            JSONException {
        final String quantity = args.getJSONObject(0).getString("quantity");
        final String carEntryNumber = args.getJSONObject(0).getString(
                "productCode");
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both values stay strings. The page's "productCode" value, held in
                    // carEntryNumber, is passed as the second argument. The error text includes
                    // the exception's toString, so the page can see the cause.
                    String str = WebService.getWebService()
                            .updateProductInCartAtEntry(quantity,
                                    carEntryNumber);
                    callbackContext.success(new JSONObject(str));
                } catch (Exception ex) {
                    callbackContext.error("Update product in cart error." + ex);
                }
            }
        });

    }

    /**
     * 加入商品到购物车
     *
     * @param args
     * @param callbackContext
     */
    private void addProductToCart(JSONArray args,
                                  final CallbackContext callbackContext) throws Exception {
        final String productCode = args.getJSONObject(0).getString("productCode");
        // quantity is parsed to int before the request is queued. A non-numeric value throws here,
        // and execute catches and prints it.
        final int quantity = Integer.parseInt(args.getJSONObject(0).getString("quantity"));

        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String str = WebService.getWebService()
                            .addProductToCart(productCode, quantity);
                    callbackContext.success(new JSONObject(str));
                } catch (Exception ex) {
                    Log.e(TAG, "Add product to cart error.", ex);
                    callbackContext.error("Add Product to Cart error.");
                }
            }
        });
    }

    /**
     * 获取购物车信息
     *
     * @param args
     * @param callbackContext
     */
    private void getCart(JSONArray args, final CallbackContext callbackContext) {
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String str = WebService.getWebService().getCart();
                    callbackContext.success(new JSONObject(str));
                } catch (Exception ex) {
                    Log.e(TAG, "Get cart error.", ex);
                    callbackContext.error("Get cart error.");
                }
            }
        });
    }

    /**
     * 用户登陆
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void loginUser(JSONArray args,
                           final CallbackContext callbackContext) throws JSONException {
        final String userName = args.getJSONObject(0).getString("username");
        final String password = args.getJSONObject(0).getString("password");
        final String mobileType = args.getJSONObject(0).getString(
                "j_mobileTypeNo");
        // j_mobileTypeNo and j_imeiNo are the keys under which the page sends the device details
        // that go with the credentials.
        final String imei = args.getJSONObject(0).getString("j_imeiNo");

        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {

                    String loginUser = WebService.getWebService().loginUser(userName, password, mobileType, imei);
                    callbackContext.success(new JSONObject(loginUser));
                } catch (Exception ex) {
                    Log.e(TAG, "Login failed.", ex);
                    // A failed login whose cause message is JSON is returned through success, so
                    // the page sees the server's error body. Without a cause, or with a message
                    // that is not JSON, the page gets the generic error.
                    try {
                        if (ex.getCause() != null) {
                            String message = ex.getCause().getMessage();
                            JSONObject errorMessage = new JSONObject(message);
                            callbackContext.success(errorMessage);
                        } else {
                            callbackContext.error("Login failed!");
                        }
                    } catch (JSONException e3) {
                        callbackContext.error("Login failed!");
                    }
                }
            }
        });
    }

    /**
     * 评论app
     *
     * @method：reviewApp
     * @return：void
     */
    private void reviewApp() {
        Intent gradeIntent = new Intent(Intent.ACTION_VIEW);
        gradeIntent.setData(Uri.parse("market://details?id=" + cordova.getActivity().getApplication().getPackageName()));
        cordova.getActivity().startActivity(gradeIntent);
    }

    /**
     * 注册用户
     *
     * @param args
     * @param callbackContext
     */
    private void registerCustomer(JSONArray args,
                                  final CallbackContext callbackContext) throws JSONException {
        final String mobilePhone = args.getJSONObject(0).getString(
                "mobilePhone");
        final String email = args.getJSONObject(0).getString(
                "email");
        final String verificationCode = args.getJSONObject(0).getString(
                "verificationCode");
        final String password = args.getJSONObject(0).getString(
                "password");
        final String partnerEmail = args.getJSONObject(0).getString(
                "partnerEmail");

        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The fixed "REGISTER" argument is sent along with the page's fields. On
                    // failure the page receives the exception's message rather than a fixed
                    // string.
                    String registerCustomer = WebService.getWebService()
                            .registerCustomer(mobilePhone, email, verificationCode,
                                    "REGISTER", password, partnerEmail);
                    callbackContext.success(new JSONObject(registerCustomer));
                } catch (Exception ex) {
                    callbackContext.error(ex.getMessage());
                }
            }
        });
    }

    /**
     * 获取商品信息
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void getProductWithCode(JSONArray args,
                                    final CallbackContext callbackContext) throws JSONException {
        final String productCode = args.getJSONObject(0).getString("code");

        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Null is passed as the first argument; only the code from the page is
                    // supplied. getProductDeliveryMarkWithCode below follows the same pattern.
                    String productStr = WebService.getWebService().getProductWithCode(null, productCode);
                    callbackContext.success(new JSONObject(productStr));
                } catch (Exception ex) {
                    Log.e(TAG, "Get product with code failed.", ex);
                    callbackContext.error("Get product failed!");
                }
            }
        });
    }

    /**
     * 获取商品配送信息
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void getProductDeliveryMarkWithCode(JSONArray args,
                                                final CallbackContext callbackContext) throws JSONException {
        final String productCode = args.getJSONObject(0).getString("code");

        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String productStr = WebService.getWebService().getProductDeliveryMarkWithCode(null, productCode);
                    callbackContext.success(new JSONObject(productStr));
                } catch (Exception ex) {
                    Log.e(TAG, "Get product with code failed.", ex);
                    callbackContext.error("Get product failed!");
                }
            }
        });
    }

    /**
     * Public, unlike the other handlers, but dispatched in the same way. The three region ids are
     * passed after a leading null.
     */
    public void judgeDeliveryAvailable(JSONArray args,
                                       final CallbackContext callbackContext) throws JSONException {
        final String provinceID = args.getJSONObject(0).getString("provinceId");
        final String cityID = args.getJSONObject(0).getString("cityId");
        final String districtID = args.getJSONObject(0).getString("districtId");

        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String str = WebService.getWebService().judgeDeliveryAvailable(null, provinceID, cityID, districtID);
                    callbackContext.success(new JSONObject(str));
                } catch (Exception ex) {
                    Log.e(TAG, "Get product with code failed.", ex);
                    callbackContext.error("Get product failed!");
                }
            }
        });
    }

    /**
     * These accessors read and write the state that getOrder, paymentForOder, updateCart,
     * placeOrder and mHandler share across threads.
     */
    public double getOrderDetailTotalPrice() {
        return orderDetailTotalPrice;
    }

    public void setOrderDetailTotalPrice(double orderDetailTotalPrice) {
        this.orderDetailTotalPrice = orderDetailTotalPrice;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    /**
     * Message code that aliPay's thread posts and mHandler matches.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    /**
     * 支付宝跟商城返回的处理
     */
    private Handler mHandler = new Handler() {
        // Created with the no-argument Handler constructor, so messages run on the Looper of the
        // thread that built the plugin. The payment toasts and Cordova callbacks are issued there,
        // never on the pay thread.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    final PayMessage payMessage = (PayMessage) msg.obj;
                    // PayResult splits the raw string returned by PayTask into result and
                    // resultStatus. TextUtils.equals also accepts a null status, which falls
                    // through to the last branch.
                    PayResult payResult = new PayResult(payMessage.getAlipayResult());
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    Activity ctx = cordova.getActivity();
                    // Status 9000 shows the alipay_success text and status 8000 shows the
                    // alipay_process text. Every other status, including an empty one, shows
                    // alipay_failed.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(ctx, ctx.getResources().getString(R.string.alipay_success), Toast.LENGTH_SHORT).show();
                        // A null placeOrder result marks a payment started from paymentForOder.
                        // Only in that case are the cached order id and order-detail price
                        // cleared, so a later retry must call getOrder again.
                        if (payMessage.getPlaceOrderResult() == null) {
                            AuchanService.this.setOrderDetailTotalPrice(0);
                            AuchanService.this.setOrderId(null);
                            AuchanService.this.alipayCallbackContext.success("");
                        }
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(ctx, ctx.getResources().getString(R.string.alipay_process), Toast.LENGTH_SHORT).show();
                        if (payMessage.getPlaceOrderResult() == null) {
                            AuchanService.this.setOrderDetailTotalPrice(0);
                            AuchanService.this.setOrderId(null);
                            AuchanService.this.alipayCallbackContext.success("");
                        }
                    } else {
                        Toast.makeText(ctx, ctx.getResources().getString(R.string.alipay_failed), Toast.LENGTH_SHORT).show();
                        // A failed repayment keeps the cached order, so the page may try again.
                        if (payMessage.getPlaceOrderResult() == null) {
                            AuchanService.this.alipayCallbackContext.error("error");
                        }
                    }
                    // For a payment started in placeOrder, the page receives the placed order as
                    // success whatever the status, and the cached cart total is reset so the next
                    // order needs a fresh updateCart. Example: with any status other than 9000 or
                    // 8000, the failure toast is shown and the callback still receives
                    // placeOrder's response.
                    if (payMessage.getPlaceOrderResult() != null) {
                        AuchanService.this.setTotalPrice(0);
                        AuchanService.this.alipayCallbackContext.success(payMessage.getPlaceOrderResult());
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


    public static final String RSA_PUBLIC = "";


    /**
     * The what value that mPushHandler handles; obj carries the alias string to set.
     */
    private static final int MSG_SET_ALIAS = 1001;

    /**
     * 推送
     */
    private final Handler mPushHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.d(TAG, "Set alias in handler.");
                    // Passes the alias to JPush with null tags. The outcome arrives in
                    // mAliasCallback, which may post this message again.
                    JPushInterface.setAliasAndTags(cordova.getActivity().getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
                default:
                    Log.i(TAG, "Unhandled msg - " + msg.what);
            }
        }
    };

    /**
     * Receives JPush's result for each alias request sent from mPushHandler.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG, logs);
                    // Only code 0 records the alias in the preference that getProfile checks.
                    // Every other code leaves the stored value as it was.
                    SDKSettings.setSharedPreferenceString(cordova.getActivity().getApplicationContext(), DriveConstants.KEY_PUSH_ALIAS, alias);
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    // Code 6002 posts the same alias to mPushHandler again after 1000 * 60 ms,
                    // that is 60 seconds.
                    mPushHandler.sendMessageDelayed(mPushHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    break;

                default:
                    // Any other code is only logged; no retry is scheduled and nothing is stored.
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }
        }
    };

}
