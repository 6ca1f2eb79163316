/*
 * Runs one payment from start to finish: it syncs to the server clock, fetches the available pay
 * ways, lets the user pick one, creates an order, hands the order to the matching SDK processor
 * and, when needed, polls the server until the order settles. Each stage starts the next from a
 * Retrofit or SDK callback, and every failure, cancel or success ends in notifyResult, which
 * reports to the PayNotifier. The stages share orderId, the sdkTypes list, payAmount, tryCount and
 * the progress dialog, and SDK failures loop back to createOrder. startPay2 is the entry point,
 * and a custom selector must be set before the pay ways arrive.
 */
package com.lorrelix.pay.sdk.publish.inner;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;

import com.abc.def.ghi.ISelectPayWay;
import com.abc.def.ghi.Res;
import com.abc.def.ghi.Rm;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.api.PayApi;
import com.lorrelix.pay.sdk.publish.api.TimeListener;
import com.lorrelix.pay.sdk.publish.api.model.ListBean;
import com.lorrelix.pay.sdk.publish.api.model.OrderCreateRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.OrderWaitRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.PayWayInfoRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.util.AppUtils;
import com.lorrelix.pay.sdk.publish.inner.sdkprocessor.ISdkProcessor;
import com.lorrelix.pay.sdk.publish.inner.sdkprocessor.SdkPayListener;
import com.lorrelix.pay.sdk.publish.inner.sdkprocessor.SdkProcessorManager;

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

public class PayFlowController {
    /**
     * Holds the candidate SDK types sent with requests. It starts as the manager's list, is
     * replaced by the chosen pay way's SDK list, and is read again on each retry.
     */
    private final List<Integer> sdkTypes;
    private final WeakReference<Activity> activityRef;
    private ISelectPayWay payWaySelector;
    private ISelectPayWay.PayWay selectedPayWay;
    private String orderId;
    private int amount;
    private int payAmount;
    private final String appId;
    private final String subject;
    private final String extraInfo;
    private final boolean sandbox;
    private final PaySdkFacade.PayNotifier resultCallback;
    private Handler mainHandler;
    private int tryCount = 0; // 内部尝试支付次数
    private long lastPayStartMillis; // 最后一次支付的时间（毫秒）
    /**
     * Set when an order is created and cleared by notifyResult; it is read through isPaying.
     */
    private boolean paying;
    /**
     * Server Unix time in seconds from the time request, paired with localTimeBaseMillis to derive
     * later request timestamps.
     */
    private int serverTimeBase;
    private long localTimeBaseMillis;
    private ProgressDialog progressDialog;
    private String payChannel;

    private Res res;

    /**
     * Reports a payment in progress only within 3000 ms of the last createOrder call; an order
     * started 3500 ms ago reads as not paying even if no result has arrived.
     */
    boolean isPaying() {
        if (System.currentTimeMillis() - lastPayStartMillis > 3000) {
            // 超过3秒自动重置支付状态
            paying = false;
        }
        return paying;
    }

    void setPayWaySelector(ISelectPayWay payWaySelector) {
        this.payWaySelector = payWaySelector;
    }

    /**
     * Replaces any current dialog with a new non-cancelable spinner. Failures such as a collected
     * activity are only logged, so the flow continues without a dialog.
     */
    private void showProgress(String text) {
        try {
            Activity activity = activityRef.get();
            String showText = resolveString(text);
            if (progressDialog != null) {
                dismissProgress(false);
            }
            progressDialog = new ProgressDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(showText);
            progressDialog.show();
        } catch (Exception e) {
            Logger.debug("dialog error: %s", e.getMessage());
        }
    }

    /**
     * Treats text as a resource name: if Res maps it to a positive id, the activity's string for
     * that id is shown, otherwise the text itself.
     */
    private String resolveString(String text) {
        if (res == null) {
            res = Res.getInstance(activityRef.get());
        }
        int resId = res.getString(text);
        if (resId > 0) {
            return activityRef.get().getString(resId);
        }
        return text;
    }

