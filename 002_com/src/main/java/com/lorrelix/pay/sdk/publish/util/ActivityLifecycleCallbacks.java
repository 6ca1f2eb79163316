package com.lorrelix.pay.sdk.publish.util;

/**
 * 旧名称，同 ActivityLifecycleAdapter
 */
public abstract class ActivityLifecycleCallbacks extends ActivityLifecycleAdapter {
}
