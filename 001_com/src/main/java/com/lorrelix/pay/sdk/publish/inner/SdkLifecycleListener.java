/*
 * Hooks that PaySdkFacade calls on reflectively loaded add-ons at init and on activity resume,
 * pause and destroy.
 */
package com.lorrelix.pay.sdk.publish.inner;

import android.content.Context;

public interface SdkLifecycleListener {
     void onInit(Context applicationContext);
     void onResume(Context activity);
     void onPause(Context activity);
     void onDestroy(Context activity);
}
