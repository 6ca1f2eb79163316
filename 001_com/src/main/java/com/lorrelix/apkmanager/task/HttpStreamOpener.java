/*
 * Opens an HTTP GET stream for a byte range. It adds query parameters and headers first and uses
 * 5-second connect and read timeouts.
 */
package com.lorrelix.apkmanager.task;

import com.lorrelix.apkmanager.util.FileUtils2;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpStreamOpener implements HttpConnector {
    @Override
    public InputStream open(String url, Map<String, String> header, Map<String, String> parameter, long from, long to) throws Exception {

        if (parameter!=null && parameter.size() > 0) {
            // Parameters are folded into the URL only when the map is non-empty.
            url = FileUtils2.appendParams(url, parameter);
        }

        URL urlObj = new URL(url);
        HttpURLConnection con = (HttpURLConnection) urlObj.openConnection();
        if(header!=null && header.size() > 0){
            for (String key : header.keySet()){
                con.setRequestProperty(key, header.get(key));
            }
        }

        // Example: from 100 and to 0 give "bytes=100-", an open-ended range; from 100 and to 500
        // give "bytes=100-500".
        con.setRequestProperty("Range", "bytes=" + from + "-" + (to > 0 ? to : ""));

        con.setConnectTimeout(5000); //set timeout to 5 seconds
        con.setReadTimeout(5000);
        con.setRequestMethod("GET");
        con.connect();
        // HttpURLConnection throws an IOException here for error status codes, so callers see a
        // failure instead of an error body.
        return con.getInputStream();
    }
}
