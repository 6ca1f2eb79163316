package com.lorrelix.pay.sdk.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN, not the real service: a small local replacement for the SDK's own back end (server time, app config,
 * stats, update check, events), which is a sign-in, billing and ad service that is not rebuilt here. It answers the
 * paths the SDK calls in the formats the SDK reads, checks each signed form (a, s, t, d with
 * s = md5(d + secret + t)) against the secret it was started with, and keeps every signed call it received so that
 * a test can look at what the SDK sent. It binds to 127.0.0.1 only and points the SDK at itself through the system
 * property "paysdk.server".
 */
public class StandInServer {
    public static final String SERVER_PROPERTY = "paysdk.server";
    public static final int SIGN_ERROR = 10001;

    public final String appId;
    public final String secret;
    private final Map<Integer, Map<String, String>> sdkConfigs = new ConcurrentHashMap<>();
    private final List<Call> calls = new CopyOnWriteArrayList<>();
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
            default:
                return null;
        }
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
