/*
 * Client for the shop's REST API, shared as one instance through getWebService. Each public method
 * maps to one resource path and HTTP verb, and hands its arguments to the private call overloads
 * as name/value pairs or as a Bundle; a Bundle is first flattened into pairs. call adds the store
 * code and language from SDKSettings and encodes the pairs as a form. GET and DELETE send that
 * form in the query, while POST and PUT send it in the body. The only state shared between calls
 * is the access token, which loginUser sets and logoutUser clears.
 */
package com.calvitro.mobile.data;

import android.os.Bundle;

import com.calvitro.mobile.SDKSettings;
import com.weltavel.drive.DriveConstants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The shop's REST web service. Each call sends one HTTP request to the base URL held in
 * SDKSettings, with the current store's code, the saved language and, after loginUser, the access
 * token, and returns the response body. A status of 400 or more throws an Exception whose cause's
 * message is the response body.
 */
public class WebService {

	/**
	 * Created once when the class loads, so every caller shares it and therefore shares the same
	 * access token.
	 */
	private static final WebService webService = new WebService();

	/**
	 * Written by loginUser and logoutUser and read by each call, possibly on different threads;
	 * volatile makes a new value visible to the next request on any thread.
	 */
	private volatile String accessToken;

	public static WebService getWebService() {
		return webService;
	}

	/* 商品目录 */
	public String categories(String code, String depth) throws Exception {
		return call("GET", "categories", "code", code, "depth", depth);
	}

	public String getProducts(String query, String categoryCode, String brand, String priceRange, int pageSize,
			int currentPage, String snapUp) throws Exception {
		// Example: getProducts("milk", null, null, null, 20, 1, null), with store code S1 and
		// language zh saved, sends GET
		// products?query=milk&pageSize=20&currentPage=1&storeCode=S1&lang=zh, because null values
		// are dropped and storeCode and lang come after the given pairs.
		return call("GET", "products", "query", query, "categoryCode", categoryCode, "brand", brand, "priceRange",
				priceRange, "pageSize", String.valueOf(pageSize), "currentPage", String.valueOf(currentPage), "snapUp",
				snapUp);
	}

	public String getProductSelectionConditions(String categoryCode, String searchQuery) throws Exception {
		return call("GET", "products/conditions", "categoryCode", categoryCode, "query", searchQuery);
	}

	/* A null storeCode means the store that setBaseStore set. */
	public String getProductWithCode(String storeCode, String code) throws Exception {
		return call("GET", "products/detail", "storeCode", storeCode, "code", code);
	}

	public String getProductDeliveryMarkWithCode(String storeCode, String code) throws Exception {
		return call("GET", "products/delivery", "storeCode", storeCode, "code", code);
	}

	public String getShoppingbags() throws Exception {
		return call("GET", "products/bags");
	}

	public String productRate(String productCode, String rating) throws Exception {
		return call("POST", "products/ratings", "code", productCode, "rating", rating);
	}

	/* 内容 */
	public String banners(String type, String categoryCode) throws Exception {
		return call("GET", "banners", "type", type, "categoryCode", categoryCode);
	}

	public String getEvents() throws Exception {
		return call("GET", "events");
	}

	public String getSalesPoliciesAndTerms() throws Exception {
		return call("GET", "terms");
	}

	public String getFAQList() throws Exception {
		return call("GET", "faqs");
	}

	public String getFAQByCode(String uid) throws Exception {
		return call("GET", "faqs/detail", "uid", uid);
	}

	public String contactUs(String email, String phone, String subject, String content) throws Exception {
		return call("POST", "contact", "email", email, "phone", phone, "subject", subject, "content", content);
	}

	public String customerRecommend(Bundle param) throws Exception {
		return call("POST", "recommendations", param);
	}

	public String getMessages(Bundle param) throws Exception {
		return call("GET", "messages", param);
	}

	/* 门店 */
	public String getAllBaseStores(String latitude, String longitude) throws Exception {
		return call("GET", "stores", "latitude", latitude, "longitude", longitude);
	}

	public String getCurrentBaseStore() throws Exception {
		return call("GET", "stores/current");
	}

	public String getDeliveryAvailableDays() throws Exception {
		// Same path as getHomeDeliveryAvailableDays; only the type value, pickup here and home
		// there, tells the two requests apart.
		return call("GET", "stores/days", "type", "pickup");
	}

	public String getHomeDeliveryAvailableDays() throws Exception {
		return call("GET", "stores/days", "type", "home");
	}

	/* 地区 */
	public String provinces() throws Exception {
		return call("GET", "regions");
	}

