package com.lorrelix.pay.sdk.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN, not the real service: a small local replacement for the SDK's own back end (server time, app config,
 * stats, update check, accounts, orders, nav list, ads, events, file downloads) and for the back ends of the ZPay
 * channel helpers and the FenteNix cashier: sign-in, billing and ad services that are not rebuilt here. It answers the
 * paths the SDK calls in the formats the SDK reads, checks each signed form (a, s, t, d with
 * s = md5(d + secret + t)) against the secret it was started with, and keeps every signed call it received so that
 * a test can look at what the SDK sent. It keeps the accounts, codes and orders it created; every order stays unpaid
 * unless a test's own call marks it paid. It binds to 127.0.0.1 only and points the SDK at itself through the system
 * property "paysdk.server".
 */
public class StandInServer {
    public static final String SERVER_PROPERTY = "paysdk.server";
    public static final int SIGN_ERROR = 10001;

    public final String appId;
    public final String secret;
    private final Map<Integer, Map<String, String>> sdkConfigs = new ConcurrentHashMap<>();
    private final Map<String, Integer> smsCodes = new ConcurrentHashMap<>();
    private final JsonArray navItems = new JsonArray();
    private final Random random = new Random();
    private final List<Call> calls = new CopyOnWriteArrayList<>();
    private final List<Account> accounts = new CopyOnWriteArrayList<>(); // one store for /api/user/* and /api/account/*
    private final Gson gson = new Gson();
    private HttpServer server;
    private int updateCode;
    private int port;

    /** One signed request as the SDK sent it: the path, the form fields and the decoded d. */
    public static class Call {
        public final String path;
        public final Map<String, String> form;
        public final JsonObject data;

        Call(String path, Map<String, String> form, JsonObject data) {
            this.path = path;
            this.form = form;
            this.data = data;
        }
    }

    /** An answer with a non-zero result code (the SDK's error codes: 500 account exists, 506 wrong password...). */
    static class Failure extends RuntimeException {
        final int result;

        Failure(int result, String message) {
            super(message);
            this.result = result;
        }
    }

    public StandInServer(String appId, String secret) {
        this.appId = appId;
        this.secret = secret;
    }

    /** Starts on a free loopback port (after a stop, on the same one) and points the SDK at it; returns the base URL. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        port = server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
        String url = baseUrl();
        System.setProperty(SERVER_PROPERTY, url);
        return url;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** The configuration that /api/app/config/ hands out for one pay sdk type. */
    public void configureSdk(int sdkType, Map<String, String> configs) {
        sdkConfigs.put(sdkType, configs);
    }

    /** The update code that /api/sdk/last_ver/ answers (0: no update, delete any downloaded one). */
    public void setUpdateCode(int updateCode) {
        this.updateCode = updateCode;
    }

