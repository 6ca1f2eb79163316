/*
 * Splits a URL into a base and a map of decoded query parameters, lets callers add parameters, and
 * rebuilds the URL with Uri.Builder, which encodes them again.
 */
package com.lorrelix.pay.sdk.publish.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class UrlBuilder {
    private static final String QUERY_START = "?";
    private static final String KV_SEPARATOR = "=";
    private static final String PARAM_SEPARATOR = "&";

    private String baseUrl;
    /**
     * This is a HashMap, so the rebuilt parameter order can differ from the input, and a repeated
     * key keeps only its last value.
     */
    private Map<String, String> params = new HashMap<>();

    public UrlBuilder(String url) {
        parseUrl(url);
    }

    public void addParam(String key, String value) {
        // An empty key or value is ignored; an existing key is overwritten.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }

    private void parseUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("待解析的网址为空");
        }
        params.clear();
        int indexQuery = url.indexOf(QUERY_START);
        if (indexQuery == -1) {
            baseUrl = url;
            return;
        }
        baseUrl = url.substring(0, indexQuery);

        String query = "";
        if (url.length() > indexQuery + 1) {
            query = url.substring(indexQuery + 1);
        } else {
            // A trailing '?' with nothing after it leaves only the base.
            return;
        }
        String [] arrStrParams = query.split(PARAM_SEPARATOR);
        for (String strKV : arrStrParams) {
            if (!TextUtils.isEmpty(strKV)) {
                // Limit 2 keeps any further '=' inside the value. Example: "p?x=1&y=&z" gives base
                // "p" and {x:"1", y:""}, while "z" has no '=' and is dropped.
                String[] kv = strKV.split(KV_SEPARATOR, 2);
                if (kv.length == 2) {
                    params.put(Uri.decode(kv[0]), Uri.decode(kv[1]));
                }
            }
        }
    }

    public String build() {
        Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
        for (String key : params.keySet()) {
            builder.appendQueryParameter(key, params.get(key));
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        return build();
    }
}
