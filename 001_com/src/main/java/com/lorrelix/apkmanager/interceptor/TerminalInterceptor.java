/*
 * Ends the chain with a response built from the original request and the task's current status,
 * without setting isValid, so each earlier stage sees an unhandled result.
 */
package com.lorrelix.apkmanager.interceptor;

import com.lorrelix.apkmanager.download.Interceptor;
import com.lorrelix.apkmanager.download.ModifiableRequest;
import com.lorrelix.apkmanager.download.Response2;

import java.io.IOException;

/**
 * 作为链中，默认终止体
 */
public class TerminalInterceptor implements Interceptor {

    @Override
    public Response2 intercept(Chain chain) throws IOException {
        ModifiableRequest request = chain.request();
        return Response2.create(request.getOriginRequest(), request.getStatusModel());
    }
}