	public String cities(String provinceCode) throws Exception {
		// provinces, cities and districts share the regions path and differ only in which code is
		// sent; a null code is dropped, so cities(null) sends the same request as provinces().
		return call("GET", "regions", "provinceCode", provinceCode);
	}

	public String districts(String cityCode) throws Exception {
		return call("GET", "regions", "cityCode", cityCode);
	}

	public String judgeDeliveryAvailable(String storeCode, String provinceId, String cityId, String districtId)
			throws Exception {
		return call("GET", "regions/delivery", "storeCode", storeCode, "provinceId", provinceId, "cityId", cityId,
				"districtId", districtId);
	}

	/* 用户 */
	public String sendVerificationCode(String mobilePhone, String smsType) throws Exception {
		return call("POST", "verification", "mobilePhone", mobilePhone, "smsType", smsType);
	}

	public String registerCustomer(String mobilePhone, String email, String verificationCode, String smsType,
			String password, String partnerEmail) throws Exception {
		return call("POST", "customers", "mobilePhone", mobilePhone, "email", email, "verificationCode",
				verificationCode, "smsType", smsType, "password", password, "partnerEmail", partnerEmail);
	}

	/* Keeps the access token of a successful login for every later call. */
	public String loginUser(String username, String password, String mobileType, String imei) throws Exception {
		// call throws on a failed login before accessToken is touched, so a rejected attempt
		// leaves any earlier token in place.
		String str = call("POST", "oauth/token", "grant_type", "password", "username", username, "password", password,
				"j_mobileTypeNo", mobileType, "j_imeiNo", imei);
		// getString throws a JSONException when the body has no access_token member, so the token
		// is only replaced by a body that carries one.
		accessToken = new JSONObject(str).getString("access_token");
		return str;
	}

	public String logoutUser() throws Exception {
		// The finally clears the token even when the DELETE throws or answers 400 or more, so
		// later calls go out without the Authorization header.
		try {
			return call("DELETE", "oauth/token");
		} finally {
			accessToken = null;
		}
	}

	public String getProfile() throws Exception {
		return call("GET", "users/current");
	}

	public String updateProfile(Bundle postBody) throws Exception {
		return call("PUT", "users/current", postBody);
	}

	public String changePassword(String oldPassword, String newPassword) throws Exception {
		return call("PUT", "users/current/password", "old", oldPassword, "new", newPassword);
	}

	public String restorePassword(String mobilePhone, String verificationCode, String newPassword) throws Exception {
		return call("POST", "users/password", "mobilePhone", mobilePhone, "verificationCode", verificationCode,
				"newPassword", newPassword);
	}

	/* 购物车 */
	public String addProductToCart(String productCode, int quantity) throws Exception {
		return call("POST", "cart/entries", "code", productCode, "quantity", String.valueOf(quantity));
	}

	public String getCart() throws Exception {
		return call("GET", "cart");
	}

	public String updateProductInCartAtEntry(String quantity, String entryNumber) throws Exception {
		return call("PUT", "cart/entries", "quantity", quantity, "entryNumber", entryNumber);
	}

	/* productCodes: comma-separated */
	public String deleteProductInCartAtEntry(String productCodes) throws Exception {
		return call("DELETE", "cart/entries", "codes", productCodes);
	}

	public String getCartTotalQuantity() throws Exception {
		return call("GET", "cart/quantity");
	}

	public String updateCart(Bundle param) throws Exception {
		return call("PUT", "cart", param);
	}

	/* 心愿单 */
	public String createWish(String wishName) throws Exception {
		return call("POST", "wishlists", "wishName", wishName);
	}

	public String removeWish(String wishName) throws Exception {
		return call("DELETE", "wishlists", "wishName", wishName);
	}

	public String addProductToWish(String productCode, String wishName) throws Exception {
		return call("POST", "wishlists/products", "code", productCode, "wishName", wishName);
	}

	public String removeProductFromWish(String productCode, String wishName) throws Exception {
		return call("DELETE", "wishlists/products", "code", productCode, "wishName", wishName);
	}

	public String getWishList(String wishName) throws Exception {
		return call("GET", "wishlists", "wishName", wishName);
	}

	public String autoWish() throws Exception {
		return call("GET", "wishlists/auto");
	}

	/* 地址 */
	public String addOrEditAddress(Bundle param) throws Exception {
		return call("POST", "addresses", param);
	}

	public String deleteMyAddress(String addressId) throws Exception {
		return call("DELETE", "addresses", "addressId", addressId);
	}

	public String getMyAllAddress() throws Exception {
		return call("GET", "addresses");
	}

