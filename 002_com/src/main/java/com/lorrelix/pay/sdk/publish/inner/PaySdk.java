/*
 * Static entry point of the pay SDK, with state shared across the app in static fields. init and
 * initApplication run one-time setup: the stored language, the crash reporter, the page registry,
 * the sdk processor manager and the activity lifecycle hooks. setAppCredentials then stores the
 * app id and secret, fetches the server time and the app config, builds the sdk processors and
 * marks the SDK ready. The legacy pay overload goes through initAndPay, which can run that
 * initialization and replay the payment, and it allows one PayFlowController at a time. The other
 * pay overload hands a sub-app order to PaymentProcessor. Init failures and payment errors collect
 * in one TraceLogger, which is flushed when a payment reaches a final result.
 */
package com.lorrelix.pay.sdk.publish.inner;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.abc.def.ghi.ISelectPayWay;
import com.abc.def.ghi.InitListener;
import com.abc.def.ghi.PayResultListener;
import com.abc.def.ghi.Res;
import com.abc.def.ghi.Rm;
import com.abc.def.ghi.Utils;
import com.lorrelix.pay.sdk.library.modle.UserReq;
import com.lorrelix.pay.sdk.library.ui.BaseActivity;
import com.lorrelix.pay.sdk.library.ui.FragmentContainerActivity;
import com.lorrelix.pay.sdk.library.ui.UiManager;
import com.lorrelix.pay.sdk.library.utils.DeviceInfoUtil;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.library.utils.SharedPreferencesUtil;
import com.lorrelix.pay.sdk.publish.api.CrashReporter;
import com.lorrelix.pay.sdk.publish.api.PayApi;
import com.lorrelix.pay.sdk.publish.api.SdkApiClient;
import com.lorrelix.pay.sdk.publish.api.TimeListener;
import com.lorrelix.pay.sdk.publish.api.model.AppConfigRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.AppSdkConfig;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.inner.bean.TraceJson;
import com.lorrelix.pay.sdk.publish.inner.sdkprocessor.ISdkProcessor;
import com.lorrelix.pay.sdk.publish.inner.sdkprocessor.SdkProcessorManager;
import com.lorrelix.pay.sdk.publish.ui.AccountListFragment;
import com.lorrelix.pay.sdk.publish.ui.AccountLoginFragment;
import com.lorrelix.pay.sdk.publish.account.AccountRegisterFragment;
import com.lorrelix.pay.sdk.publish.account.BindPhoneFragment;
import com.lorrelix.pay.sdk.publish.ui.EnterFragment;
import com.lorrelix.pay.sdk.publish.ui.FindBackPwdFragment;
import com.lorrelix.pay.sdk.publish.ui.ModifyPwdFragment;
import com.lorrelix.pay.sdk.publish.ui.PersonalCenterFragment;
import com.lorrelix.pay.sdk.publish.account.PhoneLoginFragment;
import com.lorrelix.pay.sdk.publish.account.PhoneRegisterFragment2;
import com.lorrelix.pay.sdk.publish.account.QuickLoginFragment;
import com.lorrelix.pay.sdk.publish.ui.WebViewFragment;
import com.lorrelix.pay.sdk.publish.util.ActivityLifecycleAdapter;
import com.lorrelix.pay.sdk.publish.widget.FloatWindow;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaySdk {

    private static String languageKey = "language";
    /**
     * Preference key for the chosen language code; loadLanguage reads it and setLanguage writes
     * it.
     */
    private static String langKey = "lang";
    /**
     * Language code held in memory, 1 until loadLanguage reads the stored value; setLanguage
     * compares against it so an unchanged code is not written again.
     */
    private static int currentLang = 1;
    /**
     * Created on the first showFloatWindow and reused afterwards; hideFloatWindow dismisses it but
     * keeps the instance.
     */
    private static FloatWindow floatWindow;
    public static String channel = "";
    /**
     * Assigned in initApplication; the lifecycle forwarders check it for null, so pause, resume
     * and destroy calls made before setup do nothing.
     */
    private static SdkProcessorManager processorManager;

    /**
     * Set by initApplication; it blocks repeated setup, and initAndPay refuses to pay while it is
     * false.
     */
    private static boolean appInited = false;
    /**
     * Becomes true only in applyAppConfig after the app config has loaded; from then on
     * setAppCredentials skips the network initialization.
     */
    private static boolean sdkReady = false;

    /**
     * Flow started by the legacy pay overload; a new payment is refused while this one reports
     * isPaying.
     */
    private static PayFlowController currentPayment;
    /**
     * Handed to every PayFlowController created after setPayWaySelector, so changing it does not
     * affect a flow already running.
     */
    private static ISelectPayWay paywaySelector;

    public static void setActivityResultListener(ActivityResultListener listener) {
        PaySdkFacade.setActivityResultListener(listener);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        PaySdkFacade.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A null application is only logged. Otherwise the stored language loads first, the one-time
     * application setup follows, and lang is saved only when it differs from the loaded value;
     * with stored 1 and lang 2, the value 2 is written.
     */
    public static void init(Application application, int lang) {
        if (application == null) {
            Logger.debug("application 为 null");
            return;
        }
        // Loading before the comparison below makes lang compare against the persisted choice and
        // not the default 1.
        PaySdk.loadLanguage(application);
        PaySdk.initApplication(application);
        if (lang != currentLang) {
            PaySdk.setLanguage(application, lang);
        }
        initApi();
    }

    private static void initApi() {
        CrashReporter.getInstance().install();
    }

    /**
     * The result of getInstance is discarded; the call comes before the static getData, which is
     * given 1 as its fallback value.
     */
    private static void loadLanguage(Context context) {
        if (context != null) {
            SharedPreferencesUtil.getInstance(context);
            currentLang = (Integer) SharedPreferencesUtil.getData(langKey, 1);
        }
    }

    /**
     * Public copies of the credentials; setAppCredentials writes these and the PaySdkFacade fields
     * in the same statements.
     */
    public static String appId = null;
    public static String apiSecret = null;

    // app id 由 PaySdkFacade 持有
    public static String getAppId() {
        return PaySdkFacade.appId;
    }

    // 当前进入的应用; 未进入子应用时即本应用
    public static String getCurrentAppId() {
        return PaySdkFacade.appId;
    }

    /**
     * setAppCredentials starts the asynchronous config load first. Then the language is loaded and
     * applied, so lang is written only if it differs from the stored code. syncServerTime then
     * sends an open stat once a server timestamp arrives.
     */
    public static void initSdk(Activity activity, String appId, String appSecret,
            int lang, InitListener listener) {
        PaySdk.setAppCredentials(activity, appId, appSecret, listener);
        PaySdk.loadLanguage(activity);
        PaySdk.setLanguage(activity, lang);
        syncServerTime(activity);
    }

    /**
     * Does nothing for a null context or an unchanged code; otherwise it updates memory, persists
     * under langKey and, for a BaseActivity, passes the code to that activity.
     */
    public static void setLanguage(Context context, int lang) {
        if (context != null && lang != currentLang) {
            currentLang = lang;
            SharedPreferencesUtil.getInstance(context);
            SharedPreferencesUtil.putData(langKey, lang);
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).setLang(lang);
            }
        }
    }

    /**
     * The static page tag must be set before the launch and must match a name registered in
     * registerPages; the container is started with request code 100.
     */
    public static void openSdkEntry(Activity activity) {
        Intent intent = new Intent(activity, FragmentContainerActivity.class);
        UiManager.CURRENT_TAG = "sdk_entry";
        activity.startActivityForResult(intent, 100);
    }
    /**
     * Same as openSdkEntry, but with the quick_login_sdk tag and request code 170.
     */
    public static void openQuickLogin(Activity activity) {
        Intent intent = new Intent(activity, FragmentContainerActivity.class);
        UiManager.CURRENT_TAG = "quick_login_sdk";
        activity.startActivityForResult(intent, 170);
    }

    public static void showFloatWindow(Activity activity) {
        if (floatWindow == null) {
            floatWindow = new FloatWindow();
        }
        floatWindow.show(activity);
    }

    public static void hideFloatWindow(Context context) {
        if (floatWindow != null) {
            floatWindow.dismiss("sdk hide window");
        }
    }

    /**
     * Repeated calls return after a log because appInited is checked first. The first call stores
     * the application context, installs the crash reporter, registers the pages and initializes
     * the processor manager, then hooks the activity lifecycle.
     */
    public static void initApplication(Application application) {
        if (appInited) {
            Logger.debug("repeat global user_init");
            return;
        }
        appContext = application.getApplicationContext();
        initApi();
        registerPages();
        processorManager = SdkProcessorManager.getInstance();
        processorManager.init(application);

        appInited = true;
        if (Build.VERSION.SDK_INT < 14) {
            throw new RuntimeException(
                    "request minSdkVersion greater than 14 (ICE_CREAM_SANDWICH)");
        }
        // Every resume, pause and destroy of the app's activities is forwarded with the flag true;
        // with true, onDestroy leaves the payment progress alone.
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityResumed(Activity activity) {
                PaySdk.onResume(activity, true);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                PaySdk.onPause(activity, true);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                PaySdk.onDestroy(activity, true);
            }
        });
    }

    /**
     * Maps each page tag to a new fragment instance; the tags set in openSdkEntry and
     * openQuickLogin are among them.
     */
    private static void registerPages() {
        UiManager.register("sdk_entry", new EnterFragment());
        UiManager.register("quick_login_sdk", new QuickLoginFragment());
        UiManager.register("account_list_login", new AccountListFragment());
        UiManager.register("account_login", new AccountLoginFragment());
        UiManager.register("account_register", new AccountRegisterFragment());
        UiManager.register("phone_login", new PhoneLoginFragment());
        UiManager.register("phone_register", new PhoneRegisterFragment2());
        UiManager.register("find_back_pwd", new FindBackPwdFragment());
        UiManager.register("binding_phone", new BindPhoneFragment());
        UiManager.register("personal_center", new PersonalCenterFragment());
        UiManager.register("web_view", new WebViewFragment());
        UiManager.register("modify_pwd", new ModifyPwdFragment());
    }

    /**
     * @param context specific App Activity
     * @param userReq user_init object
     * @param listener callback to user_init response.
     */
    public static void requestUserInit(Activity context, UserReq userReq,
            final InitListener listener) {
        // A null activity or request throws. The device id is filled into the request, and the
        // role stat is stamped with the account's current timestamp.
        if (context == null || userReq == null) {
            throw new IllegalArgumentException("activity or userReq is null");
        }

        userReq.uuid = DeviceInfoUtil.getDeviceId(context);
        int time = AccountManager.getInstance().currentTimestamp();
        Call<ServerResponse> call =
                SdkApiClient.switchService().addRoleStat(time, userReq);
        call.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                // A non-200 response reports false with that HTTP code and message; for example,
                // 500 yields onInitResult(false, 500, message).
                if (response.code() != 200) {
                    Logger.error("request  server fail. http %d", response.code());
                    listener.onInitResult(false, response.code(), response.message());
                    return;
                }
                ServerResponse serverResponse = response.body();
                Logger.debug("Norvik", "addRole svrRsp.result = " + serverResponse.result);
                // Success needs both HTTP 200 and a body result of 0; any other result reports
                // false, still with code 200.
                if (0 == serverResponse.result) {
                    listener.onInitResult(true, response.code(), response.message());
                } else {
                    listener.onInitResult(false, response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                // A network failure reports code -1 with the exception's message.
                listener.onInitResult(false, -1, t.getMessage());
            }
        });
    }

    /**
     * Sends the active stat stamped with the account timestamp; a non-200 response and the body
     * result are only logged, and a network failure is ignored.
     */
    public static void submitUserInfo(UserReq userReq) {
        int time = AccountManager.getInstance().currentTimestamp();
        SdkApiClient.switchService().addActiveStat(time, userReq).enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse (Call<ServerResponse> call, Response<ServerResponse> response){
                if (response.code() != 200) {
                    Logger.error("request  server fail. http %d", response.code());
                    return;
                }
                ServerResponse serverResponse = response.body();
                Logger.debug("Norvik", "addRole svrRsp.result = " + serverResponse.result);
            }

            @Override
            public void onFailure (Call < ServerResponse > call, Throwable t){

            }
        });
    }

    public static int serverTime;
    public static long serverTimeMillis;

    /**
     * initApplication sets it to the application context, and setAppCredentials replaces it with
     * the activity whenever one is passed.
     */
    public static Context appContext;
    /**
     * Requests the server time with retry; a failure is logged and nothing else happens. On
     * success it records the time and then reports an open stat for this app and device.
     */
    private static void syncServerTime(final Activity activity) {
        PayApi.switchService().requestUnixTimeWithRetry(true, new TimeListener() {

            @Override
            public void onTimeResult(boolean isok, int serverRequestTime) {
                if (!isok) {
                    Logger.error("request pay2 server fail. get time fail");
                    return;
                }
                // Saves the server seconds together with the local millisecond clock at the moment
                // of receipt, both in PaySdkFacade.
                PaySdkFacade.serverTime = serverRequestTime;
                PaySdkFacade.timeSyncMillis = System.currentTimeMillis();
                UserReq userReq = new UserReq(activity);
                userReq.appid = PaySdkFacade.appId;
                userReq.uuid = DeviceInfoUtil.getDeviceId(activity);
                // The open stat uses the freshly received server time as its timestamp, not the
                // account timestamp used by the other stats.
                Call<ServerResponse> call = SdkApiClient.switchService().addOpenStat(serverRequestTime,
                        userReq);
                call.enqueue(new Callback<ServerResponse>() {
                    @Override
                    public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                        if (response.code() != 200) {
                            Logger.error("request  server fail. http %d", response.code());
                            return;
                        }
                        ServerResponse serverResponse = response.body();
                        Logger.debug("addRole svrRsp.result = " + serverResponse.result);
                    }

                    @Override
                    public void onFailure(Call<ServerResponse> call, Throwable t) {

                    }
                });
            }
        });
    }

    /**
     * Crash stat with the account timestamp; as with the active stat, the outcome is only logged
     * and a network failure is ignored.
     */
    public static void submitUserLog(UserReq userReq) {
        int time = AccountManager.getInstance().currentTimestamp();
        Call<ServerResponse> call = SdkApiClient.switchService().addCrashStat(time, userReq);
        call.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                if (response.code() != 200) {
                    Logger.error("request  server fail. http %d", response.code());
                    return;
                }
                ServerResponse serverResponse = response.body();
                Logger.debug("Norvik", "addRole svrRsp.result = " + serverResponse.result);
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {

            }
        });
    }

    /**
     * An empty id or secret throws AssertionError. Each call stores the credentials and passes
     * them to PayApi, even when the SDK is already ready. The wrapped listener gets 1001 when the
     * time request fails, 1004 for a non-200 config response, 1002 for a nonzero result and 1003
     * for a network failure; applyAppConfig reports success with 0.
     */
    public static void setAppCredentials(final Activity activity, String appId, String apiSecret,
            final InitListener listener) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(apiSecret)) {
            throw new AssertionError("appId and apiSecret can't be null or the length less 1.");
        }
        PaySdkFacade.appId = PaySdk.appId = appId;
        PaySdkFacade.apiSecret = PaySdk.apiSecret = apiSecret;
        if (activity != null) {
            // A null activity keeps the previous appContext.
            appContext = activity;
        }
        PayApi.init(appId, apiSecret, activity);

        // After a successful config load, later calls only refresh the credentials, and their
        // listener is never called.
        if (sdkReady) {
            return;
        }

        // A missing listener is only logged; initialization still runs and its result is only
        // logged and traced.
        if (listener == null) {
            Logger.error("you should not ignore user_init callback listener.");
        }

        // Created on the first initialization attempt; the payment notifier checks it for null
        // before adding a trace.
        if (traceLogger == null) {
            traceLogger = new TraceLogger();
        }
        // Forwards the result to the caller's listener, then logs it; a failure also records a
        // trace tagged Pay Init with its error code.
        final InitListener initCallback = new InitListener() {
            @Override
            public void onInitResult(boolean isOk, int errorCode, String message) {
                if (listener != null) {
                    listener.onInitResult(isOk, errorCode, message);
                }
                if (isOk) {
                    Logger.debug("Init sdk success");
                } else {
                    traceLogger.addTrace(new TraceJson("Pay Init", message, -1, errorCode, -1, null));
                    Logger.error("Init sdk fail: %d, %s", errorCode, message);
                }
            }
        };

        // The config request is stamped with the server time obtained here.
        PayApi.switchService().requestUnixTimeWithRetry(true, new TimeListener() {
            @Override
            public void onTimeResult(boolean isok, int serverRequestTime) {
                if (!isok) {
                    initCallback.onInitResult(false, 1001, "get time fail!");
                    return;
                }

                Call<ServerResponse<AppConfigRspMsg>> call = PayApi
                        .switchService().getAppConfig(serverRequestTime);
                call.enqueue(new Callback<ServerResponse<AppConfigRspMsg>>() {
                    @Override
                    public void onResponse(Call<ServerResponse<AppConfigRspMsg>> call,
                            retrofit2.Response<ServerResponse<AppConfigRspMsg>> response) {

                        if (response.code() != 200) {
                            Logger.error("get app config fail: http %d", response.code());
                            initCallback.onInitResult(false, 1004, "load config fail!");
                            return;
                        }
                        ServerResponse serverResponse = response.body();
                        // The error passed on carries the server's own result and message; for
                        // example, result 3 gives code 1002 with text naming result 3.
                        if (serverResponse.result != 0) {
                            String msg = String.format(Locale.CHINA,
                                    "get app config fail: result %d message %s", serverResponse.result,
                                    serverResponse.message);
                            Logger.error(msg);
                            initCallback.onInitResult(false, 1002, msg);
                            return;
                        }
                        AppConfigRspMsg msg = ((ServerResponse<AppConfigRspMsg>) serverResponse).data;
                        applyAppConfig(activity, msg, initCallback);
                    }

                    @Override
                    public void onFailure(Call<ServerResponse<AppConfigRspMsg>> call,
                            Throwable t) {
                        initCallback.onInitResult(false, 1003, "load config fail!");
                    }
                });
            }
        });
    }

    /**
     * Previously set-up sdks are cleared, then one processor is initialized for each entry in
     * msg.sdkConfigs.
     */
    private static void applyAppConfig(Activity activity, AppConfigRspMsg msg, InitListener listener) {
        SdkProcessorManager processorManager = SdkProcessorManager.getInstance();
        processorManager.clearSdks();
        for (AppSdkConfig sdkConfig : msg.sdkConfigs) {
            processorManager.initSdk(activity, sdkConfig);
        }

        // sdkReady is set before the listener runs, so a payment replayed from initAndPay's
        // callback passes the readiness check on its second call.
        sdkReady = true;
        listener.onInitResult(true, 0, "pay user_init succeed!");
    }

    /**
     * True while the init started by initAndPay is in flight; another payment in that window
     * returns false without any callback.
     */
    private static boolean payInitPending = false;

    // Initializes the sdk first if needed and starts the payment again once that succeeds.
    private static boolean initAndPay(final Activity activity, final String orderNumber,
            final Integer amount,
            final String productName,
            final String productDesc,
            final PayResultListener listener,
            final boolean isCardPay, final String gameInfo) {
        // Returns true, letting pay continue at once, only when both setup steps have finished.
        if (sdkReady && appInited) {
            return true;
        }

        // Without initApplication no retry is attempted; the listener gets result -1 with code
        // 1000.
        if (!appInited) {
            if (listener != null) {
                listener.onPayResult(null, -1, 1000,
                        "Please initialized sdk in the application and the activity before use.");
            }
            return false;
        }

        if (payInitPending) {
            return false;
        }

        // Set before the asynchronous init starts, so a second pay arriving meanwhile stops at the
        // check above.
        payInitPending = true;

        // Reruns the network init with the credentials stored earlier. On success pay is called
        // again with the same arguments; on failure the listener gets code 1000. The pending flag
        // is cleared in both cases, so a later payment can try again.
        PaySdk.setAppCredentials(activity, PaySdkFacade.appId, PaySdkFacade.apiSecret, new InitListener() {
            @Override
            public void onInitResult(boolean success, int errorCode, String message) {
                payInitPending = false;
                if (!success && listener != null) {
                    listener.onPayResult(null,-1, 1000,
                            "Please initialized sdk in the application and the activity before use.");
                } else if (success) {
                    pay(activity, orderNumber, amount, productName, productDesc, listener,
                            isCardPay, gameInfo);
                }
            }
        });

        // false makes pay return now; the actual payment, if any, starts from the callback above.
        return false;
    }

    /**
     * Read when a PayFlowController is created, so it affects payments started after this call.
     */
    public static void setPayWaySelector(ISelectPayWay selector) {
        paywaySelector = selector;
    }
    // 正在发起的 v3 支付 (PaymentProcessor), 结束后复位
    public static boolean paying = false;

    /**
     * 发起支付 (v3: 子应用订单, 由 PaymentProcessor 完成)
     */
    public static void pay(Activity activity, String subAppId, String appOrder, int amount, String goodsName,
                           String userData, final PayResultListener listener, boolean forceCash, String uuid,
                           int ts, String sign) {
        // paying stays true until the PaymentProcessor callback fires.
        paying = true;
        // The payWay value from PayCallback is dropped; the listener receives the order id,
        // result, code and message.
        new PaymentProcessor(activity, subAppId, appOrder, amount, goodsName, userData, ts, sign, forceCash,
                new PayCallback() {
                    @Override
                    public void onPayResult(String orderId, int result, int code, int payWay, String message) {
                        paying = false;
                        if (listener != null) {
                            listener.onPayResult(orderId, result, code, message);
                        }
                    }
                }, uuid).requestPayInfo();
    }

    /**
     * 发起支付
     *
     * @param orderNumber your order number
     * @param productName your product name
     * @param productDesc your product description
     * @param gameInfo your game info
     */
    public static void pay(final Activity activity, final String orderNumber,
            final Integer amount,
             final String productName, final String productDesc,
            final PayResultListener listener, final boolean isCardPay, final String gameInfo) {

        // When this returns false the call ends here; if the init it started succeeds, pay runs
        // again.
        if (!initAndPay(activity, orderNumber, amount, productName, productDesc, listener,
                isCardPay, gameInfo)) {
            return;
        }

        // A null listener is only logged; the payment still proceeds and its results are only
        // logged and traced.
        if (listener == null) {
            Logger.error("you should not ignore callback interface when paying.");
        }
        // Wraps the caller's listener so that every result passes through trace handling before it
        // is delivered.
        PayNotifier notifier = new PayNotifier(){

            @Override
            public void onPayNotify(String orderId, int resultCode, int errorCode, int errorSubCode, String message) {
                Logger.debug("notifyPay: result %d message %s", resultCode, message);

                // Result -1 is traced as before when no order id exists yet and as after once one
                // does; for example, an empty orderId gives the tag before.
                if (resultCode == -1 && traceLogger != null) {
                    String errorCause = TextUtils.isEmpty(orderId) ? "before" : "after";
                    traceLogger.addTrace(new TraceJson(errorCause, message, resultCode, errorCode, errorSubCode, orderId));
                }
                // Results -2, 0 and -1 end a payment; they flush every collected trace with
                // timestamp 0, which makes TraceLogger fetch the server time first.
                if (resultCode == -2
                        || resultCode == 0
                        || resultCode == -1) {
                    traceLogger.flushTraces(activity, 0);
                }
                if (listener != null) {
                    listener.onPayResult(orderId, resultCode, errorCode, message);
                }
            }
        };
        // Only one flow at a time: while the previous one is paying, the request fails through the
        // notifier with -1 and code 1005, which also traces and flushes.
        if (currentPayment != null && currentPayment.isPaying()) {
            notifier.onPayNotify(null, -1, 1005, -1, "Please wait for the last payment to complete.");
            return;
        }
        // The new flow replaces the reference, so isPaying and hideProgress then refer to it.
        currentPayment = new PayFlowController(activity, orderNumber, amount, productName, productDesc, isCardPay,
                notifier, gameInfo);
        currentPayment.setPayWaySelector(paywaySelector);
        currentPayment.startPay2();
    }

    private static String resolveString(String stringId, Context activity) {

        int resId = Res.getInstance(activity).getString(stringId);
        if (resId > 0) {
            return activity.getString(resId);
        } else {
            return stringId;
        }
    }

    private static void showRetryToast(Activity activity) {
        String message = resolveString(Rm.string.request_retry, activity);
        if (!TextUtils.isEmpty(message)) {
            try {
                Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                ImageView view = new ImageView(activity);
                int size = Utils.dp2px(activity, 24);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                view.setImageResource(Res.getInstance(activity).getDrawable(Rm.drawable.close_btn));
                LinearLayout linearLayout = (LinearLayout) toast.getView();
                params.gravity = Gravity.CENTER;
                view.setLayoutParams(params);
                linearLayout.addView(view, 0);
                toast.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by init failures and payment results; its entries build up until a payment reaches a
     * final result.
     */
    private static TraceLogger traceLogger;

    /**
     * Forwarded to the sdk processors once initApplication has created the manager; the lifecycle
     * hooks pass true.
     */
    public static void onPause(Context activity, boolean activityPaused) {

        if (processorManager != null) {
            processorManager.onPause(activity, activityPaused);
        }
    }

    public static void onResume(Context activity, boolean activityResumed) {

        if (processorManager != null) {
            processorManager.onResume(activity, activityResumed);
        }
    }

    /**
     * The processors are notified first; the current payment's progress is hidden only when
     * activityDestroy is false, which the lifecycle hook never passes.
     */
    public static void onDestroy(Context activity, boolean activityDestroy) {

        if (processorManager != null) {
            processorManager.onDestroy(activity, activityDestroy);
        }
        if (currentPayment != null && !activityDestroy) {
            currentPayment.hideProgress();
        }
    }

    // Google 登录(game center) 的 SDK 不在本包中, 默认关闭
    public static boolean gameCenterEnabled = false;

    // 接收 SDK 事件(如 "google_sign_result") 的支付处理器
    public interface SdkListener {
        void onSdkEvent(String event, Object... args);
    }

    /**
     * Sends the event to each processor of a supported sdk type that implements SdkListener; other
     * processors are skipped.
     */
    public static void invokeSdkListeners(String event, Object... args) {
        SdkProcessorManager manager = SdkProcessorManager.getInstance();
        for (Integer sdkType : manager.getSupportSdk()) {
            ISdkProcessor processor = manager.getProcessor(sdkType);
            if (processor instanceof SdkListener) {
                ((SdkListener) processor).onSdkEvent(event, args);
            }
        }
    }

    public static void setChannel(String channel) {
        PaySdk.channel = channel;
    }

    /**
     * Extends PaySdkFacade.PayNotifier with a callback that carries an error sub-code; the legacy
     * pay flow hands it to PayFlowController.
     */
    interface PayNotifier extends PaySdkFacade.PayNotifier {

        void onPayNotify(String orderId, int resultCode, int errorCode, int errorSubCode, String message);
    }
}
