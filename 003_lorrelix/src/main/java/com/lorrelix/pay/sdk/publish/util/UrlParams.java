/*
 * Splits a URL into a base and its decoded query parameters, lets callers add or replace
 * parameters, and rebuilds the URL with them encoded again. The constructor parses once, and
 * addParam and build work on the same map.
 */
package com.lorrelix.pay.sdk.publish.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UrlParams {

    private static final String QUERY_START = "?";
    private static final String KEY_VALUE_SEP = "=";
    private static final String PARAM_SEP = "&";

    /**
     * As a HashMap, build emits parameters in no fixed order, and a repeated key keeps only its
     * last value.
     */
    private Map<String, String> params = new HashMap<>();
    private String baseUrl;

    public UrlParams(String bUrl) {
        parseUrl(bUrl);
    }

    /**
     * 添加键值对
     */
    public void addParam(String key, String value) {
        // Empty keys or values are ignored rather than stored.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        params.put(key, value);
    }

    private void parseUrl(String bUrl) {
        if (TextUtils.isEmpty(bUrl)) {
            // A null or empty URL is rejected when the object is built.
            throw new IllegalArgumentException("待解析的网址为空");
        }
        params.clear();
        int index = bUrl.indexOf(QUERY_START);
        if (index == -1) {
            baseUrl = bUrl;
            return;
        }
        baseUrl = bUrl.substring(0, index);
        if (bUrl.length() <= index + 1) {
            return;
        }
        String query = bUrl.substring(index + 1);
        String[] segments = query.split(PARAM_SEP);
        String[] kv;
        for (String segment : segments) {
            if (TextUtils.isEmpty(segment)) {
                continue;
            }
            // The limit of 2 keeps any later "=" inside the value: "a=b=c" gives key "a" and value
            // "b=c". A segment with no "=", such as "flag", is dropped.
            kv = segment.split(KEY_VALUE_SEP, 2);
            if (kv.length == 2) {
                params.put(Uri.decode(kv[0]), Uri.decode(kv[1]));
            }
        }
    }

    public String build() {
        // appendQueryParameter encodes keys and values, so values decoded during parsing are
        // encoded again on output.
        Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
        Set<String> keys = params.keySet();
        for (String key : keys) {
            builder.appendQueryParameter(key, params.get(key));
        }
        return builder.toString();
    }


    @Override
    public String toString() {
        return build();
    }
}
