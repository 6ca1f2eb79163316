package com.lorrelix.apkmanager.task;

import java.io.InputStream;
import java.util.Map;

/**
 * A connector for connect to server.
 * <p> With a range header and parameter.
 * </p>
 */
public interface HttpConnector {
    /**
     * from and to are byte offsets for the Range header. HttpStreamOpener treats a to of zero or
     * less as open-ended.
     */
    InputStream open(String url, Map<String, String> header, Map<String, String> parameter, long from, long to) throws Exception;
}
