/*
 * Read view of one app task, implemented by Request and by ModifiableRequest, which delegates to
 * its Request.
 */
package com.lorrelix.apkmanager.download;

import com.lorrelix.apkmanager.common.RequestListener;
import com.lorrelix.apkmanager.db.AppModel;

public interface AppRequest {
    AppModel getApp();

    int getAppId();

    int getAction();

    String getDownloadUrl();

    String getPackageName();

    String getSavePath();

    RequestListener getListener();
}
