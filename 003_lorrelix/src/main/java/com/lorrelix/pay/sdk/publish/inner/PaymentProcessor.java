/*
 * Runs one payment from the method choice to the final result and reports it through PayCallback.
 * requestPayInfo fetches the server time, then the method list, and shows the chooser. The chosen
 * method's channel ids replace sdkIds, and createOrder asks the server for an order whose reply
 * names the channel processor that pays. A channel failure drops that channel and orders again,
 * with at most four orders. A success is either reported directly or confirmed by polling
 * waitOrder for about three seconds. Requests carry a server timestamp derived from the offset
 * taken in requestPayInfo, and results go out through notifyResult, which also clears inProgress
 * and the progress dialog.
 */
package com.lorrelix.pay.sdk.publish.inner;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import com.abc.def.ghi.ISelectPayWay;
import com.abc.def.ghi.Res;
import com.abc.def.ghi.Rm;
import com.lorrelix.pay.sdk.library.utils.DeviceInfoUtil;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.library.utils.ToastUtil;
import com.lorrelix.pay.sdk.publish.api.ApiCallback;
import com.lorrelix.pay.sdk.publish.api.ApiClient;
import com.lorrelix.pay.sdk.publish.api.TimeCallback;
import com.lorrelix.pay.sdk.publish.api.model.ListBean;
import com.lorrelix.pay.sdk.publish.api.model.OrderCreateRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.OrderWaitRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.PayWayInfoRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.inner.sdkprocessor.ISdkProcessor;
import com.lorrelix.pay.sdk.publish.inner.sdkprocessor.SdkPayListener;
import com.lorrelix.pay.sdk.publish.inner.sdkprocessor.SdkProcessorManager;
import com.lorrelix.pay.sdk.publish.util.AppUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentProcessor {

  /**
   * Held weakly so pending network callbacks do not keep the Activity alive; several paths check
   * get() for null before sending a request.
   */
  private final WeakReference<Activity> activityRef;
  //app key
  private final String appKey;
  //总金额
  private int totalFee;
  //服务id
  private final int serverId;
  //用户id
  private final String userId;
  //角色id
  private final String roleId;
  //物品名称
  private final String subject;
  //额外传输字段
  private final String extra;
  //支付渠道列表
  private final List<Integer> sdkIds;
  //返回结果
  private final PayCallback payCallback;
  //当此次支付在3s内又被调用即判定是错误请求
  private boolean inProgress;
  //上次startPaying请求的时间
  private long lastAttemptMillis;
  //请求次数
  private int attemptCount = 0;
  //基准时间
  private int baseSeconds;
  //基准时间对应运行时间
  private long startTimeMillis;
  /**
   * Sent unchanged with each createOrder request.
   */
  private final boolean autoCheck;
  //服务端流水号
  private String orderId;
  /**
   * Created by new Handler() in the constructor, so it posts to the Looper of the thread that
   * built this object; the SDK listener relies on that being the main thread.
   */
  private Handler mainHandler;
  private ProgressDialog progressDialog;
  //选择的支付方式
  private ISelectPayWay.PayWay selectedPayWay;
  //device id
  private String deviceId;
  //支付选择器
  private ISelectPayWay payWayDialog;
  //message resource
  private Res resources;

  /**
   * Must run on a thread with a Looper because of new Handler(). sdkIds starts as the manager's
   * list and is later replaced by the chosen method's channels. A missing deviceId is read from
   * the device only when an Activity is given.
   */
  PaymentProcessor(Activity activity, String userId, String appKey, int amount, String subject, String extra,
                   int serverId, String roleId, boolean isSdkCheck, PayCallback callback, String deviceId) {
    this.activityRef = new WeakReference<>(activity);
    this.appKey = appKey;
    this.totalFee = amount;
    this.subject = subject;
    this.extra = extra;
    this.payCallback = callback;
    this.autoCheck = isSdkCheck;
    this.userId = userId;
    this.serverId = serverId;
    this.roleId = roleId;
    this.sdkIds = SdkProcessorManager.getInstance().getBothSdks();
    this.mainHandler = new Handler();
    if (activity != null) {
      resources = Res.getInstance(activity.getApplicationContext());
    }
    if (TextUtils.isEmpty(deviceId) && activity != null) {
      this.deviceId = DeviceInfoUtil.getDeviceId(activity.getApplicationContext());
    } else {
      this.deviceId = deviceId;
    }
  }

  /**
   * 判断此次支付请求是否过快
   *
   * @return true 重复请求
   */
  boolean isWithinTimeout() {
    // createOrder sets inProgress and notifyResult clears it. Within 3000 ms of the last order
    // attempt the flag is returned as is; after that it is reset, so a stuck flag blocks new
    // requests for at most three seconds. For example, with an attempt at t=0 and no result yet, a
    // call at t=2000 returns true and a call at t=3500 returns false.
    long current = System.currentTimeMillis();
    //判断上次startPaying请求 若超过三秒再startPaying即认为需要放行；若未超过则依赖上一个请求的状态判断本次
    if (current - lastAttemptMillis > 3000) {
      inProgress = false;
    }
    return inProgress;
  }

  void setPayWayDialog(ISelectPayWay wayDialog) {
    payWayDialog = wayDialog;
  }

  /**
   * Replaces any progress dialog already shown with a new spinner; an exception while building or
   * showing it is only logged.
   */
  private void showProgress(String key) {
    try {
      Activity activity = activityRef.get();
      String message = resolveMessage(key);
      if (progressDialog != null) {
        dismissProgress(true);
      }
      progressDialog = new ProgressDialog(activity);
      progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      progressDialog.setCancelable(false);
      progressDialog.setCanceledOnTouchOutside(false);
      progressDialog.setMessage(message);
      progressDialog.show();
    } catch (Exception e) {
      Logger.debug("dialog error: %s", e.getMessage());
    }
  }

  /**
   * Creates resources lazily when the constructor had no Activity, and returns the localized text
   * for a found id or else the key itself.
   */
  private String resolveMessage(String key) {
    if (resources == null) {
      resources = Res.getInstance(this.activityRef.get().getApplicationContext());
    }
    int resId = resources.getString(key);
    if (resId > 0) {
      return activityRef.get().getString(resId);
    }
    return key;
  }

  /** 销毁强引用 */
  private void dismissProgress(boolean destroy) {
    Logger.debug("destroy:" + destroy);
    if (progressDialog != null) {
      try {
        progressDialog.dismiss();
      } catch (Exception e) {
        Logger.error(e);
      }
    }
    // false only hides the dialog and keeps the reference; true also drops it, so the Activity
    // context is no longer held.
    if (destroy) {
      progressDialog = null;
    }
  }

  /**
   * Estimates server time as the fetched base plus the whole local seconds elapsed since; for
   * example, base 1000 and 2500 ms later gives 1002. The value means something only after
   * requestPayInfo has set the base.
   */
  private int getServerTimeSeconds() {
    long diff = System.currentTimeMillis() - startTimeMillis;
    return baseSeconds + (int) (diff / 1000);
  }

  /**
   * Entry point. The server time has to arrive first, because every later request is stamped with
   * getServerTimeSeconds.
   */
  void requestPayInfo() {
    showProgress(Rm.string.get_pay_info);
    ApiClient.swapServices().requestServerTime(true, new TimeCallback() {
      @Override public void onSuccess(int serverTimeSeconds) {
        baseSeconds = serverTimeSeconds;
        startTimeMillis = System.currentTimeMillis();
        if (activityRef.get() != null) {
          Call<ServerResponse<ListBean<PayWayInfoRspMsg>>> call = ApiClient.swapServices()
              .fetchPayWayInfo(activityRef.get(), getServerTimeSeconds(), sdkIds, userId, deviceId, serverId,
                  roleId, appKey, subject, extra, totalFee);
          call.enqueue(createPayWayInfoCallback(activityRef.get()));
        } else {
          // If the Activity is gone before the list request is sent, the payment ends as failure
          // 9999.
          notifyResult(orderId, -1, 9999, "activity destroy!", -1);
        }
      }

      @Override public void onFailure(int retCode, String outErrMsg) {
        Logger.error("request pay2 server fail. get time fail");
        notifyResult(orderId, -1, retCode, outErrMsg, -1);
      }
    });
  }

  private Callback<ServerResponse<ListBean<PayWayInfoRspMsg>>> createPayWayInfoCallback(final Activity context) {
    return new ApiCallback<ListBean<PayWayInfoRspMsg>>(context, "getPayWayInfo") {
      @Override
      public void success(ListBean<PayWayInfoRspMsg> data) {
        handleResponse(data);
      }

      @Override protected void failure(Call call, Throwable t) {
        Logger.error("request pay2 server fail. exeception message: %s", t.getMessage());
        notifyResult(orderId, -1, 1003, "get startPaying info error: " + t.getMessage(), -1);
      }

      // httpCode 10001 and 10002 get localized messages, and other codes keep the server's text;
      // either way the text is shown as a toast and reported as 1004.
      @Override protected void error(Call call, int httpCode, String errMsg, boolean digestVeriy) {
        String msg = null;
        switch (httpCode) {
          case 10001:
            msg = resolveMessage(Rm.string.pay_sign_error);
            break;
          case 10002:
            msg = resolveMessage(Rm.string.pay_ts_out);
            break;
        }
        if (msg == null) {
          msg = errMsg;
        }
        ToastUtil.showLongToast(context, msg);
        super.error(call, httpCode, msg, digestVeriy);
        Logger.error("request pay2 server fail. http %d", httpCode);
        notifyResult(orderId, -1, 1004, "get startPaying info error: " + msg, -1);
      }

      public void handleResponse(ListBean<PayWayInfoRspMsg> data) {
        // A chooser that fails to build or show is reported as 1018 rather than leaving the
        // progress spinner on screen.
        try {
          showPayWayDialog(data, context);
        } catch (Exception e) {
          notifyResult(orderId, -1, 1018, "show dialog failed:" + e.getMessage(), -1);
        }
      }
    };
  }

  private void showPayWayDialog(ListBean<PayWayInfoRspMsg> data, Activity context) {
    if (payWayDialog == null) {
      payWayDialog = new PayWayDialog(context);
    }
    List<ISelectPayWay.PayWay> payWays = new ArrayList<>();
    final SparseArray<PayWayInfoRspMsg> msgsByType = new SparseArray<>();
    Map<ISelectPayWay.PayWay, String> discountMsgs = new HashMap<>();
    // Keeps only methods known to ISelectPayWay.PayWay and installed on the device, in server
    // order. msgsByType is keyed by mType and later read with way.getType(), so the two values
    // must match.
    for (PayWayInfoRspMsg infoRspMsg : data.mList) {
      ISelectPayWay.PayWay way = ISelectPayWay.PayWay.get(infoRspMsg.mType);
      if (way != null && AppUtil.isPayWayInstalled(context, way)) {
        payWays.add(way);
        msgsByType.put(infoRspMsg.mType, infoRspMsg);
        String discountMsg = null;
        try {
          // mDiscount / 10f is passed to the format, so 85 is shown as 8.5; a bad format string
          // only leaves the badge out.
          discountMsg = String.format(Locale.CHINA, infoRspMsg.mDiscountMsg, infoRspMsg.mDiscount / 10f);
        } catch (Exception e) {
          Logger.debug("discount msg has error!");
        }
        // Badges appear only for discounts strictly between 0 and 100.
        if (discountMsg != null && infoRspMsg.mDiscount > 0 && infoRspMsg.mDiscount < 100) {
          discountMsgs.put(way, discountMsg);
        }
      }
    }
    // If no usable method is left after filtering, the payment ends with 1018.
    if (payWays.size() <= 0) {
      notifyResult(orderId, -1, 1018, "get startPaying info failed: size<=0", -1);
      return;
    }
    // Hides the spinner but keeps the reference, so showProgress can replace it later.
    dismissProgress(false);
    try {
      payWayDialog.showSelectUi(context, totalFee, subject, payWays, discountMsgs, new ISelectPayWay.OnSelectResult() {
        @Override public void startPay(ISelectPayWay.PayWay way) {
          // null means the chooser was closed or given no methods, and is reported as result -2.
          if (way == null) {
            notifyResult(orderId, -2, 1007, "Close dialog!", -1);
          } else {
            // From here on, createOrder and its retries try only the channels of this method.
            sdkIds.clear();
            PayWayInfoRspMsg msg = msgsByType.get(way.getType());
            sdkIds.addAll(msg.mSdks);
            Logger.debug("the selected startPaying way %s and this way contains %s sdk", way.name(), Arrays.toString(sdkIds.toArray()));
            selectedPayWay = way;
            int discount = msg.mDiscount;
            // Applies the discount to totalFee itself using integer math: 1000 at 85 becomes 850,
            // with any remainder dropped.
            if (discount > 0 && discount < 100) {
              totalFee = totalFee * discount / 100;
            }
            createOrder();
          }
        }
      });
    } catch (Exception e) {
      notifyResult(orderId, -1, 9999, e.getMessage(), -1);
    }
  }

  /**
   * Ends the payment when no channel is left or once four orders have been made: attemptCount runs
   * from 1 to 4, and the fifth call hits the limit. Clearing orderId keeps a stale id out of
   * failures reported before the new order returns.
   */
  private void createOrder() {
    if (sdkIds == null || sdkIds.size() < 1) {
      notifyResult(orderId, -1, 1006, "not find an available startPaying channel!", -1);
      return;
    } else if (attemptCount > 3) {
      notifyResult(orderId, -1, 1017, "try payment times up to limit!", -1);
      return;
    }
    orderId = null;
    ++attemptCount;
    Logger.debug("pay trying count = " + attemptCount);
    // Marks a request as in flight for isWithinTimeout.
    inProgress = true;
    lastAttemptMillis = System.currentTimeMillis();
    showProgress(Rm.string.create_order);
    if (activityRef.get() != null) {
      ApiClient.swapServices().createOrder(
          getServerTimeSeconds(), totalFee,
          userId, appKey, subject, extra, sdkIds, autoCheck, selectedPayWay.getType(), deviceId, serverId,
          roleId
      ).enqueue(createOrderCallback(this.activityRef.get()));
    } else {
      notifyResult(orderId, -1, 9999, "your activity has destroy", -1);
    }
  }

  private Callback<ServerResponse<OrderCreateRspMsg>> createOrderCallback(Activity context) {
    return new ApiCallback<OrderCreateRspMsg>(context, "createOrder") {


      @Override
      public void success(OrderCreateRspMsg data) {
        handleResponse(data);
      }

      @Override protected void failure(Call call, Throwable t) {
        Logger.error("request pay2 server fail. exeception message: %s", t.getMessage());
        notifyResult(orderId, -1, 1003, "create order error: " + t.getMessage(), -1);
      }

      @Override protected void error(Call call, int httpCode, String errMsg, boolean digestVeriyError) {
        super.error(call, httpCode, errMsg, digestVeriyError);
        Logger.error("request pay2 server fail. http %d", httpCode);
        notifyResult(orderId, -1, 1004, "create order error: " + errMsg, -1);
      }

      public void handleResponse(final OrderCreateRspMsg msg) {
        // Stored before paying, so later failure reports carry this order's id.
        orderId = msg.orderId;
        //根据返回的信息决定使用哪种方式startPaying
        startSdkPay(context, msg);
      }
    };
  }

  /**
   * The channel the server names must have a processor that is initialized, or the payment ends
   * with 1007. The spinner is hidden before control passes to the processor.
   */
  private void startSdkPay(final Activity context, final OrderCreateRspMsg msg) {
    Logger.debug("request pay2 success. sdk %d", msg.sdk);
    //开始startPaying
    final ISdkProcessor processor = SdkProcessorManager.getInstance().getProcessor(msg.sdk);
    if (processor != null && processor.isInitialized()) {
      dismissProgress(false);
      if (selectedPayWay != null) {
        processor.setPayWay(selectedPayWay);
      }
      try {
        processor.pay(context, msg, new SdkPayListener() {
          @Override
          public void onResult(final int result, final int code, final int sdk, final String message) {
            // Processors may report from any thread; the result is handled on mainHandler's thread
            // either way, because handling it touches dialogs.
            if (Looper.getMainLooper() == Looper.myLooper()) {
              onSdkPayResult(result, code, sdk, message, msg);
            } else {
              mainHandler.post(new Runnable() {
                @Override
                public void run() {
                  onSdkPayResult(result, code, sdk, message, msg);
                }
              });
            }
          }
        });
      } catch (Exception e) {
        // A processor that throws while starting ends the payment with 9999 and a summary of the
        // channel, method and amount.
        notifyResult(orderId, -1, 9999,
            "Error Detail:" + "\n\tPay Channel:" + msg.sdk + "\n\tPay Way:" +
                (selectedPayWay == null ? "null" : selectedPayWay) + "\n\tMessage:" + e.getMessage()
                + "\n\tPay Amount:" + msg.amount, -1);
      }
    } else {
      notifyResult(orderId, -1, 1007, "no match sdk", -1);
    }
  }

  private void onSdkPayResult(int result, int code, int sdk, String message, OrderCreateRspMsg msg) {
    // 0 is success. -2 is passed on with its own code and the channel as payway. Any other result
    // drops this channel and orders again through the remaining ones.
    switch (result) {
      case 0:
        if (msg.noCheckOrder) {
          //跳过服务器验证 直接返回结果
          notifyResult(msg.orderId, 0, 0, "success", -1);
        } else {
          // Polls for about three seconds; the spinner shown once the poll is sent stays up until
          // notifyResult.
          waitForOrder(msg, 3);
          showProgress(Rm.string.check_order);
        }
        break;
      case -2:
        notifyResult(orderId, result, code, message, sdk);
        break;
      default:
        //支付失败 尝试其余渠道
        sdkIds.remove(msg.sdk);
        createOrder();
        break;
    }
  }

  /**
   * @param msg                  服务器数据
   * @param seconds 倒计时秒数
   */
  private void waitForOrder(final OrderCreateRspMsg msg, final int seconds) {
    final long startWaitMillis = System.currentTimeMillis();
    // Once the time budget is spent, the wait is reported as timeout 1013.
    if (seconds <= 0) {
      notifyResult(msg.orderId, -1, 1013, "wait order timeout!", -1);
      return;
    }
    Call<ServerResponse<OrderWaitRspMsg>> call =
        ApiClient.swapServices().waitOrder(getServerTimeSeconds(), msg.orderId, 5);
    Callback<ServerResponse<OrderWaitRspMsg>> callback = new Callback<ServerResponse<OrderWaitRspMsg>>() {
      @Override
      public void onResponse(Call<ServerResponse<OrderWaitRspMsg>> call,
                             Response<ServerResponse<OrderWaitRspMsg>> response) {
        // Only HTTP 200 with result 0 is read. Statuses 2, 4 and 10 succeed, 3 fails, 1 and 254
        // keep polling, and 255 is reported as a user cancel.
        if (response.code() == 200 && response.body().result == 0) {
          OrderWaitRspMsg data = response.body().data;
          if (data == null) {
            notifyResult(msg.orderId, -1, 1013, "service check result timeout", -1);
          } else {
            switch (data.status) {
              case 2:
              case 4:
              case 10:
                //对sdk回调成功
                notifyResult(msg.orderId, 0, 0, "success", -1);
                break;
              case 3:
                notifyResult(msg.orderId, -1, 1013, "failed", -1);
                break;
              case 1:
              case 254:
                //先假设未支付 需要继续等待
                retryWaitOrder(msg, seconds, startWaitMillis);
                break;
              case 255:
                //主动取消
                notifyResult(msg.orderId, -2, -1, "user canceled", -1);
                break;
            }
          }
        } else {
          // Any other HTTP code or result is treated as not yet known, and polling continues.
          retryWaitOrder(msg, seconds, startWaitMillis);
        }
      }

      @Override
      public void onFailure(Call<ServerResponse<OrderWaitRspMsg>> call, Throwable t) {
        Logger.debug("waitOrder exception %s", t.getMessage());
        //网络或超时 重新查询
        retryWaitOrder(msg, seconds, startWaitMillis);
      }
    };
    call.enqueue(callback);
    Logger.debug("begin wait order %s", msg.orderId);
  }

  /**
   * Subtracts the elapsed time, rounded up to whole seconds and including the 300 ms pause, so
   * each round costs at least one second. With 3 left and 1200 ms elapsed, (1200 + 999) / 1000 =
   * 2, leaving 1.
   */
  private void retryWaitOrder(OrderCreateRspMsg msg, int remainSeconds, long startWaitMills) {
    SystemClock.sleep(300);
    int next = remainSeconds - (int) ((System.currentTimeMillis() - startWaitMills + 999) / 1000);
    Logger.debug("Check startPaying order, after %d second finish!", next);
    waitForOrder(msg, next);
  }

  /**
   * Reports a result: clears inProgress and drops the spinner, then calls onPayResult with payway
   * moved ahead of message.
   */
  public void notifyResult(String orderId, int result, int code, String message, int payway) {
    inProgress = false;
    dismissProgress(true);
    payCallback.onPayResult(orderId, result, code, payway, message);
  }

  /**
   * Lets the caller drop the spinner without reporting a result.
   */
  void hideProgress() {
    dismissProgress(true);
  }
}
