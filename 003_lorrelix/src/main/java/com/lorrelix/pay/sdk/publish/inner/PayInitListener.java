/*
 * Holds every argument of a pay request and resumes that request once SDK initialization reports
 * back. onInitResult first clears PaySdk.paying. On failure it reports result -1 with code 1000 to
 * the listener given through setPayResultListener, and reports nothing if none was set. On success
 * it calls PaySdk.pay again with the stored arguments and the same listener. Set the listener
 * before initialization finishes, or neither path reaches it.
 */
package com.lorrelix.pay.sdk.publish.inner;

import android.app.Activity;

import com.abc.def.ghi.InitListener;
import com.abc.def.ghi.PayResultListener;

class PayInitListener implements InitListener {

  private PayResultListener payResultListener;
  private Activity activity;
  private String appId;
  private String appKey;
  private int serverId;
  private String userId;
  private String payExtra;
  private boolean enableFlag;
  private String notifyUrl;
  private String roleId;
  private int zoneId;
  PayInitListener(Activity activity, String appId, String appKey, int serverId, String userId,
                  String msg, boolean flag, String notifyUrl, int zoneId, String roleId) {
    this.activity = activity;
    this.appId = appId;
    this.appKey = appKey;
    this.serverId = serverId;
    this.userId = userId;
    this.enableFlag = flag;
    this.payExtra = msg;
    this.notifyUrl = notifyUrl;
    this.zoneId = zoneId;
    this.roleId = roleId;
  }

  public void setPayResultListener(PayResultListener l) {
    this.payResultListener = l;
  }

  @Override public void onInitResult(boolean init, int code, String message) {
    PaySdk.paying = false;
    if (!init && payResultListener != null) {
      payResultListener.onPayResult(null, -1, 1000, "Please initialized sdk in the application and the activity before use.");
    } else if (init) {
      PaySdk.pay(activity, appId, appKey, serverId, userId, payExtra, payResultListener, enableFlag,
              notifyUrl, zoneId, roleId);
    }
  }
}
