/*
 * Result of a download chain, tied to the original Request rather than a ModifiableRequest. It is
 * built only through create, which marks it invalid with the given code, and it carries the status
 * model, download progress, an optional exception and a one-shot Action.
 */
package com.lorrelix.apkmanager.download;

import com.lorrelix.apkmanager.db.StatusModel;

public class Response2 {
    public final AppRequest request;
    private final StatusModel statusModel;
    public Exception exception;
    public int code;
    public boolean isValid;
    private DownloadInfo downloadInfo;
    private Action action;

    public static Response2 create(AppRequest request, StatusModel statusModel) {
        // Default code -1, the same as ResponseCode.CODE_INVALID.
        return create(request, statusModel, -1);
    }

    public static Response2 create(AppRequest request, StatusModel statusModel, int invalidType) {
        final AppRequest originRequest;
        if (request instanceof ModifiableRequest) {
            originRequest = ((ModifiableRequest) request).getOriginRequest();
        } else {
            originRequest = request;
        }
        final Response2 response2 = new Response2(originRequest, statusModel);
        // Every new response starts invalid; a caller marking success has to set isValid and code
        // itself.
        response2.isValid = false;
        response2.code = invalidType;
        return response2;
    }

    private Response2(AppRequest request, StatusModel statusModel) {
        this.request = request;
        this.statusModel = statusModel;
        // Seeds progress from the status model with rate 0; with a null status model
        // getDownloadInfo stays null until setDownloadInfo.
        if (downloadInfo == null && this.statusModel != null) {
            downloadInfo = new DownloadInfo(0, this.statusModel.getTotal(), this.statusModel.getSofar());
        }
    }

    public static class ResponseCode {
        public static final int CODE_INVALID = -1;
        public static final int CODE_NONE = 0;
        public static final int CODE_PENDING = 1;
        public static final int CODE_DONE = 2;
    }

    public int getStatus() {
        if (statusModel != null) {
            return statusModel.getStatus();
        }
        // Failure responses from DownloadCall may have no status model and then report 32.
        return 32;
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public void setDownloadInfo(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        // Settable once: a second call throws, unless the first one set null.
        if (this.action == null) {
            this.action = action;
        } else {
            throw new RuntimeException("repeat set action");
        }
    }

    @Override
    public String toString() {
        return "Response{" +
                ", e=" + exception +
                "invalidType=" + code +
                ", isValid=" + isValid +
                ", request=" + request +
                ", info=" + downloadInfo +
                ", status=" + getStatus() +
                '}';
    }
}
