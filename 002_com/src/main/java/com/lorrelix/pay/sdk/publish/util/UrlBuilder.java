/*
 * Splits a URL into its base and its query parameters, lets callers add or replace parameters, and
 * joins them back into a string.
 */
package com.lorrelix.pay.sdk.publish.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class UrlBuilder {

    private static final String QUERY_START = "?";
    private static final String KEY_VALUE_SEPARATOR = "=";
    private static final String PARAM_SEPARATOR = "&";

    private String baseUrl;

    /**
     * The HashMap keeps one value per key, so later duplicates win. Its iteration order, which
     * build uses, is not the input order.
     */
    private Map<String, String> params = new HashMap<>();

    public UrlBuilder(String url) {
        parse(url);
    }

    public void addParam(String key, String value) {
        // Empty keys or values are ignored here, though parse keeps pairs like "a=" that have an
        // empty value.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) return;
        params.put(key, value);
    }

    private void parse(String url) {
        // Null or empty input throws, so baseUrl is always set once construction succeeds.
        if (TextUtils.isEmpty(url)) throw new IllegalArgumentException("待解析的网址为空");

        params.clear();

        int index = url.indexOf(QUERY_START);

        if (index == -1) {
            baseUrl = url;
            return;
        }

        baseUrl = url.substring(0, index);

        // A trailing "?" with nothing after it yields no parameters, so build leaves the "?" out.
        if (url.length() <= index + 1) return;

        String queries = url.substring(index + 1);
        String[] pairs = queries.split(PARAM_SEPARATOR);
        String[] kv;

        for (String pair: pairs) {
            if (TextUtils.isEmpty(pair)) continue;
            // The limit of 2 splits only at the first "=", so "a=b=c" gives key a and value "b=c".
            // A pair with no "=" is dropped.
            kv = pair.split(KEY_VALUE_SEPARATOR, 2);
            if (kv.length != 2) continue;
            params.put(kv[0], kv[1]);
        }
    }

    public String build() {
        StringBuilder sb = new StringBuilder(baseUrl);

        int index = 0;

        for (String key: params.keySet()) {
            // The first pair gets "?" and the rest get "&", with keys and values appended
            // verbatim. With no parameters the base URL is returned alone.
            sb.append(index == 0 ? QUERY_START : PARAM_SEPARATOR)
                    .append(key)
                    .append(KEY_VALUE_SEPARATOR)
                    .append(params.get(key));
            index++;
        }

        return sb.toString();
    }

    @Override
    public String toString() {
        return build();
    }
}
