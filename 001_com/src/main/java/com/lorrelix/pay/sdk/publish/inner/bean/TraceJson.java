/*
 * Holds one trace record of a payment step: a stage label, a message, three integer codes and an
 * order id. The fields are public and also reachable through getters and setters, so callers may
 * use either, and nothing here validates or copies the values.
 */
package com.lorrelix.pay.sdk.publish.inner.bean;

public class TraceJson {

    public String mStage;
    public int mResultCode;
    public int mErrorCode;
    public int mThirdCode;
    public String mOrderId;
    public String mMsg;

    /**
     * Arguments come in a different order from the fields: msg is second and orderId last, so
     * positional calls must follow this signature, not the field layout.
     */
    public TraceJson(String stage, String msg, int resultCode, int errorCode, int thirdCode, String orderId) {
        mStage = stage;
        mResultCode = resultCode;
        mErrorCode = errorCode;
        mOrderId = orderId;
        mThirdCode = thirdCode;
        mMsg = msg;
    }

    /**
     * Leaves every code at 0 and every string null until set.
     */
    public TraceJson() {
    }

    public int getThirdCode() {
        return mThirdCode;
    }

    public void setThirdCode(int thirdCode) {
        mThirdCode = thirdCode;
    }

    public String getMsg() {
        return mMsg;
    }

    public void setMsg(String msg) {
        mMsg = msg;
    }

    public String getStage() {
        return mStage;
    }

    public void setStage(String stage) {
        mStage = stage;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public void setResultCode(int resultCode) {
        mResultCode = resultCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public void setOrderId(String orderId) {
        mOrderId = orderId;
    }

    /**
     * Meant for logs; string fields are quoted and a null field prints as null.
     */
    @Override
    public String toString() {
        return "TraceJson{" +
                "mStage='" + mStage + '\'' +
                ", mResultCode=" + mResultCode +
                ", mErrorCode=" + mErrorCode +
                ", mThirdCode=" + mThirdCode +
                ", mOrderId='" + mOrderId + '\'' +
                ", mMsg='" + mMsg + '\'' +
                '}';
    }
}
