package com.weltavel.start;

import com.calvitro.mobile.SDKSettings;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the shop's REST web service that com.calvitro.mobile.data.WebService calls (and
 * for its SMS gateway: a verification code is "sent" by writing it to the log; lastCode reads it
 * back). A small working server on com.sun.net.httpserver, bound to 127.0.0.1, its state in
 * memory, seeded from shop-data.json; every answer is computed from that state and the request.
 * Routes are "METHOD path"; the parameters come as query or form fields, the user from the
 * "Authorization: Bearer" token that loginUser answered.
 */
public class ShopServer {
    interface Route {
        Object answer(Map<String, String> p) throws Exception;
    }

    /** An answer with an error status; its message is the JSON body. */
    static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String error, String description) {
            super(obj("error", error, "error_description", description).toString());
            this.status = status;
        }
    }

    private static ShopServer forApp;
    private final HttpServer http;
    private final JSONObject data;
    private final JSONArray products, stores, users;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, JSONObject> categories = new HashMap<>();
    private final Map<String, String> parents = new HashMap<>();
    private final Map<String, JSONObject> tokens = new HashMap<>();
    /** Verification codes by "phone|purpose", and the last one by phone. */
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();
    private int sequence = 1001;
    /** "METHOD path {parameters}" of the last request, for tests. */
    public volatile String lastRequest;

    /** Starts the server on that port of 127.0.0.1 (0: a free one). */
    public ShopServer(int port) throws Exception {
        data = new JSONObject(read(ShopServer.class.getResourceAsStream("/shop-data.json")));
        products = data.getJSONArray("products");
        stores = data.getJSONArray("stores");
        users = data.getJSONArray("users");
        index(data.getJSONArray("categories"), null);
        catalogue();
        account();
        cartAndWishes();
        ordersAndMore();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts one server for the app (once) and points SDKSettings' base URL at it. */
    public static synchronized ShopServer startForApp() throws Exception {
        if (forApp == null) {
            forApp = new ShopServer(0);
        }
        SDKSettings.setSettingValue(SDKSettings.BASE_URL, forApp.baseUrl());
        return forApp;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The last verification code sent to that phone, or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    public void stop() {
        http.stop(0);
    }

    private void catalogue() {
        routes.put("GET categories", p -> p.get("code") != null
                ? cut(found(categories.get(p.get("code")), "category"), 1)
                : obj("categories", cut(data.getJSONArray("categories"), Integer.parseInt(p.get("depth")))));
        routes.put("GET products", p -> page(views(matching(p), store(p.get("storeCode"))), p, "products")
                .put("freeTextSearch", p.get("query")));
        routes.put("GET products/conditions", p -> {
            Map<String, Integer> brands = new LinkedHashMap<>(), ranges = new LinkedHashMap<>();
            JSONObject store = store(p.get("storeCode"));
            for (JSONObject x : matching(p)) {
                brands.merge(x.getString("brand"), 1, Integer::sum);
                double price = price(x, store);
                String range = price < 10 ? "0-10" : price < 50 ? "10-50" : price < 100 ? "50-100" : "100-";
                if (store != null) {
                    ranges.merge(range, 1, Integer::sum);
                }
            }
            return obj("brands", counts(brands, "name"), "priceRanges", counts(ranges, "range"));
        });
        routes.put("GET products/detail", p -> view(product(p.get("code")), store(p.get("storeCode"))));
        routes.put("GET products/delivery", p -> obj("code", p.get("code"), "homeDelivery",
                product(p.get("code")).optBoolean("homeDelivery") && currentStore(p).getJSONArray("homeDeliveryDays").length() > 0));
        routes.put("GET products/bags", p -> {
            JSONObject store = currentStore(p);
            List<JSONObject> bags = new ArrayList<>();
            for (JSONObject x : each(products)) {
                if (x.optBoolean("bag") && stock(x, store) > 0) {
                    bags.add(x);
                }
            }
            return obj("products", views(bags, store));
        });
        routes.put("POST products/ratings", p -> {
            JSONObject product = product(p.get("code"));
            int rating = Integer.parseInt(p.get("rating"));
            if (rating < 1 || rating > 5) {
                throw refuse(400, "rating must be 1 to 5");
            }
            JSONObject ratings = child(product, "ratings", new JSONObject()).put(user(p).getString("uid"), rating);
            return obj("success", true, "code", product.get("code"), "averageRating", average(product), "numberOfReviews", ratings.length());
        });
        routes.put("GET banners", p -> {
            List<JSONObject> banners = new ArrayList<>();
            for (JSONObject x : each(data.getJSONArray("banners"))) {
                if (same(p.get("type"), x.optString("type")) && same(p.get("categoryCode"), x.optString("categoryCode"))) {
                    banners.add(x);
                }
            }
            return obj("banners", banners);
        });
        routes.put("GET events", p -> {
            List<JSONObject> events = new ArrayList<>();
            for (JSONObject x : each(data.getJSONArray("events"))) {
                if (x.getString("endDate").compareTo(LocalDate.now().toString()) >= 0) {
                    events.add(x);
                }
            }
            return obj("events", events);
        });
        routes.put("GET terms", p -> data.getJSONObject("terms"));
        routes.put("GET faqs", p -> obj("faqs", data.getJSONArray("faqs")));
        routes.put("GET faqs/detail", p -> found(find(data.getJSONArray("faqs"), "uid", p.get("uid")), "FAQ"));
        routes.put("POST contact", p -> received("contacts", p, "content", "email", "phone", "subject"));
        routes.put("POST recommendations", p -> received("recommendations", p, "productName", "brand", "format", "barCode"));
        routes.put("GET stores", p -> {
            double lat = Double.parseDouble(p.get("latitude")), lon = Double.parseDouble(p.get("longitude"));
            List<JSONObject> sorted = new ArrayList<>();
            for (JSONObject s : each(stores)) {
                sorted.add(copy(s).put("distance", Math.round(km(lat, lon, s.getDouble("latitude"), s.getDouble("longitude")) * 10) / 10.0));
            }
            sorted.sort((a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));
            return obj("stores", sorted);
        });
        routes.put("GET stores/current", this::currentStore);
        routes.put("GET stores/days", p -> {
            JSONObject store = currentStore(p);
            JSONArray open = store.getJSONArray("home".equals(p.get("type")) ? "homeDeliveryDays" : "openingDays");
            List<String> days = new ArrayList<>();
            for (int i = 1; i <= 7; i++) {
                LocalDate day = LocalDate.now().plusDays(i);
                if (has(open, day.getDayOfWeek().getValue())) {
                    days.add(day.toString());
                }
            }
            return obj("storeCode", store.get("erpCode"), "type", p.get("type"), "days", days);
        });
        routes.put("GET regions", p -> {
            JSONArray provinces = data.getJSONArray("provinces");
            if (p.get("provinceCode") != null) {
                return obj("cities", names(found(find(provinces, "code", p.get("provinceCode")), "province").getJSONArray("cities")));
            }
            if (p.get("cityCode") != null) {
                for (JSONObject province : each(provinces)) {
                    JSONObject city = find(province.getJSONArray("cities"), "code", p.get("cityCode"));
                    if (city != null) {
                        return obj("districts", names(city.getJSONArray("districts")));
                    }
                }
                throw refuse(404, "unknown city");
            }
            return obj("provinces", names(provinces));
        });
        routes.put("GET regions/delivery", p -> {
            district(p.get("provinceId"), p.get("cityId"), p.get("districtId"));
            JSONObject store = currentStore(p);
            return obj("storeCode", store.get("erpCode"), "districtId", p.get("districtId"), "available",
                    has(store.getJSONArray("homeDistricts"), p.get("districtId")) && store.getJSONArray("homeDeliveryDays").length() > 0);
        });
    }

    private void account() {
        routes.put("POST verification", p -> {
            String phone = p.get("mobilePhone");
            if (phone == null || !phone.matches("1\\d{10}") || blank(p.get("smsType"))) {
                throw refuse(400, "a mobile phone of 11 digits and an SMS type are needed");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone + "|" + p.get("smsType"), code);
            codes.put(phone, code);
            System.out.println("ShopServer SMS to " + phone + " (" + p.get("smsType") + "): verification code " + code);
            return obj("success", true);
        });
        routes.put("POST customers", p -> {
            String phone = p.get("mobilePhone");
            if (user(phone) != null) {
                throw refuse(400, "mobile phone already registered");
            }
            if (blank(p.get("password"))) {
                throw refuse(400, "password needed");
            }
            checkCode(phone + "|" + p.get("smsType"), p.get("verificationCode"));
            JSONObject user = obj("uid", "u" + (++sequence), "mobilePhone", phone, "email", p.get("email"),
                    "password", p.get("password"), "partnerEmail", p.get("partnerEmail"));
            users.put(user);
            return obj("success", true, "result", profile(user));
        });
        routes.put("POST oauth/token", p -> {
            JSONObject user = user(p.get("username"));
            if (user == null || !user.getString("password").equals(p.get("password"))) {
                throw new Refusal(400, "invalid_grant", "Bad credentials");
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, user);
            // The answer gives this token a lifetime of 43199 seconds, and under OAuth, expires_in
            // is a token's lifetime. Nothing here ever expires a token, though. It stays valid
            // until DELETE oauth/token removes it or the server stops.
            return obj("access_token", token, "token_type", "bearer", "expires_in", 43199, "scope", "basic");
        });
        routes.put("DELETE oauth/token", p -> {
            user(p);
            tokens.remove(p.get("_token"));
            return obj("success", true);
        });
        routes.put("GET users/current", p -> profile(user(p)));
        routes.put("PUT users/current", p -> {
            JSONObject user = user(p);
            String phone = p.get("mobilePhone");
            if (!blank(phone) && !phone.equals(user.optString("mobilePhone"))) {
                if (user(phone) != null) {
                    throw refuse(400, "mobile phone already registered");
                }
                checkCode(phone, p.get("verificationCode"));
                user.put("mobilePhone", phone);
            }
            for (String key : new String[] {"titleCode", "firstName", "lastName", "email"}) {
                user.putOpt(key, p.get(key));
            }
            return obj("success", true, "result", profile(user));
        });
        routes.put("PUT users/current/password", p -> {
            JSONObject user = user(p);
            if (!user.getString("password").equals(p.get("old")) || blank(p.get("new"))) {
                throw refuse(400, "wrong old password or empty new password");
            }
            user.put("password", p.get("new"));
            return obj("success", true);
        });
        routes.put("POST users/password", p -> {
            JSONObject user = found(user(p.get("mobilePhone")), "mobile phone");
            if (blank(p.get("newPassword"))) {
                throw refuse(400, "password needed");
            }
            checkCode(p.get("mobilePhone"), p.get("verificationCode"));
            user.put("password", p.get("newPassword"));
            return obj("success", true);
        });
    }

    private void cartAndWishes() {
        routes.put("GET cart", p -> cart(user(p), p));
        routes.put("GET cart/quantity", p -> obj("quantity", cart(user(p), p).get("totalUnitCount")));
        routes.put("POST cart/entries", p -> {
            JSONObject user = user(p), product = product(p.get("code"));
            int quantity = Integer.parseInt(p.get("quantity"));
            JSONObject entry = find(child(user, "cart", new JSONArray()), "code", p.get("code"));
            int had = entry == null ? 0 : entry.getInt("quantity");
            checkStock(product, cartStore(user, p), quantity, had + quantity);
            if (entry == null) {
                user.getJSONArray("cart").put(obj("code", p.get("code"), "quantity", quantity));
            } else {
                entry.put("quantity", had + quantity);
            }
            return obj("success", true, "quantityAdded", quantity, "result", cart(user, p));
        });
        routes.put("PUT cart/entries", p -> {
            JSONObject user = user(p);
            JSONArray entries = child(user, "cart", new JSONArray());
            int number = Integer.parseInt(p.get("entryNumber")), quantity = Integer.parseInt(p.get("quantity"));
            if (number < 0 || number >= entries.length()) {
                throw refuse(404, "unknown cart entry " + number);
            }
            if (quantity == 0) {
                entries.remove(number);
            } else {
                JSONObject entry = entries.getJSONObject(number);
                checkStock(product(entry.getString("code")), cartStore(user, p), quantity, quantity);
                entry.put("quantity", quantity);
            }
            return obj("success", true, "result", cart(user, p));
        });
        routes.put("DELETE cart/entries", p -> {
            JSONObject user = user(p);
            JSONArray entries = child(user, "cart", new JSONArray());
            for (String code : p.getOrDefault("codes", "").split(",")) {
                JSONObject entry = found(find(entries, "code", code.trim()), "product in the cart: " + code);
                entries.remove(each(entries).indexOf(entry));
            }
            return obj("success", true, "result", cart(user, p));
        });
        routes.put("PUT cart", p -> {
            JSONObject user = user(p);
            if (store(p.get("erpCode")) == null) {
                return obj("success", false, "message", "unknown store " + p.get("erpCode"));
            }
            user.put("cartStore", p.get("erpCode"));
            return obj("success", true, "result", cart(user, p));
        });
        routes.put("POST wishlists", p -> {
            JSONObject wishes = child(user(p), "wishes", new JSONObject());
            if (blank(p.get("wishName")) || wishes.has(p.get("wishName"))) {
                throw refuse(400, "a new wish list name is needed");
            }
            wishes.put(p.get("wishName"), new JSONArray());
            return wish(p.get("wishName"), wishes.getJSONArray(p.get("wishName")), p);
        });
        routes.put("DELETE wishlists", p -> {
            wish(user(p), p).remove(p.get("wishName"));
            return obj("success", true);
        });
        routes.put("GET wishlists", p -> wish(p.get("wishName"), wish(user(p), p).getJSONArray(p.get("wishName")), p));
        routes.put("POST wishlists/products", p -> {
            JSONArray codes = wish(user(p), p).getJSONArray(p.get("wishName"));
            product(p.get("code"));
            if (!has(codes, p.get("code"))) {
                codes.put(p.get("code"));
            }
            return wish(p.get("wishName"), codes, p);
        });
        routes.put("DELETE wishlists/products", p -> {
            JSONArray codes = wish(user(p), p).getJSONArray(p.get("wishName"));
            if (!has(codes, p.get("code"))) {
                throw refuse(404, "product not in the wish list");
            }
            codes.remove(indexOf(codes, p.get("code")));
            return wish(p.get("wishName"), codes, p);
        });
        routes.put("GET wishlists/auto", p -> {
            Map<String, Integer> bought = new HashMap<>();
            for (JSONObject order : each(child(user(p), "orders", new JSONArray()))) {
                for (JSONObject entry : each(order.getJSONArray("entries"))) {
                    bought.merge(entry.getJSONObject("product").getString("code"), entry.getInt("quantity"), Integer::sum);
                }
            }
            JSONArray codes = new JSONArray();
            bought.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).forEach(e -> codes.put(e.getKey()));
            return wish("auto", codes, p);
        });
    }

    private void ordersAndMore() {
        routes.put("POST addresses", p -> {
            JSONObject user = user(p);
            if (blank(p.get("consignee")) || blank(p.get("mobile")) || blank(p.get("addressName"))) {
                throw refuse(400, "addressName, consignee and mobile are needed");
            }
            district(p.get("province"), p.get("city"), p.get("district"));
            JSONArray all = child(user, "addresses", new JSONArray());
            JSONObject address = blank(p.get("addressId")) ? null : found(find(all, "addressId", p.get("addressId")), "address");
            if (address == null) {
                all.put(address = obj("addressId", "A" + (++sequence)));
            }
            for (String key : new String[] {"addressName", "province", "city", "district", "detailAddress", "consignee", "mobile", "message"}) {
                address.put(key, p.getOrDefault(key, ""));
            }
            boolean isDefault = "true".equals(p.get("isDefaultAddress"));
            for (JSONObject other : each(all)) {
                other.put("isDefaultAddress", isDefault ? other == address : other.optBoolean("isDefaultAddress") && other != address);
            }
            return obj("success", true, "result", address);
        });
        routes.put("DELETE addresses", p -> {
            JSONArray all = child(user(p), "addresses", new JSONArray());
            all.remove(each(all).indexOf(found(find(all, "addressId", p.get("addressId")), "address")));
            return obj("success", true);
        });
        routes.put("GET addresses", p -> obj("addresses", child(user(p), "addresses", new JSONArray())));
        routes.put("GET addresses/default", p -> {
            JSONObject address = find(child(user(p), "addresses", new JSONArray()), "isDefaultAddress", true);
            return address == null ? "" : address;
        });
        routes.put("POST orders", p -> {
            JSONObject user = user(p), cart = cart(user, p);
            JSONObject address = find(child(user, "addresses", new JSONArray()), "addressName", p.get("address_name"));
            String refused = cart.getJSONArray("entries").length() == 0 ? "the cart is empty"
                    : address == null ? "unknown address " + p.get("address_name")
                    : "true".equals(p.get("invoice_needed")) && blank(p.get("invoice_name")) ? "an invoice name is needed" : null;
            if (refused != null) {
                return obj("success", false, "message", refused);
            }
            String code = String.format("%08d", ++sequence);
            child(user, "orders", new JSONArray()).put(obj("code", code, "created", now(), "status", "UNPAID",
                    "store", cart.opt("store"), "paymentMode", p.get("choix_paiement"), "address", address,
                    "invoiceNeeded", p.get("invoice_needed"), "invoiceType", p.get("invoice_type"), "invoiceName", p.get("invoice_name"),
                    "entries", cart.get("entries"), "totalPrice", cart.get("totalPrice")));
            user.put("cart", new JSONArray());
            return obj("success", true, "result", code);
        });
        routes.put("GET orders", p -> {
            String start = p.get("startDate"), end = p.get("endDate");
            for (String date : new String[] {start, end}) {
                if (!blank(date) && !date.matches("\\d{4}-\\d{2}-\\d{2}")) {
                    throw refuse(400, "dates are yyyy-MM-dd");
                }
            }
            List<JSONObject> orders = new ArrayList<>();
            for (JSONObject order : each(child(user(p), "orders", new JSONArray()))) {
                String day = order.getString("created").substring(0, 10);
                if ((blank(p.get("statuses")) || has(new JSONArray(Arrays.asList(p.get("statuses").split(","))), order.get("status")))
                        && (blank(start) || day.compareTo(start) >= 0) && (blank(end) || day.compareTo(end) <= 0)) {
                    orders.add(order);
                }
            }
            orders.sort((a, b) -> b.optString("created").compareTo(a.optString("created")));
            return page(orders, p, "orders");
        });
        routes.put("GET orders/detail", p -> found(find(child(user(p), "orders", new JSONArray()), "code", p.get("code")), "order"));
        routes.put("POST orders/cancel", p -> {
            JSONObject order = found(find(child(user(p), "orders", new JSONArray()), "code", p.get("code")), "order");
            if (!"UNPAID".equals(order.getString("status"))) {
                return obj("success", false, "message", "an order that is " + order.getString("status") + " cannot be cancelled");
            }
            order.put("status", "CANCELLED");
            return obj("success", true, "result", order.get("code"));
        });
        routes.put("GET orders/alipay", p -> {
            JSONObject order = find(child(user(p), "orders", new JSONArray()), "code", p.get("code"));
            if (order == null || !"UNPAID".equals(order.getString("status"))) {
                return obj("success", false, "message", order == null ? "unknown order" : "the order is " + order.getString("status"));
            }
            return obj("success", true, "result", String.format(Locale.ROOT,
                    "out_trade_no=\"%s\"&subject=\"order %1$s\"&total_fee=\"%.2f\"&service=\"mobile.securitypay.pay\"&_input_charset=\"utf-8\"",
                    order.get("code"), order.getJSONObject("totalPrice").getDouble("value")));
        });
        routes.put("GET vouchers", p -> {
            JSONObject user = user(p);
            String type = p.getOrDefault("availableType", "").toUpperCase(Locale.ROOT);
            if (!Arrays.asList("AVAILABLE", "USED", "EXPIRED").contains(type)) {
                throw refuse(400, "availableType is AVAILABLE, USED or EXPIRED");
            }
            double total = cart(user, p).getJSONObject("totalPrice").getDouble("value");
            List<JSONObject> vouchers = new ArrayList<>();
            for (JSONObject voucher : each(child(user, "vouchers", new JSONArray()))) {
                String state = voucher.optBoolean("used") ? "USED"
                        : voucher.getString("expiry").compareTo(LocalDate.now().toString()) < 0 ? "EXPIRED" : "AVAILABLE";
                if (type.equals(state) && (!"true".equals(p.get("usedForCheckout")) || "AVAILABLE".equals(state) && total >= voucher.getDouble("minOrder"))) {
                    vouchers.add(copy(voucher).put("state", state));
                }
            }
            return obj("vouchers", vouchers);
        });
        routes.put("GET cashback", p -> {
            double spent = 0;
            for (JSONObject order : each(child(user(p), "orders", new JSONArray()))) {
                spent += "CANCELLED".equals(order.getString("status")) ? 0 : order.getJSONObject("totalPrice").getDouble("value");
            }
            return obj("points", (int) spent, "rule", "1 point per yuan of orders not cancelled");
        });
        routes.put("GET messages", p -> {
            JSONObject user = user(p);
            if (!blank(p.get("username")) && user(p.get("username")) != user) {
                throw refuse(403, "messages of another user");
            }
            String begin = p.getOrDefault("beginTime", ""), end = p.get("endTime");
            List<JSONObject> messages = new ArrayList<>();
            for (JSONObject message : each(child(user, "messages", new JSONArray()))) {
                String time = message.getString("time");
                if (time.compareTo(begin) >= 0 && (blank(end) || time.substring(0, Math.min(end.length(), time.length())).compareTo(end) <= 0)) {
                    messages.add(message);
                }
            }
            messages.sort((a, b) -> b.optString("time").compareTo(a.optString("time")));
            return messages.isEmpty() ? "" : page(messages, p, "messages");
        });
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Map<String, String> p = new HashMap<>();
            fields(exchange.getRequestURI().getRawQuery(), p);
            fields(read(exchange.getRequestBody()), p);
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth != null) {
                p.put("_token", auth.replaceFirst("^Bearer ", ""));
            }
            String key = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath().substring(1);
            lastRequest = key + " " + p;
            Route route = routes.get(key);
            if (route == null) {
                throw refuse(404, "no route " + key);
            }
            body = String.valueOf(route.answer(p));
        } catch (Refusal refusal) {
            status = refusal.status;
            body = refusal.getMessage();
        } catch (Exception e) {
            status = 400;
            body = obj("error", "bad_request", "error_description", String.valueOf(e)).toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    // ---- state helpers

    private void index(JSONArray list, String parent) {
        for (JSONObject category : each(list)) {
            categories.put(category.optString("code"), category);
            parents.put(category.optString("code"), parent);
            index(category.optJSONArray("subcategories"), category.optString("code"));
        }
    }

    /** Copies of the categories with their subcategories down to that depth. */
    private static JSONArray cut(JSONArray list, int depth) {
        JSONArray cut = new JSONArray();
        for (JSONObject category : each(list)) {
            cut.put(cut(category, depth - 1));
        }
        return cut;
    }

    private static JSONObject cut(JSONObject category, int depth) {
        JSONArray sub = category.optJSONArray("subcategories");
        return obj("code", category.opt("code"), "name", category.opt("name"),
                "subcategories", depth > 0 && sub != null ? cut(sub, depth) : null);
    }

    /** Products matching query (name, brand or category), categoryCode, brand, priceRange and snapUp. */
    private List<JSONObject> matching(Map<String, String> p) throws JSONException {
        String query = p.getOrDefault("query", "").toLowerCase(Locale.ROOT);
        JSONObject store = store(p.get("storeCode"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject x : each(products)) {
            StringBuilder text = new StringBuilder(x.getString("name") + " " + x.getString("brand"));
            boolean inCategory = blank(p.get("categoryCode"));
            for (String c = x.getString("category"); c != null; c = parents.get(c)) {
                text.append(' ').append(c).append(' ').append(categories.get(c).getString("name"));
                inCategory |= c.equals(p.get("categoryCode"));
            }
            String[] range = p.getOrDefault("priceRange", "0-").split("-", 2);
            double price = price(x, store);
            if (text.toString().toLowerCase(Locale.ROOT).contains(query) && inCategory && same(p.get("brand"), x.getString("brand"))
                    && (!"true".equals(p.get("snapUp")) || x.optBoolean("snapUp"))
                    && price >= Double.parseDouble(range[0]) && (range[1].isEmpty() || price < Double.parseDouble(range[1]))) {
                found.add(x);
            }
        }
        return found;
    }

    private JSONObject product(String code) {
        return found(find(products, "code", code), "product");
    }

    private JSONObject store(String erpCode) {
        return find(stores, "erpCode", erpCode);
    }

    /** The store that setBaseStore set; none or unknown is refused. */
    private JSONObject currentStore(Map<String, String> p) {
        if (blank(p.get("storeCode"))) {
            throw refuse(400, "no current store");
        }
        return found(store(p.get("storeCode")), "store");
    }

    private static double price(JSONObject product, JSONObject store) {
        return store == null ? 0 : product.optJSONObject("prices").optDouble(store.optString("erpCode"), 0);
    }

    private static int stock(JSONObject product, JSONObject store) {
        return store == null ? 0 : product.optJSONObject("stock").optInt(store.optString("erpCode"), 0);
    }

    private static double average(JSONObject product) {
        JSONObject ratings = product.optJSONObject("ratings");
        double sum = 0;
        for (int i = 0; ratings != null && i < ratings.names().length(); i++) {
            sum += ratings.optInt(ratings.names().optString(i));
        }
        return ratings == null || ratings.length() == 0 ? 0 : money(sum / ratings.length());
    }

    /** The product as answered: its price and stock at that store (none without a store) and its average rating. */
    private static JSONObject view(JSONObject x, JSONObject store) {
        int stock = stock(x, store);
        return obj("code", x.opt("code"), "name", x.opt("name"), "brand", x.opt("brand"), "category", x.opt("category"),
                "snapUp", x.optBoolean("snapUp"), "homeDelivery", x.optBoolean("homeDelivery"), "averageRating", average(x),
                "price", store == null ? null : obj("value", price(x, store), "currencyIso", "CNY"),
                "stock", store == null ? null : obj("stockLevel", stock, "stockLevelStatus", stock > 0 ? "inStock" : "outOfStock"));
    }

    private static List<JSONObject> views(List<JSONObject> list, JSONObject store) {
        List<JSONObject> views = new ArrayList<>();
        for (JSONObject x : list) {
            views.add(view(x, store));
        }
        return views;
    }

    /** The cart's store: the one updateCart moved it to, else the current store. */
    private JSONObject cartStore(JSONObject user, Map<String, String> p) {
        return store(user.optString("cartStore", p.get("storeCode")));
    }

    private static void checkStock(JSONObject product, JSONObject store, int quantity, int total) {
        if (quantity < 1 || total > stock(product, store)) {
            throw refuse(400, "quantity must be 1 to the " + stock(product, store) + " in stock");
        }
    }

    /** The user's cart priced at its store: entries, totalItems, totalUnitCount and totalPrice. */
    private JSONObject cart(JSONObject user, Map<String, String> p) {
        JSONObject store = cartStore(user, p);
        List<JSONObject> entries = new ArrayList<>();
        double total = 0;
        int units = 0;
        for (JSONObject entry : each(child(user, "cart", new JSONArray()))) {
            JSONObject product = product(entry.optString("code"));
            int quantity = entry.optInt("quantity");
            double price = price(product, store);
            entries.add(obj("entryNumber", entries.size(), "product", view(product, store), "quantity", quantity,
                    "basePrice", obj("value", price), "totalPrice", obj("value", money(price * quantity))));
            total += price * quantity;
            units += quantity;
        }
        return obj("store", store == null ? null : store.opt("erpCode"), "entries", entries, "totalItems", entries.size(),
                "totalUnitCount", units, "totalPrice", obj("value", money(total), "currencyIso", "CNY"));
    }

    /** The user's wish lists, which must hold the one named in the request. */
    private JSONObject wish(JSONObject user, Map<String, String> p) {
        JSONObject wishes = child(user, "wishes", new JSONObject());
        found(wishes.optJSONArray(p.getOrDefault("wishName", "")), "wish list");
        return wishes;
    }

    private JSONObject wish(String name, JSONArray codes, Map<String, String> p) {
        List<JSONObject> products = new ArrayList<>();
        for (int i = 0; i < codes.length(); i++) {
            products.add(product(codes.optString(i)));
        }
        return obj("name", name, "products", views(products, store(p.get("storeCode"))));
    }

    /** The user of the request's token; 401 without a valid one. */
    private JSONObject user(Map<String, String> p) {
        JSONObject user = tokens.get(p.get("_token"));
        if (user == null) {
            throw new Refusal(401, "invalid_token", "a valid access token is needed");
        }
        return user;
    }

    /** The user with that mobile phone or email, or null. */
    private JSONObject user(String login) {
        for (JSONObject user : each(users)) {
            if (!blank(login) && (login.equals(user.optString("mobilePhone")) || login.equals(user.optString("email")))) {
                return user;
            }
        }
        return null;
    }

    private static JSONObject profile(JSONObject user) {
        return obj("uid", user.opt("uid"), "titleCode", user.opt("titleCode"), "firstName", user.opt("firstName"),
                "lastName", user.opt("lastName"), "email", user.opt("email"), "mobilePhone", user.opt("mobilePhone"));
    }

    /** Checks and uses up the verification code kept under that key. */
    private void checkCode(String key, String given) {
        if (given == null || !given.equals(codes.get(key))) {
            throw refuse(400, "wrong verification code");
        }
        codes.remove(key);
    }

    /** Checks that the district lies in that city of that province. */
    private JSONObject district(String province, String city, String district) {
        JSONObject p = found(find(data.optJSONArray("provinces"), "code", province), "province");
        JSONObject c = found(find(p.optJSONArray("cities"), "code", city), "city");
        return found(find(c.optJSONArray("districts"), "code", district), "district");
    }

    /** Keeps what was sent (the first field is needed) under that list of the state. */
    private Object received(String list, Map<String, String> p, String... keys) throws JSONException {
        if (blank(p.get(keys[0]))) {
            throw refuse(400, keys[0] + " needed");
        }
        JSONObject item = obj("time", now());
        for (String key : keys) {
            item.putOpt(key, p.get(key));
        }
        child(data, list, new JSONArray()).put(item);
        return obj("success", true);
    }

    // ---- small helpers

    static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                Object value = keysAndValues[i + 1];
                o.put((String) keysAndValues[i], value instanceof Collection ? new JSONArray((Collection<?>) value) : value);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    static List<JSONObject> each(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        return list;
    }

    /** The first element whose key has that value (as text), or null. */
    static JSONObject find(JSONArray array, String key, Object value) {
        for (JSONObject x : each(array)) {
            if (value != null && String.valueOf(value).equals(String.valueOf(x.opt(key)))) {
                return x;
            }
        }
        return null;
    }

    static boolean has(JSONArray array, Object value) {
        return indexOf(array, value) >= 0;
    }

    static int indexOf(JSONArray array, Object value) {
        for (int i = 0; i < array.length(); i++) {
            if (String.valueOf(array.opt(i)).equals(String.valueOf(value))) {
                return i;
            }
        }
        return -1;
    }

    /** The child under that key, put there first when missing. */
    @SuppressWarnings("unchecked")
    static <T> T child(JSONObject o, String key, T empty) {
        if (!o.has(key)) {
            try {
                o.put(key, empty);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return (T) o.opt(key);
    }

    static <T> T found(T o, String what) {
        if (o == null) {
            throw refuse(404, "unknown " + what);
        }
        return o;
    }

    static Refusal refuse(int status, String description) {
        return new Refusal(status, status == 404 ? "not_found" : status == 403 ? "forbidden" : "bad_request", description);
    }

    static List<JSONObject> names(JSONArray list) {
        List<JSONObject> names = new ArrayList<>();
        for (JSONObject x : each(list)) {
            names.add(obj("code", x.opt("code"), "name", x.opt("name")));
        }
        return names;
    }

    static List<JSONObject> counts(Map<String, Integer> counts, String key) {
        List<JSONObject> list = new ArrayList<>();
        counts.forEach((name, count) -> list.add(obj(key, name, "count", count)));
        return list;
    }

    /** A page of the list under that key, with its pagination (currentPage counts from 0). */
    static JSONObject page(List<?> items, Map<String, String> p, String key) {
        int size = Integer.parseInt(p.getOrDefault("pageSize", "20")), current = Integer.parseInt(p.getOrDefault("currentPage", "0"));
        if (size < 1 || current < 0) {
            throw refuse(400, "bad page");
        }
        int n = items.size();
        return obj(key, items.subList(Math.min(current * size, n), Math.min((current + 1) * size, n)), "pagination",
                obj("currentPage", current, "pageSize", size, "totalResults", n, "totalPages", (n + size - 1) / size));
    }

    static JSONObject copy(JSONObject o) throws JSONException {
        return new JSONObject(o.toString());
    }

    /** No filter (null or empty) or the same text. */
    static boolean same(String filter, String value) {
        return blank(filter) || filter.equals(value);
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static double money(double value) {
        return Math.round(value * 100) / 100.0;
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static void fields(String form, Map<String, String> p) throws IOException {
        for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&")) {
            String[] kv = pair.split("=", 2);
            p.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString("UTF-8");
    }
}