    public List<Call> calls(String path) {
        List<Call> found = new ArrayList<>();
        for (Call call : calls) {
            if (call.path.equals(path)) {
                found.add(call);
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/api/sys/ts/")) {
                JsonObject ts = new JsonObject();
                ts.addProperty("ts", now());
                reply(exchange, 200, ts);
                return;
            }
            if (path.equals("/api/sdk/last_ver/")) {
                String query = exchange.getRequestURI().getRawQuery();
                calls.add(new Call(path, parseForm(query == null ? "" : query), null));
                JsonObject version = new JsonObject();
                version.addProperty("updateCode", updateCode);
                reply(exchange, 200, result(0, "", version));
                return;
            }
            if (path.equals("/api/account/upload_icon/")) {
                reply(exchange, 200, result(0, "", uploadIcon(exchange)));
                return;
            }
            if (path.equals("/pay/order/")) {
                servePayPage(exchange);
                return;
            }
            if (path.startsWith("/fentenix/")) { // the FenteNix cashier's server (sdk 4, 10-14)
                handleCashier(exchange, path);
                return;
            }
            if (path.startsWith("/zpay/")) { // the ZPay channel's server (sdk 6): signed GETs, plain-text answers
                String query = String.valueOf(exchange.getRequestURI().getRawQuery());
                calls.add(new Call(path, parseForm(query), null));
                byte[] text = zpay(path, query).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, text.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(text);
                }
                return;
            }
            if (path.startsWith("/files/")) { // ad images and ad APKs: plain or ranged GET
                serveFile(exchange, path);
                return;
            }
            if (!path.startsWith("/api/")) { // a file it does not serve (an update jar...): nothing to save
                calls.add(new Call(path, new HashMap<String, String>(), null));
                reply(exchange, 404, result(3, "no such path: " + path, null));
                return;
            }
            Map<String, String> form = parseForm(readBody(exchange.getRequestBody()));
            if (path.startsWith("/api/event/")) {
                handleEvent(exchange, path, form);
                return;
            }
            String d = form.get("d");
            if (!appId.equals(form.get("a")) || d == null || !md5(d + secret + form.get("t")).equals(form.get("s"))) {
                reply(exchange, 200, result(SIGN_ERROR, "sign error", null));
                return;
            }
            JsonObject data = JsonParser.parseString(d).getAsJsonObject();
            calls.add(new Call(path, form, data));
            JsonElement answer = answer(path, data);
            if (answer == null && !path.startsWith("/api/stat/")) {
                reply(exchange, 404, result(3, "no such path: " + path, null));
                return;
            }
            reply(exchange, 200, result(0, "", answer));
        } catch (Failure e) {
            reply(exchange, 200, result(e.result, e.getMessage(), null));
        } catch (RuntimeException e) {
            reply(exchange, 500, result(3, String.valueOf(e), null));
        }
    }

    /** The data part of the answer to a signed call; null for calls that answer with the result only. */
    private JsonElement answer(String path, JsonObject data) {
        switch (path) {
            case "/api/app/config/":
                JsonArray configs = new JsonArray();
                if (data.has("sdks")) {
                    for (JsonElement sdk : data.getAsJsonArray("sdks")) {
                        Map<String, String> config = sdkConfigs.get(sdk.getAsInt());
                        if (config != null) {
                            JsonObject item = new JsonObject();
                            item.addProperty("sdk_type", sdk.getAsInt());
                            item.add("configs", gson.toJsonTree(config));
                            configs.add(item);
                        }
                    }
                }
                JsonObject config = new JsonObject();
                config.add("sdk_configs", configs);
                return config;
            case "/api/user/login/":
                return accountAnswer(password(byName(text(data, "account")), text(data, "password")));
            case "/api/user/register/":
                if (byName(text(data, "account")) != null || byName(text(data, "mobile")) != null) {
                    throw new Failure(500, "account exists");
                }
                if (!text(data, "mobile").isEmpty()) {
                    takeCode(data);
                }
                return accountAnswer(newAccount(text(data, "account"), text(data, "password"), text(data, "mobile")));
            case "/api/user/get_code/":
                if (!text(data, "mobile").matches("\\d{5,15}")) {
                    throw new Failure(510, "bad phone number");
                }
                smsCodes.put(text(data, "mobile"), 100000 + random.nextInt(900000));
                return new JsonObject();
            case "/api/user/login_by_code/":
                takeCode(data);
                Account byMobile = byName(text(data, "mobile"));
                return accountAnswer(byMobile != null ? byMobile : newAccount(text(data, "mobile"), text(data, "password"), text(data, "mobile")));
            case "/api/user/login_by_uuid/":
                if (text(data, "uuid").isEmpty()) {
                    throw new Failure(515, "uuid empty");
                }
                Account guest = byName(text(data, "uuid"));
                return accountAnswer(guest != null ? guest : newAccount(text(data, "uuid"), "", ""));
            case "/api/user/login_by_token/":
                return accountAnswer(userByToken(data));
            case "/api/user/check_token/":
                userByToken(data);
                return new JsonObject();
            case "/api/user/find_password/":
                takeCode(data);
                Account lost = byName(text(data, "mobile"));
                if (lost == null) {
                    throw new Failure(502, "account not found");
                }
                lost.password = text(data, "password");
                return new JsonObject();
            case "/api/user/set_password/":
                userByToken(data).password = text(data, "password");
                return new JsonObject();
            case "/api/user/bind_mobile/":
                Account binding = userByToken(data);
                Account owner = byName(text(data, "mobile"));
                if (owner != null && owner != binding) {
                    throw new Failure(508, "phone already bound");
                }
                takeCode(data);
                binding.mobile = text(data, "mobile");
                return new JsonObject();
            case "/api/account/send_verification_code/":
                smsCodes.put(phone(data), 1000 + random.nextInt(9000)); // the SMS that reaches the phone
                return new JsonObject();
            case "/api/account/mobile_login/": {
                String phone = checkedPhone(data);
                Account account = byName(phone);
                return userComm(account != null ? account : newAccount(phone, null, phone));
            }
            case "/api/account/register_account/": {
                String phone = checkedPhone(data);
                if (byName(phone) != null) {
                    throw new Failure(500, "account exists");
                }
                return userComm(newAccount(phone, text(data, "password"), phone));
            }
            case "/api/account/account_login/": {
                Account account = byName(text(data, "phone_number"));
                if (account == null) {
                    throw new Failure(502, "account not found");
                }
                if (account.password == null) {
                    throw new Failure(505, "no password");
                }
                if (!account.password.equals(text(data, "password"))) {
                    throw new Failure(506, "wrong password");
                }
                return userComm(account);
            }
            case "/api/account/fast_login/":
                if (text(data, "uuid").isEmpty()) {
                    throw new Failure(515, "uuid empty");
                }
                Account device = byName(text(data, "uuid"));
                return userComm(device != null ? device : newAccount(text(data, "uuid"), null, ""));
            case "/api/account/token_login/":
                if (!md5("appid=" + text(data, "to_appid") + "&ts=" + text(data, "ts") + "&key=" + secret).toUpperCase().equals(text(data, "sign"))) {
                    throw new Failure(SIGN_ERROR, "sign error");
                }
                return userComm(byToken(data));
            case "/api/account/check_token/":
                byToken(data);
                return new JsonObject();
            case "/api/account/get_account_info/":
                return userComm(byOpenId(data));
            case "/api/account/bind_mobile/": {
                Account account = byOpenId(data);
                String phone = checkedPhone(data);
                if (!account.mobile.isEmpty() || byName(phone) != null) {
                    throw new Failure(508, "phone already bound");
                }
                account.mobile = phone;
                account.password = text(data, "password");
                return new JsonObject();
            }
            case "/api/account/modify_password/": {
                Account account = byOpenId(data);
                if (!text(data, "old_password").equals(account.password)) {
                    throw new Failure(506, "wrong password");
                }
                account.password = text(data, "new_password");
                return new JsonObject();
            }
            case "/api/account/retrieve_password/": {
                String phone = checkedPhone(data);
                Account account = byName(phone);
                if (account == null) {
                    throw new Failure(502, "account not found");
                }
                account.password = text(data, "password");
                return new JsonObject();
            }
            case "/api/account/update_account_info/": {
                Account account = byToken(data);
                account.nickname = text(data, "nickname");
                if (!text(data, "icon").isEmpty()) {
                    account.icon = text(data, "icon");
                }
                return new JsonObject();
            }
            case "/api/nav/get_nav_list/": {
                JsonObject nav = new JsonObject();
                nav.add("list", navItems.deepCopy());
                return nav;
            }
            case "/api/order/create_v2/": { // the pay ways offered, each with the sdks of the request it has
                JsonArray ways = new JsonArray();
                for (JsonObject way : payWays.values()) {
                    JsonArray sdks = commonSdks(way.getAsJsonArray("sdks"), data.getAsJsonArray("sdks"));
                    if (sdks.size() > 0) {
                        JsonObject offered = way.deepCopy();
                        offered.add("sdks", sdks);
                        ways.add(offered);
                    }
                }
                JsonObject wayList = new JsonObject();
                wayList.add("list", ways);
                return wayList;
            }
            case "/api/order/create/": { // an order on the first sdk the chosen way and the request share
                JsonObject way = payWays.get(data.get("pay_type").getAsInt());
                JsonArray orderSdks = way == null ? new JsonArray() : commonSdks(way.getAsJsonArray("sdks"), data.getAsJsonArray("sdks"));
                if (orderSdks.size() == 0) {
                    throw new Failure(2, "no sdk for pay type " + data.get("pay_type"));
                }
                int amount = data.get("amount").getAsInt();
                int discount = way.get("discount").getAsInt();
                int realAmount = discount > 0 && discount < 100 ? amount * discount / 100 : amount;
                if (!data.has("real_amount")) { // the 003 client sends the amount already discounted
                    realAmount = amount;
                } else if (data.get("real_amount").getAsInt() != realAmount) {
                    throw new Failure(2, "real_amount should be " + realAmount);
                }
                String orderId = "O" + appId + "-" + orderSeq.incrementAndGet();
                int sdk = orderSdks.get(0).getAsInt();
                JsonObject order = new JsonObject();
                order.addProperty("order_id", orderId);
                order.addProperty("sdk", sdk);
                order.addProperty("amount", realAmount);
                order.add("goods_id", data.get("goods_id"));
                if (sdk == 4 || (sdk >= 10 && sdk <= 14)) { // FenteNix orders name the ware registered for the app (id 1) when the game gives none
                    order.addProperty("goods_id", Math.max(1, data.get("goods_id").getAsInt()));
                }
                order.add("goods_name", data.get("goods_name"));
                order.add("uuid", data.get("uuid"));
                order.addProperty("no_check_order", false);
                order.add("sdk_info", sdkInfo(sdk, orderId));
                orders.put(orderId, order);
                orderStatus.put(orderId, 1);
                lastOrderId = orderId;
                return order;
            }
            case "/api/order/wait/": { // answered at once: 1 unpaid unless a test marked the order
                Integer status = orderStatus.get(data.get("order_id").getAsString());
                if (status == null) {
                    throw new Failure(502, "no such order");
                }
                JsonObject wait = new JsonObject();
                wait.addProperty("status", status);
                return wait;
            }
            case "/api/sys/tracelog/":
                return new JsonObject();
            case "/api/ad/get_splash/": // the splash: the first ad app offered
            case "/api/ad/get_banner/": { // the pop-up grid: every ad app offered
                boolean splash = path.equals("/api/ad/get_splash/");
                JsonArray list = new JsonArray();
                for (int i = 0; i < (splash ? Math.min(adCount, 1) : adCount); i++) {
                    list.add(adApp(i, splash));
                }
                JsonObject ads = new JsonObject();
                ads.add("list", list);
                return ads;
            }
            default:
                return null;
        }
    }

    /** An account the stand-in registered (password as the client sent it; null: none set), for both families of paths. */
    public static class Account {
        public String account;
        public String password;
        public String mobile;
        public String openid;
        final List<String> tokens = new CopyOnWriteArrayList<>();
        String nickname = "";
        String icon = "";
    }

    /** The account registered under this account name or mobile, or null. */
    public Account account(String nameOrMobile) {
        return byName(nameOrMobile);
    }

    private Account byName(String name) {
        for (Account a : accounts) {
            if (!name.isEmpty() && (name.equals(a.account) || name.equals(a.mobile))) {
                return a;
            }
        }
        return null;
    }

    private Account newAccount(String name, String password, String mobile) {
        if (name.isEmpty()) {
            throw new Failure(2, "account empty");
        }
        Account a = new Account();
        a.account = name;
        a.password = password;
        a.mobile = mobile;
        a.openid = "open-" + md5(name + System.nanoTime()).substring(0, 12);
        accounts.add(a);
        return a;
    }

    private static Account password(Account a, String password) {
        if (a == null) {
            throw new Failure(502, "account not found");
        }
        if (!password.equals(a.password)) {
            throw new Failure(506, "wrong password");
        }
        return a;
    }

    private Account userByToken(JsonObject data) {
        for (Account a : accounts) {
            if (a.openid.equals(text(data, "openid")) && a.tokens.contains(text(data, "token"))) {
                return a;
            }
        }
        throw new Failure(507, "token invalid");
    }

    private void takeCode(JsonObject data) {
        Integer code = smsCodes.get(text(data, "mobile"));
        if (code == null || !data.has("code") || code != data.get("code").getAsInt()) {
            throw new Failure(511, "wrong sms code");
        }
        smsCodes.remove(text(data, "mobile"));
    }

    private static String newToken(Account a) {
        String token = md5(a.openid + System.nanoTime());
        a.tokens.add(token);
        return token;
    }

    /** A UserRsp for the account, with a new token. */
    private static JsonObject accountAnswer(Account a) {
        String token = newToken(a);
        JsonObject rsp = new JsonObject();
        rsp.addProperty("token", token);
        rsp.addProperty("openid", a.openid);
        rsp.addProperty("account", a.account);
        rsp.addProperty("mobile", a.mobile);
        return rsp;
    }


    /** The SMS code that send_verification_code "sent" to a phone (0: none sent). */
    public int smsCode(String phone) {
        Integer code = smsCodes.get(phone);
        return code == null ? 0 : code;
    }

    /** Adds an item to the nav list that /api/nav/get_nav_list/ answers (both key casings, as v1 and v3 read). */
    public void addNavItem(String name, String icon, String link) {
        JsonObject item = new JsonObject();
        item.addProperty("name", name);
        item.addProperty("icon", icon);
        item.addProperty("link", link);
        item.addProperty("Name", name);
        item.addProperty("Icon", icon);
        item.addProperty("Link", link);
        navItems.add(item);
    }

    private static String text(JsonObject data, String key) {
        JsonElement value = data.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String phone(JsonObject data) {
        String phone = text(data, "phone_number");
        if (!phone.matches("1\\d{10}")) {
            throw new Failure(510, "phone illegal");
        }
        return phone;
    }

    /** The phone of the request, whose validation_code must be the one sent to it (used once). */
    private String checkedPhone(JsonObject data) {
        String phone = phone(data);
        Integer code = smsCodes.get(phone);
        if (code == null || !String.valueOf(code).equals(text(data, "validation_code"))) {
            throw new Failure(511, "sms code error");
        }
        smsCodes.remove(phone);
        return phone;
    }

    private Account byOpenId(JsonObject data) {
        for (Account account : accounts) {
            if (account.openid.equals(text(data, "open_id"))) {
                return account;
            }
        }
        throw new Failure(502, "account not found");
    }

    private Account byToken(JsonObject data) {
        Account account = byOpenId(data);
        if (!account.tokens.contains(text(data, "token"))) {
            throw new Failure(507, "token error");
        }
        return account;
    }

    /** A v3 UserComm for the account, with its newest token (a new one if it has none). */
    private static JsonObject userComm(Account account) {
        JsonObject info = new JsonObject();
        info.addProperty("icon", account.icon);
        info.addProperty("nickname", account.nickname);
        info.addProperty("sex", 0);
        info.addProperty("born", "");
        info.addProperty("is_bind", !account.mobile.isEmpty());
        JsonObject rsp = new JsonObject();
        rsp.addProperty("token", account.tokens.isEmpty() ? newToken(account) : account.tokens.get(account.tokens.size() - 1));
        rsp.addProperty("open_id", account.openid);
        rsp.add("account_info", info);
        return rsp;
    }

    /** upload_icon: a multipart form (open_id, token, image), not signed; answers the icon path. */
    private JsonElement uploadIcon(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String body = readBody(exchange.getRequestBody());
        JsonObject data = new JsonObject();
        for (String part : body.split(boundary)) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head > 0 && name > 0) {
                String key = part.substring(name + 6, part.indexOf('"', name + 6));
                String value = part.substring(head + 4, part.length() - 2);
                data.addProperty(key, key.equals("image") ? String.valueOf(value.length()) : value);
            }
        }
        calls.add(new Call(exchange.getRequestURI().getPath(), new HashMap<String, String>(), data));
        Account account = byToken(data);
        if (text(data, "image").isEmpty() || text(data, "image").equals("0")) {
            throw new Failure(2, "no image");
        }
        account.icon = "/icon/" + account.openid + ".jpg";
        return new JsonPrimitive(account.icon);
    }

    // Orders: the pay ways offered by type ({type, discount, discount_msg, sdks}), the orders created and their status
    private final Map<Integer, JsonObject> payWays = java.util.Collections.synchronizedMap(new java.util.LinkedHashMap<>());
    private final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    private final Map<String, Integer> orderStatus = new ConcurrentHashMap<>();
    private final java.util.concurrent.atomic.AtomicInteger orderSeq = new java.util.concurrent.atomic.AtomicInteger();
    private volatile String lastOrderId;

    /** Replaces the pay ways /api/order/create_v2/ offers; each is {type, discount (0..99), sdks...}. */
    public void setPayWays(int[]... ways) {
        payWays.clear();
        for (int[] way : ways) {
            JsonObject item = new JsonObject();
            item.addProperty("type", way[0]);
            item.addProperty("discount", way[1]);
            item.addProperty("discount_msg", "%.1f折");
            JsonArray sdks = new JsonArray();
            for (int i = 2; i < way.length; i++) {
                sdks.add(way[i]);
            }
            item.add("sdks", sdks);
            payWays.put(way[0], item);
        }
    }

    public String lastOrderId() {
        return lastOrderId;
    }

    /** The order as /api/order/create/ answered it. */
    public JsonObject order(String orderId) {
        return orders.get(orderId);
    }

    /** The only way an order becomes paid: a test's own call. */
    public void markOrderPaid(String orderId) {
        orderStatus.replace(orderId, 2);
    }

    public void markOrderCancelled(String orderId) {
        orderStatus.replace(orderId, 255);
    }

    private static JsonArray commonSdks(JsonArray offered, JsonArray requested) {
        JsonArray common = new JsonArray();
        for (JsonElement sdk : requested == null ? new JsonArray() : requested) {
            if (offered.contains(sdk)) {
                common.add(sdk);
            }
        }
        return common;
    }

    private JsonObject sdkInfo(int sdk, String orderId) {
        JsonObject info = new JsonObject();
        if (sdk == 3 || sdk == 19) {
            info.addProperty("extra_pay_url", baseUrl() + "pay/order/?order_id=" + orderId);
        } else if (sdk == 27) {
            String nonce = md5(orderId + now()).substring(0, 16);
            info.addProperty("appid", "wx" + md5(appId).substring(0, 16));
            info.addProperty("mch_id", "1" + appId);
            info.addProperty("prepay_id", "wx-prepay-" + orderId);
            info.addProperty("package", "Sign=WXPay");
            info.addProperty("nonce_str", nonce);
            info.addProperty("timestamp", String.valueOf(now()));
            info.addProperty("sign", md5(orderId + nonce + secret).toUpperCase());
        }
        return info;
    }

    private final Map<String, String> zpayOrders = new ConcurrentHashMap<>(); // out_trade_no -> pay_way

    /** ZPay: sign = md5(the other fields as sent, in order, + "&key=" + APP_KEY); an order answers its pay URL or a code. */
    private String zpay(String path, String rawQuery) throws IOException {
        Map<String, String> config = sdkConfigs.get(6);
        Map<String, String> form = parseForm(rawQuery);
        StringBuilder signed = new StringBuilder();
        for (String pair : rawQuery.split("&")) {
            if (!pair.startsWith("sign=")) {
                signed.append(signed.length() > 0 ? "&" : "").append(pair);
            }
        }
        if (config == null || !config.get("CHANNEL_ID").equals(form.get("partner_id")) || !config.get("APP_ID").equals(form.get("app_id"))) {
            return "1003";
        }
        if (!md5(signed + "&key=" + config.get("APP_KEY")).equals(form.get("sign"))) {
            return "1002";
        }
        String order = form.get("out_trade_no");
        if (path.equals("/zpay/order")) {
            zpayOrders.put(order, form.get("pay_way"));
            switch (form.get("pay_way")) {
                case "1": return "weixin://wap/pay?prepayid=" + md5(order) + "&money=" + form.get("money");
                case "2": return "https://qr.alipay.com/" + md5(order).substring(0, 20);
                case "3": return "mqqapi://tenpay/?token=" + md5(order);
                default: return "1004";
            }
        }
        String way = zpayOrders.get(order); // /zpay/query: "0" for an order a test marked paid, else unpaid: 1012/1022/1042 by pay way
        if (way == null) {
            return "1005";
        }
        return Integer.valueOf(2).equals(orderStatus.get(order)) ? "0" : "10" + ("3".equals(way) ? "4" : way) + "2";
    }

    /** The web pay page of an order (sdk 3/19): its buttons call the JS bridge the SDK binds for that sdk. */
    private void servePayPage(HttpExchange exchange) throws IOException {
        JsonObject order = orders.get(String.valueOf(parseForm(String.valueOf(exchange.getRequestURI().getRawQuery())).get("order_id")));
        String html = "no such order";
        if (order != null) {
            String bridge = order.get("sdk").getAsInt() == 3 ? "js_bind_object_key" : "AndroidFunction";
            html = "<html><body><p>" + order.get("order_id").getAsString() + " " + order.get("amount").getAsInt() + "</p>"
                    + "<button onclick=\"" + bridge + ".payResult(0,'paid')\">pay</button>"
                    + "<button onclick=\"" + bridge + ".payResult(-2,'canceled')\">cancel</button></body></html>";
        }
        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(order == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // Ads: the ad apps it offers, each with a generated image and a generated APK (a zip with a manifest entry).
    private volatile int adCount = 3;
    private volatile int apkDelayMs;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** How many ad apps /api/ad/get_splash/ (the first) and /api/ad/get_banner/ (all) offer; 0: no ads. */
    public void setAdCount(int count) {
        adCount = count;
    }

    /** Holds each APK answer back this long before it is sent (a download that is still running). */
    public void setApkDelay(int millis) {
        apkDelayMs = millis;
    }

    public String adPackage(int i) {
        return "com.example.adgame" + i;
    }

    /** The bytes served under /files/NAME: NAME.apk an APK-like zip, NAME.png an image, both made from the name. */
    public byte[] file(String name) {
        return files.computeIfAbsent(name, n -> {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                Random filler = new Random(n.hashCode());
                if (n.endsWith(".apk")) {
                    try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
                        zip.putNextEntry(new java.util.zip.ZipEntry("AndroidManifest.xml"));
                        zip.write(("<manifest package=\"" + n.substring(0, n.lastIndexOf('_')) + "\"/>").getBytes(StandardCharsets.UTF_8));
                        zip.putNextEntry(new java.util.zip.ZipEntry("classes.dex"));
                        byte[] dex = new byte[48 * 1024];
                        filler.nextBytes(dex);
                        zip.write(dex);
                    }
                } else {
                    java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB);
                    for (int x = 0; x < 16; x++) {
                        for (int y = 0; y < 16; y++) {
                            image.setRGB(x, y, filler.nextInt());
                        }
                    }
                    javax.imageio.ImageIO.write(image, "png", out);
                }
                return out.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private JsonObject adApp(int i, boolean splash) {
        String apkName = adPackage(i) + "_1.apk";
        JsonObject ad = new JsonObject();
        ad.addProperty("appid", 9000 + i);
        ad.addProperty("pkg_name", adPackage(i));
        ad.addProperty("apk", baseUrl() + "files/" + apkName);
        if (splash) {
            byte[] apk = file(apkName);
            ad.addProperty("ver", baseUrl() + "files/splash" + i + "_ver.png");
            ad.addProperty("hor", baseUrl() + "files/splash" + i + "_hor.png");
            ad.addProperty("duration", 3);
            ad.addProperty("name", "Ad Game " + i);
            ad.addProperty("md5", md5Hex(apk));
            ad.addProperty("size", apk.length);
            ad.addProperty("version", 1);
        } else {
            ad.addProperty("icon", baseUrl() + "files/icon" + i + ".png");
            ad.addProperty("text", "Ad Game " + i);
        }
        return ad;
    }

    private static String md5Hex(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        String name = path.substring("/files/".length());
        String range = exchange.getRequestHeaders().getFirst("Range");
        Map<String, String> form = new HashMap<>();
        if (range != null) {
            form.put("range", range);
        }
        calls.add(new Call(path, form, null));
        if (!name.matches("[\\w.]+\\.(apk|png)")) {
            reply(exchange, 404, result(3, "no such file: " + name, null));
            return;
        }
        byte[] bytes = file(name);
        int from = 0;
        int to = bytes.length - 1;
        if (range != null && range.startsWith("bytes=")) { // bytes=from-[to], both inclusive
            String[] bounds = range.substring("bytes=".length()).split("-", 2);
            from = Integer.parseInt(bounds[0]);
            if (bounds.length > 1 && !bounds[1].isEmpty()) {
                to = Math.min(to, Integer.parseInt(bounds[1]));
            }
        }
        if (name.endsWith(".apk") && apkDelayMs > 0) {
            try {
                Thread.sleep(apkDelayMs);
            } catch (InterruptedException ignored) {
            }
        }
        if (from > to) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
            exchange.sendResponseHeaders(416, -1);
            exchange.close();
            return;
        }
        if (range != null) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        }
        exchange.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes, from, to - from + 1);
        }
    }

    // FenteNix cashier (sdk 4, 10-14): JSON {"H":header,"B":body} POSTed to /fentenix/<call>, answered {Code, Msg, Data}.
    // A session is opened for an order signed with the PRIVATE_KEY of the sdk config whose APP_ID it names (checked
    // with its PUBLIC_KEY); a pay query answers PAY_OK, with the result signed by that PRIVATE_KEY, only when the SDK
    // order it pays for (cporderid) was marked paid by a test.
    private final Map<String, JsonObject> cashierSessions = new ConcurrentHashMap<>(); // TT -> transdata + TransID
    private final Map<String, JsonObject> cashierOrders = new ConcurrentHashMap<>(); // OT -> TT, PayType
    private final java.util.concurrent.atomic.AtomicInteger cashierSeq = new java.util.concurrent.atomic.AtomicInteger();
    private static final String[][] CASHIER_TYPES = {{"403", "up", "银联支付"}, {"401", "wx", "微信支付"}, {"402", "ali", "支付宝"}, {"409", "gc", "游戏卡"}, {"404", "vc", "余额支付"}};
    private volatile String[][] cashierPayTypes = java.util.Arrays.copyOf(CASHIER_TYPES, 3);

    /** The pay types (by key: up, wx, ali, gc, vc) that a cashier session offers, in this order; up, wx, ali at first. */
    public void setCashierPayTypes(String... keys) {
        List<String[]> types = new ArrayList<>();
        for (String key : keys) {
            for (String[] type : CASHIER_TYPES) {
                if (type[1].equals(key)) {
                    types.add(type);
                }
            }
        }
        cashierPayTypes = types.toArray(new String[0][]);
    }

    /** A cashier account's balance (VC, in 0.1 yuan). */
    public long cashierBalance(String phone) {
        return cashierUsers.get(phone).get("VC").getAsLong();
    }

    /** What a pay type costs: the balance (vc) pays in its own 0.1 yuan units, the others in fen. */
    private static long cashierPrice(JsonObject trans, String key) {
        return "vc".equals(key) ? (cashierPrice(trans) + 9) / 10 : cashierPrice(trans);
    }

    private void handleCashier(HttpExchange exchange, String path) throws IOException {
        JsonObject request = JsonParser.parseString(readBody(exchange.getRequestBody())).getAsJsonObject();
        JsonObject body = request.has("B") ? request.getAsJsonObject("B") : request; // statistics posts are plain JSON
        calls.add(new Call(path, new HashMap<>(), body));
        JsonObject answer = new JsonObject();
        try {
            JsonObject data = cashier(path.substring("/fentenix/".length()), body, request.has("H") ? request.getAsJsonObject("H") : new JsonObject());
            answer.addProperty("Code", data.has("Code") ? data.remove("Code").getAsInt() : 0); // a refusal with data (a locked account)
            if (data.has("Msg")) {
                answer.add("Msg", data.remove("Msg"));
            }
            answer.add("Data", data);
        } catch (Failure e) {
            answer.addProperty("Code", e.result);
            answer.addProperty("Msg", e.getMessage());
        } catch (Exception e) {
            answer.addProperty("Code", 3);
            answer.addProperty("Msg", String.valueOf(e));
        }
        reply(exchange, 200, answer);
    }

    private JsonObject cashier(String call, JsonObject body, JsonObject header) throws Exception {
        JsonObject data = new JsonObject();
        switch (call) {
            case "sms/register":
            case "sms/retrieve": {
                String phone = text(body, "Phone");
                if (!phone.matches("1\\d{10}")) {
                    throw new Failure(6101, "bad phone number");
                }
                if (call.endsWith("register") == cashierUsers.containsKey(phone)) {
                    throw new Failure(6102, call.endsWith("register") ? "phone already registered" : "account not found");
                }
                smsCodes.put(phone, 100000 + random.nextInt(900000)); // the SMS that reaches the phone
                data.addProperty("Result", "OK");
                data.addProperty("Wait", 60);
                return data;
            }
            case "verifysms/register":
            case "verifysms/retrieve": {
                boolean ok = String.valueOf(smsCodes.get(text(body, "Phone"))).equals(text(body, "VCode"));
                JsonObject verify = new JsonObject();
                verify.addProperty("Result", ok ? "OK" : "FAIL");
                verify.addProperty("Msg", ok ? "" : "验证码错误");
                data.add("Verify", verify);
                return data;
            }
            case "register": {
                JsonObject reg = body.getAsJsonObject("Reg");
                String phone = text(reg, "LName");
                takeCashierCode(phone, text(reg, "VCode"));
                JsonObject user = new JsonObject();
                user.addProperty("LName", phone);
                user.addProperty("Pwd", cashierPassword(text(reg, "Pwd")));
                user.addProperty("UID", 7000 + cashierSeq.incrementAndGet());
                user.addProperty("Voucher", md5(phone + secret + System.nanoTime()));
                user.addProperty("VC", 0);
                user.addProperty("Status", "OK");
                user.addProperty("Fails", 0);
                cashierUsers.put(phone, user);
                cashierLogins.put(cashierTT(header), phone);
                return cashierAccount(user);
            }
            case "login": {
                JsonObject login = body.getAsJsonObject("Login");
                JsonObject user = cashierUsers.get(text(login, "Name"));
                if (user == null) {
                    throw new Failure(6002, "account not found");
                }
                if (!text(login, "Pwd").equals(text(user, "LV".equals(text(login, "Type")) ? "Voucher" : "Pwd"))) {
                    throw new Failure(6001, "wrong password");
                }
                cashierLogins.put(cashierTT(header), text(user, "LName"));
                return cashierAccount(user);
            }
            case "verifypwd": {
                JsonObject user = cashierUser(header);
                if (!"LOCK".equals(text(user, "Status")) && cashierPassword(text(body, "Pwd")).equals(text(user, "Pwd"))) {
                    user.addProperty("Fails", 0);
                    return cashierAccount(user);
                }
                user.addProperty("Fails", user.get("Fails").getAsInt() + 1);
                if (user.get("Fails").getAsInt() < 3 && !"LOCK".equals(text(user, "Status"))) {
                    throw new Failure(6003, "wrong password, " + (3 - user.get("Fails").getAsInt()) + " tries left");
                }
                user.addProperty("Status", "LOCK");
                data = cashierAccount(user);
                data.addProperty("Code", 6004);
                data.addProperty("Msg", "account locked");
                return data;
            }
            case "setpwd": {
                JsonObject user = cashierUser(header);
                if ("LOCK".equals(text(user, "Status")) || !cashierPassword(text(body, "Pwd")).equals(text(user, "Pwd"))) {
                    throw new Failure(6003, "wrong password");
                }
                user.addProperty("Pwd", cashierPassword(text(body, "NewPwd")));
                return cashierAccount(user);
            }
            case "resetpwd": {
                JsonObject user = cashierUsers.get(text(body, "Phone"));
                takeCashierCode(text(body, "Phone"), text(body, "VCode"));
                user.addProperty("Pwd", cashierPassword(text(body, "NewPwd")));
                user.addProperty("Status", "OK");
                user.addProperty("Fails", 0);
                return data;
            }
            case "chargelist": {
                data = cashierAccount(cashierUser(header));
                JsonArray types = new JsonArray();
                for (String[] type : CASHIER_CHARGE_TYPES) {
                    JsonObject item = new JsonObject();
                    item.addProperty("ID", Integer.parseInt(type[0]));
                    item.addProperty("Key", type[1]);
                    item.addProperty("Name", type[2]);
                    types.add(item);
                }
                data.add("RechrTypes", types);
                JsonArray selects = new JsonArray();
                for (int yuan : new int[]{10, 50, 100}) {
                    JsonObject item = new JsonObject();
                    item.addProperty("Rechr", yuan);
                    item.addProperty("Selected", yuan == 50);
                    selects.add(item);
                }
                data.add("Selects", selects);
                return data;
            }
            case "paycards":
            case "chargecards": {
                JsonArray cards = new JsonArray();
                JsonObject card = new JsonObject();
                card.addProperty("Code", "JCARD");
                card.addProperty("Type", "gc");
                card.addProperty("Name", "骏网一卡通");
                card.addProperty("Len", "16-16|16-16");
                cards.add(card);
                data.add("Cards", cards);
                return data;
            }
            case "querycharge": {
                JsonObject order = cashierOrders.get(text(body, "OT"));
                if (order == null || !order.has("Rechr")) {
                    throw new Failure(5502, "no such order");
                }
                JsonObject user = cashierUsers.get(text(order, "LName"));
                JsonObject pay = new JsonObject();
                if (Integer.valueOf(2).equals(orderStatus.get(text(body, "OT")))) {
                    if (!order.has("Credited")) { // 1 VC = 0.1 yuan
                        user.addProperty("VC", user.get("VC").getAsLong() + order.get("Rechr").getAsLong() / 10);
                        order.addProperty("Credited", true);
                    }
                    pay.addProperty("Result", "PAY_OK");
                } else {
                    pay.addProperty("Result", "PAY_ING");
                    pay.addProperty("Err", "not paid yet");
                }
                data = cashierAccount(user);
                data.add("Pay", pay);
                return data;
            }
            case "begsession": {
                Map<String, String> cpOrder = parseForm(text(body, "CPOrder"));
                JsonObject trans = JsonParser.parseString(cpOrder.get("transdata")).getAsJsonObject();
                Map<String, String> config = cashierConfig(text(trans, "appid"));
                java.security.Signature verify = java.security.Signature.getInstance("SHA1WithRSA");
                verify.initVerify(java.security.KeyFactory.getInstance("RSA").generatePublic(new java.security.spec.X509EncodedKeySpec(keyBytes(config.get("PUBLIC_KEY")))));
                verify.update(cpOrder.get("transdata").getBytes(StandardCharsets.UTF_8));
                if (!"RSA".equals(cpOrder.get("signtype")) || !verify.verify(keyBytes(cpOrder.get("sign")))) {
                    throw new Failure(1002, "sign error");
                }
                int n = cashierSeq.incrementAndGet();
                String tt = "TT" + n;
                trans.addProperty("transid", "FN" + appId + n);
                cashierSessions.put(tt, trans);
                JsonObject t = new JsonObject();
                t.addProperty("ID", "FN" + appId + n);
                t.addProperty("GName", text(trans, "waresname"));
                t.addProperty("Price", cashierPrice(trans));
                t.addProperty("TT", tt);
                data.add("Trans", t);
                JsonObject cfg = new JsonObject();
                cfg.addProperty("QQ", "800" + appId);
                cfg.addProperty("helpURL", baseUrl() + "fentenix/help");
                cfg.addProperty("icon", baseUrl() + "fentenix/icon/");
                data.add("ClientCfg", cfg);
                JsonArray types = new JsonArray();
                for (String[] type : cashierPayTypes) {
                    JsonObject item = new JsonObject();
                    item.addProperty("ID", Integer.parseInt(type[0]));
                    item.addProperty("Key", type[1]);
                    item.addProperty("Name", type[2]);
                    item.addProperty("Price", cashierPrice(trans, type[1]));
                    types.add(item);
                }
                data.add("PayTypes", types);
                JsonObject auth = new JsonObject();
                auth.addProperty("SID", md5(tt + secret));
                data.add("Auth", auth);
                data.addProperty("PwdPublicKey", cashierPasswordKey()); // the key the cashier encrypts passwords with
                return data;
            }
            case "order": {
                JsonObject trans = cashierSession(text(body, "TT"));
                String key = null;
                for (String[] type : body.has("Rechr") ? CASHIER_CHARGE_TYPES : cashierPayTypes) {
                    if (type[0].equals(text(body, "PayType"))) {
                        key = type[1];
                    }
                }
                if (key == null) {
                    throw new Failure(5501, "pay type not offered");
                }
                String ot = "OT" + cashierSeq.incrementAndGet();
                JsonObject order = new JsonObject();
                order.addProperty("TT", text(body, "TT"));
                order.addProperty("Key", key);
                if (body.has("Rechr")) { // a top-up of the logged-in account: unpaid until a test marks the OT paid
                    order.addProperty("LName", text(cashierUser(header), "LName"));
                    order.add("Rechr", body.get("Rechr"));
                    orderStatus.put(ot, 1);
                }
                cashierOrders.put(ot, order);
                JsonObject payOrder = new JsonObject();
                payOrder.addProperty("ID", ot);
                payOrder.addProperty("Channel", key);
                if (key.equals("gc")) { // a game card, checked by the card's operator: the result is queried
                    if (!"JCARD".equals(text(JsonParser.parseString(text(body, "PayEx")).getAsJsonObject(), "Code"))) {
                        throw new Failure(5530, "unknown card");
                    }
                    payOrder.addProperty("Invoke", "NO");
                } else if (key.equals("vc")) { // the logged-in account's balance, taken once the order is paid: the result is queried
                    JsonObject user = cashierUser(header);
                    if (user.get("VC").getAsLong() < cashierPrice(trans, key)) {
                        throw new Failure(5520, "balance not enough");
                    }
                    order.addProperty("LName", text(user, "LName"));
                    payOrder.addProperty("Invoke", "NO");
                } else if (key.equals("ali")) { // the Alipay app's order string
                    payOrder.addProperty("Invoke", "SDK");
                    payOrder.addProperty("PayParam", "app_id=" + appId + "&out_trade_no=" + ot + "&total_amount=" + cashierPrice(trans) / 100.0 + "&sign=" + md5(ot + secret));
                } else { // a web page that ends at http://127.0.0.1/...SUCCESS|CANCEL
                    JsonObject param = new JsonObject();
                    param.addProperty("url", baseUrl() + "fentenix/webpay?OT=" + ot);
                    param.addProperty("type", "GET");
                    payOrder.addProperty("Invoke", "WEB");
                    payOrder.addProperty("PayParam", param.toString());
                }
                data.addProperty("OT", ot);
                data.addProperty("TT", text(body, "TT"));
                data.add("PayOrder", payOrder);
                return data;
            }
            case "querypay": {
                JsonObject order = cashierOrders.get(text(body, "OT"));
                if (order == null) {
                    throw new Failure(5502, "no such order");
                }
                JsonObject trans = cashierSession(text(order, "TT"));
                JsonObject pay = new JsonObject();
                if (Integer.valueOf(2).equals(orderStatus.get(text(trans, "cporderid")))) {
                    if (order.has("LName") && !order.has("Debited")) { // a balance pay
                        JsonObject user = cashierUsers.get(text(order, "LName"));
                        user.addProperty("VC", user.get("VC").getAsLong() - cashierPrice(trans, "vc"));
                        order.addProperty("Debited", true);
                    }
                    JsonObject result = new JsonObject();
                    result.add("appid", trans.get("appid"));
                    result.add("cporderid", trans.get("cporderid"));
                    result.add("appuserid", trans.get("appuserid"));
                    result.add("transid", trans.get("transid"));
                    result.addProperty("money", cashierPrice(trans) / 100.0);
                    result.addProperty("currency", "RMB");
                    result.addProperty("paytype", text(order, "Key"));
                    result.addProperty("result", 0);
                    String transdata = result.toString();
                    java.security.Signature sign = java.security.Signature.getInstance("SHA1WithRSA");
                    sign.initSign(pkcs1PrivateKey(cashierConfig(text(trans, "appid")).get("PRIVATE_KEY")));
                    sign.update(transdata.getBytes(StandardCharsets.UTF_8));
                    pay.addProperty("Result", "PAY_OK");
                    pay.addProperty("AppResp", "transdata=" + java.net.URLEncoder.encode(transdata, "UTF-8") + "&sign="
                            + java.net.URLEncoder.encode(java.util.Base64.getEncoder().encodeToString(sign.sign()), "UTF-8") + "&signtype=RSA");
                } else {
                    pay.addProperty("Result", "PAY_ING");
                    pay.addProperty("Err", "not paid yet");
                }
                data.add("Pay", pay);
                return data;
            }
            case "payreport":
            case "useractive":
                return data;
            default:
                throw new Failure(404, "no such call: " + call);
        }
    }

    // Cashier accounts (phone -> LName, Pwd, UID, Voucher, VC balance in 0.1 yuan, Status, Fails) and who is logged in to a session
    private final Map<String, JsonObject> cashierUsers = new ConcurrentHashMap<>();
    private final Map<String, String> cashierLogins = new ConcurrentHashMap<>(); // TT -> phone
    private static final String[][] CASHIER_CHARGE_TYPES = {{"403", "up", "银联支付"}, {"409", "gc", "游戏卡"}};
    private java.security.KeyPair cashierKeys;

    /** The public half (Base64 X.509) of the key the cashier encrypts passwords with, as this server hands it out. */
    public synchronized String cashierPasswordKey() throws Exception {
        if (cashierKeys == null) {
            java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            cashierKeys = generator.generateKeyPair();
        }
        return java.util.Base64.getEncoder().encodeToString(cashierKeys.getPublic().getEncoded());
    }

    /** A password as the cashier sends it: "!!0001" + Base64(RSA(password)). */
    private String cashierPassword(String sent) throws Exception {
        cashierPasswordKey();
        if (!sent.startsWith("!!0001")) {
            throw new Failure(6006, "password not encrypted");
        }
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, cashierKeys.getPrivate());
        return new String(cipher.doFinal(java.util.Base64.getDecoder().decode(sent.substring(6))), StandardCharsets.UTF_8);
    }

    private void takeCashierCode(String phone, String code) {
        if (!String.valueOf(smsCodes.get(phone)).equals(code)) {
            throw new Failure(6105, "wrong sms code");
        }
        smsCodes.remove(phone);
    }

    /** The session (TT) whose SID the request header carries. */
    private String cashierTT(JsonObject header) {
        for (String tt : cashierSessions.keySet()) {
            if (md5(tt + secret).equals(text(header, "SID"))) {
                return tt;
            }
        }
        throw new Failure(5515, "session expired");
    }

    private JsonObject cashierUser(JsonObject header) {
        JsonObject user = cashierUsers.get(cashierLogins.getOrDefault(cashierTT(header), ""));
        if (user == null) {
            throw new Failure(6005, "not logged in");
        }
        return user;
    }

    private static JsonObject cashierAccount(JsonObject user) {
        JsonObject data = new JsonObject();
        JsonObject u = new JsonObject();
        for (String key : new String[]{"LName", "UID", "Voucher"}) {
            u.add(key, user.get(key));
        }
        data.add("User", u);
        JsonObject account = new JsonObject();
        account.add("VC", user.get("VC"));
        account.add("Status", user.get("Status"));
        data.add("Account", account);
        return data;
    }

    private Map<String, String> cashierConfig(String cashierAppId) {
        for (int sdk : new int[]{4, 10, 11, 12, 13, 14}) {
            Map<String, String> config = sdkConfigs.get(sdk);
            if (config != null && cashierAppId.equals(config.get("APP_ID"))) {
                return config;
            }
        }
        throw new Failure(1001, "unknown appid " + cashierAppId);
    }

    private JsonObject cashierSession(String tt) {
        JsonObject trans = cashierSessions.get(tt);
        if (trans == null) {
            throw new Failure(5515, "session expired");
        }
        return trans;
    }

    private static long cashierPrice(JsonObject trans) {
        return Math.round((trans.has("price") ? trans.get("price").getAsDouble() : 0) * 100);
    }

    private static byte[] keyBytes(String key) {
        return java.util.Base64.getMimeDecoder().decode(key.replaceAll("-----[A-Z ]+-----", ""));
    }

    /** A PKCS#1 RSA private key (Base64) wrapped as PKCS#8 for the JDK. */
    private static java.security.PrivateKey pkcs1PrivateKey(String key) throws Exception {
        byte[] pkcs1 = keyBytes(key);
        byte[] algorithm = {0x30, 0x0d, 0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x01, 0x01, 0x05, 0x00};
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        info.write(new byte[]{0x02, 0x01, 0x00});
        info.write(algorithm);
        info.write(der(0x04, pkcs1));
        return java.security.KeyFactory.getInstance("RSA").generatePrivate(new java.security.spec.PKCS8EncodedKeySpec(der(0x30, info.toByteArray())));
    }

    private static byte[] der(int tag, byte[] content) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int len = content.length;
        if (len < 128) {
            out.write(len);
        } else if (len < 256) {
            out.write(0x81);
            out.write(len);
        } else {
            out.write(0x82);
            out.write(len >> 8);
            out.write(len & 0xff);
        }
        out.write(content);
        return out.toByteArray();
    }

    private void handleEvent(HttpExchange exchange, String path, Map<String, String> form) throws IOException {
        if (path.equals("/api/event/get_timestamp/")) {
            JsonObject stamp = new JsonObject();
            stamp.addProperty("timestamp", now());
            reply(exchange, 200, result(0, "", stamp));
            return;
        }
        String expected = md5("appkey=" + form.get("appkey") + "&timestamp=" + form.get("timestamp") + "&appsecret=" + secret);
        if (!expected.equals(form.get("sign"))) {
            reply(exchange, 200, result(SIGN_ERROR, "sign error", null));
            return;
        }
        JsonObject data = new JsonObject();
        data.add("events", JsonParser.parseString(form.get("events")));
        calls.add(new Call(path, form, data));
        reply(exchange, 200, result(0, "", null));
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    private static JsonObject result(int result, String message, JsonElement data) {
        JsonObject rsp = new JsonObject();
        rsp.addProperty("result", result);
        rsp.addProperty("message", message);
        rsp.add("data", data);
        return rsp;
    }

    private static void reply(HttpExchange exchange, int code, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