	/* An empty body when the user has no default address. */
	public String getDefaultAddress() throws Exception {
		return call("GET", "addresses/default");
	}

	/* 订单 */
	public String placeOrder(Bundle param) throws Exception {
		return call("POST", "orders", param);
	}

	public String getOrders(Bundle param) throws Exception {
		return call("GET", "orders", param);
	}

	public String getOrder(String orderId) throws Exception {
		return call("GET", "orders/detail", "code", orderId);
	}

	public String cancelOrder(String code) throws Exception {
		return call("POST", "orders/cancel", "code", code);
	}

	public String getAlipayUrl(String orderCode) throws Exception {
		return call("GET", "orders/alipay", "code", orderCode);
	}

	public String getVouchers(String usedForCheckout, String availableType) throws Exception {
		return call("GET", "vouchers", "usedForCheckout", usedForCheckout, "availableType", availableType);
	}

	public String getAvailableCashBackPoints() throws Exception {
		return call("GET", "cashback");
	}

	private String call(String method, String path, Bundle param) throws Exception {
		// Two slots per key. getString yields null for a key whose value is not a String, and call
		// then leaves that pair out; pair order follows the Bundle's keySet.
		String[] pairs = new String[param.size() * 2];
		int i = 0;
		for (String key : param.keySet()) {
			pairs[i++] = key;
			pairs[i++] = param.getString(key);
		}
		return call(method, path, pairs);
	}

	/* pairs: name, value, ...; a null value is left out. */
	private String call(String method, String path, String... pairs) throws Exception {
		// pairs must have even length; a repeated name keeps its first position in the
		// LinkedHashMap but takes the later value.
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			params.put(pairs[i], pairs[i + 1]);
		}
		// A storeCode passed by the caller wins; otherwise the code from SDKSettings is used, and
		// if that was never set the value stays null and is dropped.
		if (params.get("storeCode") == null) {
			params.put("storeCode", SDKSettings.getSettingValue("CURRENT_STORE_ERP_CODE"));
		}
		// The language is only added once some code has stored a context in SDKSettings; an empty
		// saved preference becomes null, so no lang pair is sent.
		if (SDKSettings.context != null && params.get("lang") == null) {
			String lang = SDKSettings.getSharedPreferenceString(SDKSettings.context, "web_services_language_preference");
			params.put("lang", lang.length() == 0 ? null : lang);
		}
		// Builds the form text in map order, skipping null values and putting & only between
		// pairs; for example, code=A 1 and wishName=null give code=A+1.
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getValue() != null) {
				form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		}
		// Only POST and PUT carry a body; GET and DELETE, including a DELETE with parameters such
		// as deleteMyAddress, put the form after '?' in the URL.
		boolean hasBody = "POST".equals(method) || "PUT".equals(method);
		// Joins the BASE_URL setting, which the SDKSettings static block fills, with '/' and the
		// resource path.
		String url = SDKSettings.getSettingValue(SDKSettings.BASE_URL) + "/" + path;
		HttpURLConnection conn = (HttpURLConnection) new URL(hasBody ? url : url + "?" + form).openConnection();
		try {
			conn.setRequestMethod(method);
			conn.setConnectTimeout(DriveConstants.CONNECTION_TIMEOUT);
			conn.setReadTimeout(DriveConstants.CONNECTION_TIMEOUT);
			// Bearer token from the last successful loginUser; it is absent before any login and
			// after logoutUser.
			if (accessToken != null) {
				conn.setRequestProperty("Authorization", "Bearer " + accessToken);
			}
			if (hasBody) {
				// setDoOutput(true) is required before getOutputStream; the body is the same form
				// text a GET would put in the query, encoded as UTF-8 to match the charset in the
				// header.
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			// getResponseCode waits for the status, and for an error status getInputStream throws,
			// hence the switch to getErrorStream for 400 and above.
			int status = conn.getResponseCode();
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// getErrorStream can return null when there is no error body, which leaves text as an
			// empty string.
			if (in != null) {
				byte[] buffer = new byte[4096];
				// read returns -1 at the end of the stream, which ends the loop; each chunk of up
				// to 4096 bytes is copied as it is read.
				for (int n; (n = in.read(buffer)) > 0; ) {
					body.write(buffer, 0, n);
				}
				in.close();
			}
			String text = body.toString("UTF-8");
			if (status >= 400) {
				// The message names the verb, path and status, for example "GET orders/detail
				// answered 404".
				throw new Exception(method + " " + path + " answered " + status, new Exception(text));
			}
			return text;
		} finally {
			// Runs on success and on every throw, releasing the connection after the body has been
			// read.
			conn.disconnect();
		}
	}
}
