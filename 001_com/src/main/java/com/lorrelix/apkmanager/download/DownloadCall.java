/*
 * Wraps one Request as a runnable job: enqueue fixes the callback list and hands the call to the
 * manager's Dispatcher, and execute runs the request through an interceptor chain. It then reports
 * the response or a failure response and frees the dispatcher slot.
 */
package com.lorrelix.apkmanager.download;

import com.lorrelix.apkmanager.common.NamedRunnable;
import com.lorrelix.apkmanager.interceptor.ApkTaskHandler;
import com.lorrelix.apkmanager.interceptor.CheckInterceptor;
import com.lorrelix.apkmanager.interceptor.DownloadActionInterceptor;
import com.lorrelix.apkmanager.interceptor.PackageActionInterceptor;
import com.lorrelix.apkmanager.interceptor.TerminalInterceptor;
import com.lorrelix.apkmanager.util.Logger2;

import java.util.ArrayList;
import java.util.List;

public class DownloadCall extends NamedRunnable implements Call {
    private final DownloadManager manager;
    private final ModifiableRequest request;
    private ResponseCallback callback;

    DownloadCall(DownloadManager manager, Request request) {
        super("lorrelix downloader: " + request.getAppId());
        this.manager = manager;
        // Interceptors see the ModifiableRequest, while callbacks always get the original Request
        // back.
        this.request = new ModifiableRequest(request);
    }

    @Override
    public int getAction() {
        return request.getAction();
    }

    @Override
    public Request getRequest() {
        return request.getOriginRequest();
    }

    @Override
    public void enqueue(ResponseCallback callback) {
        // Snapshots the manager's callbacks and appends the given one if it is not null, so this
        // call notifies a fixed list.
        List<ResponseCallback> callbacks = new ArrayList<>();
        callbacks.addAll(manager.getCallbacks());
        if (callback != null) {
            callbacks.add(callback);
        }
        this.callback = new CallbackNotifier(manager.getMainHandler(), callbacks);
        // The callback has to be set before dispatching, since execute and ApkTaskHandler use it.
        manager.getDispatcher().enqueue(this);
    }

    @Override
    public void execute() {
        boolean signalledCallback = false;
        try {
            final Response2 response = buildChain();
            // Set before notifying, so an exception thrown by the callback is only logged and is
            // not reported a second time as a failure.
            signalledCallback = true;
            callback.onResponse(request.getOriginRequest(), response);
        } catch (Exception e) {
            if (signalledCallback) {
                Logger2.log("action", "callback is ok");
                return;
            }
            // Failure response: code -1, isValid false, the exception attached, and whatever
            // status model the chain had set, possibly null.
            final Response2 response = Response2.create(request.getOriginRequest(), request.getStatusModel());
            response.exception = e;
            callback.onResponse(request.getOriginRequest(), response);
        } finally {
            // Runs on every path, including the early return above, so the slot is always
            // released.
            manager.getDispatcher().finished(this);
        }
    }

    private Response2 buildChain() throws Exception {
        // Order: the manager's own interceptors, then ApkTaskHandler, CheckInterceptor,
        // PackageActionInterceptor and DownloadActionInterceptor (which both share the
        // ApkTaskHandler), and TerminalInterceptor last.
        List<Interceptor> interceptorList = new ArrayList<>();
        interceptorList.addAll(manager.getInterceptors());
        ApkTaskHandler actionInterceptor = new ApkTaskHandler(manager, request, callback);
        interceptorList.add(actionInterceptor);
        interceptorList.add(new CheckInterceptor(manager));
        interceptorList.add(new PackageActionInterceptor(manager, actionInterceptor));
        interceptorList.add(new DownloadActionInterceptor(manager, actionInterceptor));
        interceptorList.add(new TerminalInterceptor());
        Interceptor.Chain chain = new RealChain(interceptorList, 0, request);
        return chain.proceed(request);
    }
}