    /**
     * With false the dialog is hidden but the reference is kept; only true, via hideProgress,
     * drops it.
     */
    private void dismissProgress(boolean removeFinally) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (removeFinally) {
            progressDialog = null;
        }
    }

    PayFlowController(
            Activity activity,
            String appId,
            int amount,
            String subject,
            String extraInfo,
            boolean sandbox,
            PaySdkFacade.PayNotifier notifier,
            String payChannel) {
        // Held weakly so a pending network callback does not keep a finished activity alive;
        // request paths check get() for null before sending.
        this.activityRef = new WeakReference<>(activity);
        res = Res.getInstance(activity);
        this.appId = appId;
        this.amount = amount;
        this.subject = subject;
        this.extraInfo = extraInfo;
        this.resultCallback = notifier;
        this.sandbox = sandbox;
        SdkProcessorManager manager = SdkProcessorManager.getInstance();
        // This list is later cleared and refilled in place, so it must be mutable.
        this.sdkTypes = manager.getBothSdks();
        // Bound to the constructing thread's looper; SDK results that arrive off the main looper
        // are posted here.
        this.mainHandler = new Handler();
        this.payChannel = payChannel;
    }

    // 当前的服务器时间，根据请求时的基准时间与本地系统时间差算出
    private int currentServerTime() {
        // With a base of 1000 s and 2500 ms elapsed locally, the result is 1000 + 2 = 1002,
        // because the division truncates.
        long delta = System.currentTimeMillis() - localTimeBaseMillis;
        return serverTimeBase + (int) (delta / 1000);
    }

    // 第二代支付流程开始，该函数从请求支付渠道信息开始
    void startPay2() {
        // The spinner stays up through the time and pay-way requests until showPayWaySelect hides
        // it or notifyResult removes it.
        showProgress(Rm.string.get_pay_info);

        // request the server time first
        PayApi.switchService().requestUnixTimeWithRetry(true, new TimeListener() {
            @Override
            public void onTimeResult(boolean success, int time) {
                if (!success) {
                    Logger.error("request pay2 server fail. get time fail");
                    notifyResult(orderId, -1, 1001, "get time fail!", -1);
                    return;
                }
                serverTimeBase = time; // 记录服务器时间基准，用于请求签名中的时间
                localTimeBaseMillis = System.currentTimeMillis(); // 记录本地对应于服务器的时间值

                // 向服务器请求支付渠道
                if (activityRef.get() != null) {
                    PayApi
                            .switchService()
                            .getPayWayInfo((Context) activityRef.get(), currentServerTime(), sdkTypes, amount)
                            .enqueue(createPayWayCallback(activityRef.get()));
                } else {
                    // orderId is still null here because no order exists yet.
                    notifyResult(orderId, -1, 9999, "activity destroy!", -1);
                }
            }
        });
    }

    private Callback<ServerResponse<ListBean<PayWayInfoRspMsg>>> createPayWayCallback(final Activity act) {
        return new Callback<ServerResponse<ListBean<PayWayInfoRspMsg>>>() {
            @Override
            public void onFailure(Call<ServerResponse<ListBean<PayWayInfoRspMsg>>> call, Throwable t) {
                Logger.error("request pay2 server fail. exeception message: %s", t.getMessage());
                notifyResult(orderId, -1, 1003, "get startPaying info error: " + t.getMessage(), -1);
            }

            @Override
            public void onResponse(Call<ServerResponse<ListBean<PayWayInfoRspMsg>>> call, Response<ServerResponse<ListBean<PayWayInfoRspMsg>>> response) {
                // Only HTTP 200 with body result 0 reaches the chooser. A non-zero result or null
                // body reports 1018, another HTTP status reports 1004, and a network failure
                // reports 1003.
                if (response.code() == 200) {
                    ServerResponse<ListBean<PayWayInfoRspMsg>> rspMsg = response.body();
                    if (rspMsg != null && rspMsg.result == 0) {
                        // success
                        // show the chooser
                        try {
                            showPayWaySelect(rspMsg, act);
                        } catch (Exception e) {
                            notifyResult(orderId, -1,
                                    1018, "show dialog failed:" + e.getMessage(), -1);
                        }
                    } else {
                        Logger.error("request pay2 server fail. result %d message %s",
                                rspMsg == null ? "" : rspMsg.result,
                                rspMsg == null ? "" : rspMsg.message);
                        notifyResult(orderId, -1,
                                1018,
                                "get startPaying info failed: " + (rspMsg == null ? "" : rspMsg.message), -1);

                    }
                } else {
                    // failed
                    Logger.error("request pay2 server fail. http %d", response.code());
                    notifyResult(orderId, -1, 1004, "get startPaying info error: " + response.message(), -1);
                }
            }
        };
    }

    private void showPayWaySelect(
            final ServerResponse<ListBean<PayWayInfoRspMsg>> rspMsg,
            Activity activity) {
        // A selector supplied through setPayWaySelector takes precedence; otherwise the built-in
        // dialog is created on first use and reused.
        if (payWaySelector == null) {
            payWaySelector = new PayChoiceDialog(activity);
        }

        final List<ISelectPayWay.PayWay> showWays = new ArrayList<>();
        final SparseArray<PayWayInfoRspMsg> msgByType = new SparseArray<>();
        Map<ISelectPayWay.PayWay, String> discountMap = new HashMap<>();
        // Ways whose type PayWay.get does not recognise, or whose app is not installed, are
        // dropped. msgByType keeps each shown way's server entry so the selection callback can
        // find its SDK list and discount.
        for (PayWayInfoRspMsg item : rspMsg.data.mList) {
            ISelectPayWay.PayWay way = ISelectPayWay.PayWay.get(item.mType);
            if (way == null) {
                continue;
            }
            if (AppUtils.isPayWayInstalled(activity, way)) {
                showWays.add(way);
                msgByType.put(item.mType, item);
                String discount = null;
                try {
                    // mDiscount is read as a percentage and shown divided by 10, so 85 formats as
                    // 8.5. A bad format string leaves discount null, and that way gets no label.
                    discount = String.format(Locale.CHINA, item.mDiscountMsg, item.mDiscount / 10.0f);
                } catch (Exception e) {
                    Logger.debug("discount msg has error!");
                }
                // Only a discount strictly between 0 and 100 earns a label, which matches the
                // range used when the amount is reduced.
                if (discount != null && item.mDiscount > 0 && item.mDiscount < 100) {
                    discountMap.put(way, discount);
                }
            }
        }

        if (showWays.size() <= 0) {
            notifyResult(orderId, -1,
                    1018,
                    "get startPaying info failed: " + rspMsg.message, -1);
            return;
        }

        // The dialog is hidden, not removed, before the chooser appears; createOrder later
        // replaces it.
        dismissProgress(false);

        try {
            payWaySelector.showSelectUi(activity, amount, subject, showWays, discountMap, new ISelectPayWay.OnSelectResult() {
                @Override
                public void startPay(ISelectPayWay.PayWay selectWay) {
                    // A null selection means the chooser was closed, and it is reported as -2.
                    if (selectWay == null) {
                        notifyResult(orderId, -2, 1007, "Close dialog!", -1);
                        return;
                    }
                     // set the selected pay way sdk support list
                    sdkTypes.clear();
                    // The chosen way's SDKs replace the whole candidate list, so later orders and
                    // retries consider only them.
                    PayWayInfoRspMsg payWayInfo = msgByType.get(selectWay.getType());
                    sdkTypes.addAll(payWayInfo.mSdks);
                    Logger.debug("the selected startPaying way %s and this way contains %s sdk",
                            selectWay.name(), Arrays.toString(sdkTypes.toArray()));


                    selectedPayWay = selectWay;
                    int discount = payWayInfo.mDiscount;
                    payAmount = amount;
                    if (discount > 0 && discount < 100) {
                        // This uses integer arithmetic: amount 999 with discount 85 gives 84915 /
                        // 100 = 849. A discount outside 1..99 leaves the full amount.
                        payAmount = (amount * discount) / 100;
                    }
                    // continue startPaying
                    if (payAmount > 0) {
                        createOrder(payAmount);
                    } else {
                        notifyResult(orderId, -1, 9999, "invalid pay amount!", -1);
                    }
                }
            });
        } catch (Exception e) {
            notifyResult(orderId, -1,
                    9999,
                    e.getMessage(), -1);
        }

    }

    private void createOrder(int thePayAmount) {
        // 没有可用的支付渠道
        if (sdkTypes == null || sdkTypes.size() < 1) {
            notifyResult(orderId, -1, 1006, "not find an available startPaying channel!", -1);
            return;
        }

        // The limit is checked before the increment. With tryCount starting at 0, four orders can
        // be created (tryCount 1 to 4), and the fifth call fails with 1017; retries from
        // onPayResult count too.
        if (tryCount > 3) {
            notifyResult(orderId, -1, 1017, "try payment times up to limit!", -1);
            return;
        }

        orderId = null; // Reset order id
        ++tryCount;
        Logger.debug("pay trying count = " + tryCount);

        // 不可重复支付
        paying = true;
        // Starts the 3-second window that isPaying honours.
        lastPayStartMillis = System.currentTimeMillis();

        showProgress(Rm.string.create_order);

        if (activityRef.get() != null) {
            // Both the original amount and the discounted pay amount are sent; selectedPayWay must
            // already be set by the chooser callback.
            PayApi.switchService()
                    .createOrder(currentServerTime(), amount, thePayAmount, appId, subject, extraInfo, sdkTypes, sandbox, selectedPayWay.getType(), payChannel)
                    .enqueue(createOrderCallback(activityRef.get()));
        } else {
            notifyResult(orderId, -1, 9999, "your activity has destroy", -1);
        }

    }

    private Callback<ServerResponse<OrderCreateRspMsg>> createOrderCallback(final Activity act) {
        return new Callback<ServerResponse<OrderCreateRspMsg>>() {
            @Override
            public void onFailure(Call<ServerResponse<OrderCreateRspMsg>> call, Throwable t) {
                Logger.error("request pay2 server fail. exeception message: %s", t.getMessage());
                notifyResult(orderId, -1, 1003, "create order error: " + t.getMessage(), -1);
            }

            @Override
            public void onResponse(Call<ServerResponse<OrderCreateRspMsg>> call, Response<ServerResponse<OrderCreateRspMsg>> response) {
                if (response.code() == 200) {
                    ServerResponse<OrderCreateRspMsg> rspMsg = response.body();
                    if (rspMsg != null && rspMsg.result == 0) {
                        // Stored before the SDK call so every later notifyResult that reads the
                        // field carries this order's id.
                        orderId = rspMsg.data.orderId;
                        payWithSdk(act, rspMsg.data);
                    } else {
                        Logger.error("request pay2 server fail. result %d message %s",
                                rspMsg == null ? "" : rspMsg.result,
                                rspMsg == null ? "" : rspMsg.message);
                        notifyResult(orderId, -1, 1012, "create order: " + (rspMsg == null ? "" : rspMsg.message), -1);
                    }
                } else {
                    // failed
                    Logger.error("request pay2 server fail. http %d", response.code());
                    notifyResult(orderId, -1, 1004, "create order error: " + response.message(), -1);
                }
            }
        };
    }

    private void payWithSdk(Activity activity, final OrderCreateRspMsg msg) {
        Logger.debug("request pay2 success. sdk %d", msg.sdk);
        // The server's reply, not the local candidate list, decides which processor handles the
        // payment.
        ISdkProcessor sdkProcessor = SdkProcessorManager.getInstance().getProcessor(msg.sdk);

        // 返回新订单信息后执行实际支付
        if (sdkProcessor == null || !sdkProcessor.isInitialized()) {
            notifyResult(orderId, -1, 1007, "no match sdk", -1);
            return;
        }

        // 唤起第三方支付前关闭进度条
        dismissProgress(false);
        // The chosen way is passed on only when the chooser set one.
        if (selectedPayWay != null) {
            sdkProcessor.setPayWay(selectedPayWay);
        }
        try {
            sdkProcessor.pay(activity, msg, new SdkPayListener() {
                @Override
                public void onResult(final int code, final int subCode, final int talls, final String message) {
                    // Results may arrive on an SDK thread. They are moved to mainHandler's looper
                    // because onPayResult touches dialogs and may start another order.
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        onPayResult(code, subCode, talls, message, msg);
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onPayResult(code, subCode, talls, message, msg);
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            // A processor that throws ends the flow with 9999 and a message that lists the sdk,
            // way and amount.
            notifyResult(orderId, -1,
                    9999,
                    "Error Detail:\n" +
                            "\tPay Channel:" + msg.sdk + "\n" +
                            "\tPay Way:" + (selectedPayWay == null ? "null" : selectedPayWay) + "\n" +
                            "\tMessage:" + e.getMessage() + "\n" +
                            "\tPay Amount:" + msg.amount
                    , -1);
        }
    }

    private void onPayResult(int code, int subCode, int talls, String message, OrderCreateRspMsg msg) {
        switch (code) {
            // Code 0 is success. It is reported directly when the server says no check is needed;
            // otherwise it is confirmed by polling for up to 3 seconds under a check-order
            // spinner.
            case 0:
                if (msg.noCheckOrder) {
                    notifyResult(msg.orderId, 0, 0, "success", -1);
                } else {
                    waitOrderResult(msg, 3, System.currentTimeMillis());
                    showProgress(Rm.string.check_order);
                }
                break;
            // Code -2 is passed through with the processor's subCode, message and talls value.
            case -2:
                notifyResult(orderId, code, subCode, message, talls);
                break;
            // Any other code starts a fresh order with the same discounted amount after
            // sdkTypes.remove(msg.sdk); createOrder's tryCount and empty-list checks end this
            // loop.
            default:
                // 继续尝试其他渠道的支付
                sdkTypes.remove(msg.sdk);
                createOrder(payAmount);
                break;
        }
    }

    private void waitOrderResult(final OrderCreateRspMsg msg, final int timeoutSeconds, final long waitBeginMillis) {
        // The deadline is measured from waitBeginMillis, fixed on the first call, so retries do
        // not extend it. With timeoutSeconds 3, any poll starting at or after 3000 ms reports
        // 1013.
        if (System.currentTimeMillis() - waitBeginMillis >= timeoutSeconds * 1000L) {
            notifyResult(msg.orderId, -1, 1013, "wait order timeout!", -1);
            return;
        }

        Call<ServerResponse<OrderWaitRspMsg>> call = PayApi.switchService()
                .waitForOrder(currentServerTime(), msg.orderId, 5);
        call.enqueue(new Callback<ServerResponse<OrderWaitRspMsg>>() {
            @Override
            public void onResponse(Call<ServerResponse<OrderWaitRspMsg>> call, Response<ServerResponse<OrderWaitRspMsg>> response) {
                // 这里是弱同步，会不断的重试
                if (response.code() == 200 && response.body().result == 0) {
                    // A null data object is the server's own timeout and ends the wait instead of
                    // retrying.
                    OrderWaitRspMsg order = response.body().data;
                    if (order == null) {
                        // timeout
                        notifyResult(msg.orderId, -1, 1013, "service check result timeout", -1);
                        return;
                    }
                    // Status 1 falls through to 254, so both keep polling.
                    switch (order.status) {
                        case 1:  //待支付
                            // 继续等待
                        case 254: //超时未支付
                            retryWaitOrder(msg, timeoutSeconds, waitBeginMillis);
                            break;
                        case 3:  //失败
                            notifyResult(msg.orderId, -1, 1013, "failed", -1);
                            break;
                        case 255: //订单失效
                            // Status 255 is reported as a cancel (-2), the same code a closed
                            // chooser gets.
                            notifyResult(msg.orderId, -2, -1, "user canceled", -1);
                            break;
                        case 2:   //付款成功
                        case 4: //到账
                        case 10: //异步补单
                            notifyResult(msg.orderId, 0, 0, "success", -1);
                            break;
                    }
                } else {
                    // 继续等待
                    retryWaitOrder(msg, timeoutSeconds, waitBeginMillis);
                }
            }

            @Override
            public void onFailure(Call<ServerResponse<OrderWaitRspMsg>> call, Throwable t) {
                Logger.debug("waitOrder exception %s", t.getMessage());
                // 其他异常也要继续等待
                retryWaitOrder(msg, timeoutSeconds, waitBeginMillis);
            }
        });
        // Logged right after enqueue; the response is handled later in the callback.
        Logger.debug("begin wait order %s", msg.orderId);
    }

    private void retryWaitOrder(final OrderCreateRspMsg msg, final int timeoutSeconds, final long waitBeginMillis) {
        // Pauses the calling thread 300 ms before the next poll. The log shows whole seconds left,
        // so 1200 ms elapsed of 3 s prints 2.
        SystemClock.sleep(300);
        long elipsed = System.currentTimeMillis() - waitBeginMillis;
        int timeoutLeft = timeoutSeconds - (int) (elipsed / 1000);
        Logger.debug("Check startPaying order, after %d second finish!", timeoutLeft);
        waitOrderResult(msg, timeoutSeconds, waitBeginMillis);
    }

    /**
     * Single exit of the flow: it clears paying and removes the dialog before the notifier runs.
     * tallsChannel is passed before message in the notifier's argument order.
     */
    public void notifyResult(String orderId, int code, int subCode, String message, int tallsChannel) {
        paying = false;
        hideProgress();
        resultCallback.onPayNotify(orderId, code, subCode, tallsChannel, message);
    }

    /**
     * Dismisses and drops the dialog, so the next showProgress starts with no dialog.
     */
    void hideProgress() {
        dismissProgress(true);
    }
}
