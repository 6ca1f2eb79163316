/*
 * Wraps a Request for the interceptor chain: the AppRequest getters delegate to it, while record,
 * status model and Action are extra state that can be set as the request passes through.
 */
package com.lorrelix.apkmanager.download;

import com.lorrelix.apkmanager.common.RequestListener;
import com.lorrelix.apkmanager.db.AppModel;
import com.lorrelix.apkmanager.db.RecordModel;
import com.lorrelix.apkmanager.db.StatusModel;

public final class ModifiableRequest implements AppRequest{
    /**
     * Never replaced; Response2.create unwraps a ModifiableRequest back to this.
     */
    private final Request originRequest;
    private RecordModel record;
    private StatusModel statusModel;
    private Action action;

    public ModifiableRequest(Request originRequest) {
        this.originRequest = originRequest;
    }

    /**
     * DownloadCall reads this when building a failure response; it is null until set.
     */
    public StatusModel getStatusModel() {
        return statusModel;
    }

    public void setStatusModel(StatusModel statusModel) {
        this.statusModel = statusModel;
    }

    public Request getOriginRequest() {
        return originRequest;
    }

    public RecordModel getRecord() {
        return record;
    }

    public void setRecord(RecordModel record) {
        this.record = record;
    }

    @Override
    public AppModel getApp() {
        return originRequest.getApp();
    }

    @Override
    public int getAppId() {
        return originRequest.getAppId();
    }

    @Override
    public int getAction() {
        // This is the Request's int bit-flag action; the Action enum set through setAction is read
        // with getAction2 and is null until set.
        return originRequest.getAction();
    }

    @Override
    public String getDownloadUrl() {
        return originRequest.getDownloadUrl();
    }

    @Override
    public String getPackageName() {
        return originRequest.getPackageName();
    }

    @Override
    public String getSavePath() {
        return originRequest.getSavePath();
    }

    @Override
    public RequestListener getListener() {
        return originRequest.getListener();
    }

    public Action getAction2() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    @Override
    public String toString() {
        // Leaves out the Action value.
        return "ModifiableRequest{" +
                "originRequest=" + originRequest +
                ", record=" + record +
                ", statusModel=" + statusModel +
                '}';
    }
}
