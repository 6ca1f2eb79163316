/*
 * Callback through which an EmptyView hands over its window token once drawn.
 */
package com.lorrelix.pay.sdk.publish.widget;

import android.content.Context;
import android.os.IBinder;

public interface WindowAttachListener {
    void attachWindow(Context context, IBinder windowToken, int viewId, String appId);
}
