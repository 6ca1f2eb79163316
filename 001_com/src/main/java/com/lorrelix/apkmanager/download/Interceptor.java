/*
 * A chain step: intercept gets the remaining chain, may call proceed, and returns a response.
 */
package com.lorrelix.apkmanager.download;

import java.io.IOException;

public interface Interceptor {
    Response2 intercept(Chain chain) throws IOException;

    interface Chain {

        ModifiableRequest request();

        Response2 proceed(ModifiableRequest request) throws IOException;

    }
}
