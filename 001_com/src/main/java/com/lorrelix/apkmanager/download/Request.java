/*
 * Description of one app task (app, action flag, save path) where only the listener can change;
 * the to* methods produce copies that differ only in action.
 */
package com.lorrelix.apkmanager.download;

import com.lorrelix.apkmanager.common.RequestListener;
import com.lorrelix.apkmanager.db.AppModel;

public final class Request implements AppRequest {
    private final AppModel app;
    private final int action;
    private final String savePath;
    private RequestListener listener;


    public Request(AppModel app, int action, String savePath, RequestListener listener) {
        this.app = app;
        this.action = action;
        this.savePath = savePath;
        this.listener = listener;
    }

    /**
     * Copies app, save path and the current listener reference; a later setListener on one copy
     * does not change the other.
     */
    public Request(Request request, int action) {
        this(request.app, action, request.savePath, request.listener);
    }

    @Override
    public AppModel getApp() {
        return app;
    }

    @Override
    public int getAppId() {
        // Dereferences app, so a Request built with a null app throws here and in toString.
        return app.getAppId();
    }

    @Override
    public int getAction() {
        return action;
    }

    @Override
    public String getDownloadUrl() {
        return app.getDownloadUrl();
    }

    @Override
    public String getPackageName() {
        return app.getPackageName();
    }

    @Override
    public String getSavePath() {
        return savePath;
    }

    @Override
    public RequestListener getListener() {
        return listener;
    }


    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    /**
     * dispatch action based request
     *
     * @param action action
     * @return the request with the action provided
     */
    public Request withAction(int action) {
        if (action == this.action) {
            return this;
        }
        return new Request(this, action);
    }

    /**
     * Actions are single-bit flags: download 1, install 2, download succeeded 4, install succeeded
     * 8, update 16, uninstall 32, pause 64, resume 128, failed 256, retry 512; these are not the
     * Action ordinals.
     */
    public Request toInstall() {
        return withAction(1<<1);
    }

    public Request toDownload() {
        return withAction(1<<0);
    }

    public Request toDownloadSucceed() {
        return withAction(1<<2);
    }

    public Request toInstallSucceed() {
        return withAction(1<<3);
    }

    public Request toUpdateSucceed() {
        return withAction(1<<4);
    }

    public Request toUninstallSucceed() {
        return withAction(1<<5);
    }

    public Request toPause() {
        return withAction(1<<6);
    }

    public Request toResume() {
        return withAction(1<<7);
    }

    public Request toFailed() {
        return withAction(1<<8);
    }

    public Request toRetry() {
        return withAction(1<<9);
    }

    @Override
    public String toString() {
        return "Request{" +
                "appid=" + app.getAppId() +
                ", action=" + action +
                '}';
    }
}
