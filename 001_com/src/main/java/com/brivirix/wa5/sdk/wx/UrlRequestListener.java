/*
 * Receives the payment-URL reply for PayUrlTask and stores it in manager.responseBody; on failure
 * it stores "1007" and advances a persisted retry counter.
 */
package com.brivirix.wa5.sdk.wx;

import android.content.Context;

import com.brivirix.wa5.sdk.common.http.IThirdHttpListener;
import com.brivirix.wa5.sdk.common.utils.NetUtil;
import com.brivirix.wa5.sdk.common.utils.SharedPerferUtil;

final class UrlRequestListener implements IThirdHttpListener {


    final WXManager manager;
    private final Context context;

    UrlRequestListener(WXManager payTool, Context activity) {
        manager = payTool;
        context = activity;
    }

    @Override
    public final void onResponse(Object response) {
        manager.responseBody = (String) response;
    }

    @Override
    public final void onError(Exception error) {
        error.printStackTrace();
        // Counts up to 3 and persists each step, so 1 becomes 2; once the count is 3, NetUtil's
        // index is reset with the "init" URL for 4 instead.
        if (manager.retryCount < 3) {
            manager.retryCount++;
            SharedPerferUtil.getInstance().setTag(context, manager.retryCount);
        } else {
            NetUtil.getInstance().setIndextInit(context, NetUtil.getInstance().getURL(context, "init", 4));
        }
        manager.responseBody = "1007";
    }

}
