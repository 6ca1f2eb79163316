/*
 * Static entry point for an account and payment SDK. initCore stores the app credentials and
 * always starts X5 setup; only on its first run does it register page tags with UiManager, load
 * add-on lifecycle listeners and hook every activity's resume, pause and destroy. startInit then
 * fetches server time and the app config and configures the processor SDKs from it. pay goes
 * through ensureInitThenPay, which runs startInit when init has not succeeded and replays the pay
 * call once it does. A PayFlowController then drives the payment and reports through a PayNotifier
 * that records failures in the shared TraceBuffer. All state is static: the init flags, the
 * current payTask and the language, which is stored per appId.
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

import com.abc.def.ghi.BadamUserListener;
import com.abc.def.ghi.ISelectPayWay;
import com.abc.def.ghi.InitListener;
import com.abc.def.ghi.PayResultListener;
import com.abc.def.ghi.Res;
import com.abc.def.ghi.Rm;
import com.abc.def.ghi.Utils;
import com.tencent.smtt.sdk.QbSdk;
import com.lorrelix.pay.sdk.library.common.InnerConsts;
import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.library.modle.UserBean;
import com.lorrelix.pay.sdk.library.modle.UserReq;
import com.lorrelix.pay.sdk.library.ui.BaseActivity;
import com.lorrelix.pay.sdk.library.ui.FragmentContainerActivity;
import com.lorrelix.pay.sdk.library.ui.UiManager;
import com.lorrelix.pay.sdk.library.utils.DeviceInfoUtil;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.library.utils.SharedPreferencesUtil;
import com.lorrelix.pay.sdk.publish.account.PersonalCenterFragment;
import com.lorrelix.pay.sdk.publish.account.PhoneLoginFragment;
import com.lorrelix.pay.sdk.publish.account.PhoneRegisterFragment2;
import com.lorrelix.pay.sdk.publish.account.QuickLoginFragment;
import com.lorrelix.pay.sdk.publish.account.EnterFragment;
import com.lorrelix.pay.sdk.publish.account.WebViewFragment;
import com.lorrelix.pay.sdk.publish.account.AccountListFragment;
import com.lorrelix.pay.sdk.publish.account.AccountLoginFragment;
import com.lorrelix.pay.sdk.publish.account.AccountRegisterFragment;
import com.lorrelix.pay.sdk.publish.account.PhoneRegisterFragment;
import com.lorrelix.pay.sdk.publish.account.FindBackPwdFragment;
import com.lorrelix.pay.sdk.publish.account.BindPhoneFragment;
import com.lorrelix.pay.sdk.publish.account.ModifyPwdFragment;
import com.lorrelix.pay.sdk.publish.api.CrashReporter;
import com.lorrelix.pay.sdk.publish.api.PayApi;
import com.lorrelix.pay.sdk.publish.api.TimeListener;
import com.lorrelix.pay.sdk.publish.api.UserApi;
import com.lorrelix.pay.sdk.publish.api.model.AppConfigRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.AppSdkConfig;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.util.ActivityLifecycleAdapter;
import com.lorrelix.pay.sdk.publish.util.CommonUtils;
import com.lorrelix.pay.sdk.publish.inner.bean.TraceJson;
import com.lorrelix.pay.sdk.publish.inner.sdkprocessor.SdkProcessorManager;
import com.lorrelix.pay.sdk.publish.widget.FloatingWindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaySdkFacade {
    /**
     * Receives results forwarded by onActivityResult; the setter ignores null, so once set it can
     * be replaced but not cleared.
     */
    private static ActivityResultListener activityResultListener;

    private static SdkProcessorManager processorManager;

    /**
     * Most recent payment flow; pay refuses to start another while it reports isPaying(), and
     * onDestroy may hide its progress.
     */
    private static PayFlowController payTask;
    /**
     * Created on the first startInit and shared by init failures and payment failures until
     * flushTraces uploads and clears them.
     */
    private static TraceBuffer traceBuffer;
    public static Class entryClass;

    /**
     * Created on the first showLoading and reused after that; hideLoading does nothing until then.
     */
    private static FloatingWindowManager loadingWindow;

    /**
     * Null until initCore runs loadListeners; onPause, onResume, onDestroy and initWithLanguage
     * loop over it, so initCore must run before them.
     */
    private static List<SdkLifecycleListener> lifecycleListeners;
    /**
     * Runs at most once, because a non-null list means it is already loaded. Each name gets this
     * package as a prefix and is built by reflection with no arguments. Results that are null or
     * do not implement SdkLifecycleListener are skipped without notice, so the list may end up
     * empty.
     */
    private static void loadListeners(){
        if(lifecycleListeners!=null){
            return;
        }
        lifecycleListeners =new ArrayList<>();
        String[] listeners={"AdSdkListener"};
        for(String listenerClass:listeners){
            Object o=CommonUtils.createInstance("com.lorrelix.pay.sdk.publish.inner."+listenerClass, new Object[0]);
            if(o==null || !(o instanceof SdkLifecycleListener))
                continue;
            SdkLifecycleListener listener=(SdkLifecycleListener)o;
            lifecycleListeners.add(listener);
        }
    }

    public static void setActivityResultListener(ActivityResultListener activityResultListener) {
        if (activityResultListener != null) {
            PaySdkFacade.activityResultListener = activityResultListener;
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityResultListener != null) {
            activityResultListener.onActivityResult(requestCode, resultCode, data);
        }
    }


    // 语言设置按 appId 存储的键前缀
    private static String langKey = "lang";
    /**
     * In-memory copy of the stored language (default 1); setLanguage compares against it to skip
     * writes that change nothing.
     */
    private static int language = 1;

    /**
     * loadLanguage runs first, so lang is compared with the stored value and setLanguage only
     * persists a real change. A null application only logs and does nothing else.
     */
    public static void initSdk(Application application, String appId, String apiKey, int lang){
        if(application!=null){
            loadLanguage(application);
            initCore(application,appId,apiKey);
            if (lang != language) {
                setLanguage(application, lang);
            }
            initApiClient();
        }else {
            Logger.debug("application 为 null");
        }
    }


    private static void initApiClient() {
        CrashReporter.getInstance().install();
    }





    /**
     * The preference key is "lang_" plus appId, so appId "A1" reads "lang_A1", and 1 is used when
     * nothing is stored. getInstance(context) is called first because getData is a static accessor
     * on that store.
     */
    private static void loadLanguage(Context context) {
        if (context != null) {
            SharedPreferencesUtil.getInstance(context);
            language = (int) SharedPreferencesUtil.getData(langKey + "_" + PaySdkFacade.appId, 1);
        }
    }

    /**
     * startInit begins the asynchronous config load. The language is then loaded and applied,
     * every add-on gets onInit with this activity, and syncServerTime reports an open event.
     * initCore must have run, or startInit throws on the empty credentials.
     */
    public static void initWithLanguage(final Activity activity,  int lang,final InitListener listener) {
        startInit(activity, listener);
        loadLanguage(activity);

        setLanguage(activity, lang);

        for(SdkLifecycleListener listener1:lifecycleListeners){
            if(listener1!=null)
                listener1.onInit(activity);
        }
        syncServerTime(activity);
    }



    /**
     * Does nothing on a null context or an unchanged value. Otherwise it updates the in-memory
     * value, InnerConsts, the per-appId preference and, when the context is a BaseActivity, that
     * activity's language.
     */
    public static void setLanguage(Context context, int lang) {
        if (context == null) {
            return;
        }
        if (lang != language) {
            language = lang;
            InnerConsts.setLang(language);
            SharedPreferencesUtil.getInstance(context);
            SharedPreferencesUtil.putData(langKey + "_" + PaySdkFacade.appId, language);
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).setLang(language);
            }
        }
    }


    /**
     * Each open method sets the static UiManager.CURRENT_TAG before starting
     * FragmentContainerActivity, and the tag must be one registered in registerUiPages. Request
     * codes are 100 entry, 170 quick login, 190 bind phone, 160 account login, 110 app phone
     * register and 120 phone login.
     */
    public static void openSdkEntry(Activity activity) {
        Intent intent = new Intent(activity, FragmentContainerActivity.class);
        UiManager.CURRENT_TAG = "sdk_entry";
        activity.startActivityForResult(intent, 100);

    }


    public static void openQuickLogin(Activity activity) {
        Intent intent = new Intent(activity, FragmentContainerActivity.class);
        UiManager.CURRENT_TAG = "quick_login_sdk";
        activity.startActivityForResult(intent, 170);

    }

    public static void openBindingPhone(Activity activity){
        Intent intent = new Intent(activity, FragmentContainerActivity.class);
        UiManager.CURRENT_TAG = "binding_phone";
        activity.startActivityForResult(intent, 190);
    }

    public static void openAccountLogin(Activity activity) {
        User user = AccountManager.getInstance().getUser();
        Intent intent = new Intent(activity, FragmentContainerActivity.class);
        // With a stored user of InnerConsts.APP_ID it opens the saved-account list, and otherwise
        // the plain login form. A stored user must have a non-null appid, because equals is called
        // on it.
        if (user != null && user.appid.equals(InnerConsts.APP_ID)) {
            UiManager.CURRENT_TAG = "account_list_login";
        } else {
            UiManager.CURRENT_TAG = "account_login";
        }
        activity.startActivityForResult(intent, 160);
    }

    public static void openAppPhoneRegister(Activity activity,boolean isSoftKeyboard) {
        Intent intent = new Intent(activity, FragmentContainerActivity.class);
        // The keyboard flag travels as the "isSoftKeyboard" extra for the register page to read.
        intent.putExtra("isSoftKeyboard",isSoftKeyboard);
        UiManager.CURRENT_TAG = "app_phone_register";
        activity.startActivityForResult(intent, 110);
    }

    public static void openPhoneLogin(Activity activity) {
        Intent intent = new Intent(activity, FragmentContainerActivity.class);
        UiManager.CURRENT_TAG = "phone_login";
        activity.startActivityForResult(intent, 120);
    }


    /**
     * Always returns a new UserBean. openid and token are filled only when the stored user belongs
     * to appId and has a non-empty mobile, so a user without a bound phone yields a bean with
     * default fields.
     */
    public static UserBean currentUserBean() {
        UserBean userBean = new UserBean();
        User user = AccountManager.getInstance().getUser();
        if (user != null) {
            if (user.appid.equals(PaySdkFacade.appId)) {
                if (!TextUtils.isEmpty(user.mobile)) {
                    userBean.openid = user.openid;
                    userBean.token = user.token;
                }
            }
        }
        return userBean;
    }

    /**
     * The listener passed here ignores every result; per the note below, passing one makes the
     * icon's dialogs save their login as the current user.
     */
    public static void showLoading(Activity activity) {
        if (loadingWindow == null)
            loadingWindow = new FloatingWindowManager();
        loadingWindow.show(activity, new BadamUserListener() { // with a listener the icon's dialogs save their login as the current user
            @Override
            public void onUserResult(UserBean user, int code, String msg) {
            }
        });
    }

    public static void hideLoading(Context activity) {
        if (loadingWindow != null)
            loadingWindow.dismiss("sdk hide window");
    }

    /**
     * Credentials are copied into both PaySdkFacade and PaySdk, and X5 setup runs on every call.
     * Page registration, processor setup and lifecycle hooks sit behind sdkInited, so they happen
     * only on the first call. Both X5 callbacks are empty, and an exception from X5 setup is only
     * logged.
     */
    public static void initCore(Application application, String appId, String apiSecret) {
        PaySdkFacade.appId = PaySdk.appId = appId;
        PaySdkFacade.apiSecret = PaySdk.apiSecret = apiSecret;
        SharedPreferencesUtil.getInstance(application);
        try {
            QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

                @Override

                public void onViewInitFinished(boolean arg0) {

                }

                @Override
                public void onCoreInitFinished() {
                }
            };
            //x5内核初始化接口
            QbSdk.initX5Environment(application, cb);
        } catch (Exception e) {
            Logger.error(e);
        }

        // On a repeat call, the new credentials have already been stored above; only the one-time
        // setup is skipped.
        if (sdkInited) {
            Logger.debug("repeat global user_init");
            return;
        }

        loadListeners();

        initApiClient();

        registerUiPages();

        processorManager = SdkProcessorManager.getInstance();
        processorManager.init(application);

        // sdkInited is set before the API check, so on a device below API 14 the flag stays true
        // after the exception.
        sdkInited = true;


        // registerActivityLifecycleCallbacks exists only from API 14, so the check has to come
        // before that call.
        if (Build.VERSION.SDK_INT < 14) {
            throw new RuntimeException("request minSdkVersion greater than " +
                    Build.VERSION_CODES.ICE_CREAM_SANDWICH + " (ICE_CREAM_SANDWICH)");
        }

        // Forwards every activity in the app, not only SDK pages. fullScreen and isFinishing are
        // always true here, so onDestroy on this path never calls payTask.hideProgress.
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityResumed(Activity activity) {
                PaySdkFacade.onResume(activity, true);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                PaySdkFacade.onPause(activity, true);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                PaySdkFacade.onDestroy(activity, true);
            }
        });
    }


    /**
     * Maps each tag to a full class name built from EnterFragment's package, so every fragment
     * listed must live in that same package. "phone_register" maps to PhoneRegisterFragment2,
     * while "app_phone_register" maps to PhoneRegisterFragment.
     */
    private static void registerUiPages() {
        String pkg = EnterFragment.class.getPackage().getName();
        UiManager.register("sdk_entry", joinName(pkg, EnterFragment.class.getSimpleName()));

        UiManager.register("quick_login_sdk", joinName(pkg, QuickLoginFragment.class.getSimpleName()));

        UiManager.register("account_list_login", joinName(pkg, AccountListFragment.class.getSimpleName()));
        UiManager.register("account_login", joinName(pkg, AccountLoginFragment.class.getSimpleName()));
        UiManager.register("account_register", joinName(pkg, AccountRegisterFragment.class.getSimpleName()));

        UiManager.register("phone_login", joinName(pkg, PhoneLoginFragment.class.getSimpleName()));
        UiManager.register("phone_register", joinName(pkg, PhoneRegisterFragment2.class.getSimpleName()));
        UiManager.register("app_phone_register", joinName(pkg, PhoneRegisterFragment.class.getSimpleName()));

        UiManager.register("find_back_pwd", joinName(pkg, FindBackPwdFragment.class.getSimpleName()));

        UiManager.register("binding_phone", joinName(pkg, BindPhoneFragment.class.getSimpleName()));

        UiManager.register("personal_center", joinName(pkg, PersonalCenterFragment.class.getSimpleName()));

        UiManager.register("web_view", joinName(pkg, WebViewFragment.class.getSimpleName()));

        UiManager.register("modify_pwd", joinName(pkg, ModifyPwdFragment.class.getSimpleName()));
    }

    /**
     * For example, "a.b" and "C" give "a.b.C".
     */
    private static String joinName(String packageName, String className) {
        return packageName + "." + className;
    }

    //对于第三方游戏的游戏角色提交数据,初始化
    public static void submitUserInfo(Activity activity,UserReq userReq,final InitListener listener) {
        // listener must not be null either, since the callbacks call it without a check. The
        // request gets the device id and AccountManager's current timestamp before it is sent.
        if (activity == null || userReq == null) {
            throw new IllegalArgumentException("activity or userReq is null");
        }

        userReq.uuid = DeviceInfoUtil.getDeviceId(activity);
        int time = AccountManager.getInstance().currentTimestamp();
        Call<ServerResponse> call = UserApi.switchService().addRole(time,userReq);
        call.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                if (response.code() != 200) {
                    Logger.error("request  server fail. http %d", response.code());
                    listener.onInitResult(false, response.code(), response.message());
                    return;
                }
                ServerResponse svrRsp = response.body();
                Logger.debug("Jorvin", "addRole svrRsp.result = " + svrRsp.result);
                // Success needs HTTP 200 and result 0. When the server returns any other result
                // the code passed on is still 200, so callers can only tell the outcomes apart by
                // the boolean. A transport failure reports -1 with the exception message.
                if (svrRsp.result == 0) {
                    listener.onInitResult(true, response.code(), response.message());
                } else {
                    listener.onInitResult(false, response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                listener.onInitResult(false, -1, t.getMessage());
            }
        });
    }

    /**
     * Fire-and-forget addActive report; the result is only logged, and failures are ignored.
     */
    public static void reportRole(UserReq userReq){
        int time = AccountManager.getInstance().currentTimestamp();
        Call<ServerResponse> call = UserApi.switchService().addActive(time,userReq);
        call.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                if (response.code() != 200) {
                    Logger.error("request  server fail. http %d", response.code());
                    return;
                }
                ServerResponse svrRsp = response.body();
                Logger.debug("Jorvin", "addRole svrRsp.result = " + svrRsp.result);
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {

            }
        });
    }

    /**
     * The last server time from syncServerTime, paired with timeSyncMillis, the local clock
     * reading taken when it arrived. Only syncServerTime writes either field.
     */
    public static int serverTime = 0;
    public static long timeSyncMillis = 0;
    /**
     * Fetches server time with retry, stores it, and then sends an addOpen report with appId and
     * the device id at that time. A failure at either step is only logged or ignored.
     */
    private static void syncServerTime(final Activity activity) {
        PayApi.switchService().requestUnixTimeWithRetry(true, new TimeListener() {
            @Override
            public void onTimeResult(boolean time_success, int time) {
                final Activity _act = activity;
                if (time_success == false) {
                    Logger.error("request pay2 server fail. get time fail");
                    return;
                }
                serverTime = time;
                timeSyncMillis = System.currentTimeMillis();

                UserReq userReq = new UserReq(_act);
                userReq.appid = appId;
                userReq.uuid = DeviceInfoUtil.getDeviceId(_act);

                Call<ServerResponse> call = UserApi.switchService().addOpen(time,userReq);
                call.enqueue(new Callback<ServerResponse>() {
                    @Override
                    public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                        if (response.code() != 200) {
                            Logger.error("request  server fail. http %d", response.code());
                            return;
                        }
                        ServerResponse svrRsp = response.body();
                        Logger.debug("addRole svrRsp.result = " + svrRsp.result);
                    }

                    @Override
                    public void onFailure(Call<ServerResponse> call, Throwable t) {

                    }
                });
            }
        });
    }

    /**
     * Sends userReq through addCrash. When the result is 0 it stores true in preferences under the
     * MD5 of userReq.msg; every other outcome is only logged or ignored.
     */
    public static void reportRoleLogin(final UserReq userReq){
        int time = AccountManager.getInstance().currentTimestamp();
        Call<ServerResponse> call = UserApi.switchService().addCrash(time,userReq);
        call.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                if (response.code() != 200) {
                    Logger.error("request  server fail. http %d", response.code());
                    return;
                }
                ServerResponse svrRsp = response.body();
                Logger.debug("Jorvin", "addRole svrRsp.result = " + svrRsp.result);
                if (svrRsp.result == 0) {
                    SharedPreferencesUtil.putData(CommonUtils.md5(userReq.msg), true);
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Set only by initCore; startInit requires both to be non-empty.
     */
    public static String appId;
    public static String apiSecret;
    /**
     * Set by setChannel; pay takes its own channel argument and does not read this field.
     */
    protected static String channel = "";

    /**
     * The chain runs server time, then app config, then applyAppConfig. The wrapped callback
     * forwards every outcome to listener, and on failure it also queues a trace and clears
     * initSucceeded. The failure codes are 1001 for no time, 1004 for HTTP other than 200, 1002
     * for a non-zero config result and 1003 for a transport failure.
     */
    public static void startInit(final Activity activity, final InitListener listener) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(apiSecret)) {
            // An explicit throw rather than an assert statement, so it fires even when JVM
            // assertions are off.
            throw new AssertionError("appId and apiSecret can't be null or the length less 1.");
        }
        PayApi.init(appId, apiSecret, activity);
        if (listener == null) {
            Logger.error("you should not ignore user_init callback listener.");
        }

        if (traceBuffer == null) {
            traceBuffer = new TraceBuffer();
        }

        final InitListener callback = new InitListener() {
            @Override
            public void onInitResult(boolean success, int code, String message) {
                Logger.debug("success:" + success + ",code:" + code + ",message:" + message);
                if (listener != null) {
                    listener.onInitResult(success, code, message);
                }

                if (success) {
                    Logger.debug("Init sdk success");
                } else {
                    traceBuffer.addTrace(new TraceJson("Pay Init", message, -1, code, -1, null));
                    Logger.error("Init sdk fail: %d, %s", code, message);
                    initSucceeded = false;
                }
            }
        };

        PayApi.switchService().requestUnixTimeWithRetry(true, new TimeListener() {
            @Override
            public void onTimeResult(boolean time_success, int time) {
                final Activity _act = activity;
                if (time_success == false) {
                    callback.onInitResult(false, 1001, "get time fail!");
                    return;
                }
                Call<ServerResponse<AppConfigRspMsg>> getConfig = PayApi.switchService().getAppConfig(time);
                getConfig.enqueue(new Callback<ServerResponse<AppConfigRspMsg>>() {
                    @Override
                    public void onResponse(Call<ServerResponse<AppConfigRspMsg>> call, Response<ServerResponse<AppConfigRspMsg>> response) {
                        if (response.code() != 200) {
                            Logger.error("get app config fail: http %d", response.code());
                            callback.onInitResult(false, 1004, "load config fail!");
                            return;
                        }
                        ServerResponse<AppConfigRspMsg> svrRsp = response.body();
                        if (svrRsp.result != 0) {
                            // For example, result 3 with message "x" gives "get app config fail:
                            // result 3 message x".
                            String msg = String.format(Locale.CHINA, "get app config fail: result %d message %s", svrRsp.result, svrRsp.message);
                            Logger.error(msg);
                            callback.onInitResult(false, 1002, msg);
                            return;
                        }
                        applyAppConfig(_act, svrRsp.data, callback);
                    }

                    @Override
                    public void onFailure(Call<ServerResponse<AppConfigRspMsg>> call, Throwable t) {
                        callback.onInitResult(false, 1003, "load config fail!");
                    }
                });
            }
        });
    }

    /**
     * Clears the processor SDKs from any earlier config, then sets one up for each entry, in
     * server order. An empty list still counts as success. initSucceeded is set before the
     * listener runs so that a pay call replayed from that callback passes the check in
     * ensureInitThenPay.
     */
    private static void applyAppConfig(Activity act, AppConfigRspMsg appConfig, InitListener listener) {
        SdkProcessorManager sdkMgr = SdkProcessorManager.getInstance();
        sdkMgr.clearSdks();
        for(AppSdkConfig sdkConfig : appConfig.sdkConfigs) {
            sdkMgr.initSdk(act, sdkConfig);
        }
        initSucceeded = true;
        listener.onInitResult(true, 0, "pay init succeed!");
    }


    // 已初始化时返回 true；否则启动初始化，成功后重新发起支付
    private static boolean ensureInitThenPay(final Activity activity, final String orderNo, final Integer price,
                                             final String goodsName, final String goodsDesc,
                                             final PayResultListener renderer, final boolean debug, final String channel) {
        // There are three cases. If both flags are set it returns true and the payment goes ahead.
        // If an init is already running it reports 1005 and returns false. Otherwise it starts
        // init, returns false, and either replays the same pay call on success or reports 1000 on
        // failure.
        if (initSucceeded && sdkInited) {
            return true;
        }
        if (initInProgress) {
            if (renderer != null) {
                renderer.onPayResult(null, -1, 1005, "Please wait for the last payment to complete.");
            }
            return false;
        }
        // Set before startInit so that a second pay call during the load gets 1005 instead of
        // starting a second init; the callback clears it on either outcome.
        initInProgress = true;
        startInit(activity, new InitListener() {
            @Override
            public void onInitResult(boolean success, int code, String message) {
                initInProgress = false;
                if (!success && renderer != null) {
                    renderer.onPayResult(null,
                            -1,
                            1000, // SDK 未初始化
                            "Please initialized sdk in the application and the activity before use.");
                } else if (success) {
                    pay(activity, orderNo, price, goodsName, goodsDesc, renderer, debug,channel);
                }

            }
        });
        return false;
    }


    public static void pay(Activity activity, String orderNo, Integer fee, String productName, String productDesc,
                           PayResultListener renderer, boolean debug, String channel) {

        if (!ensureInitThenPay(activity, orderNo, fee, productName, productDesc, renderer, debug, channel))
            return;

        if (renderer == null) {
            Logger.error("you should not ignore callback interface when paying.");
        }

        final Activity _act = activity;
        final PayResultListener _render = renderer;

        // Wraps the caller's listener. Failures are traced, and third_code goes only into traces,
        // never to PayResultListener.
        PayNotifier payNotifier = new PayNotifier() {
            @Override
            public void onPayNotify(String trade_num, int result, int error_code, int third_code, String message) {
                Logger.debug("notifyPay: result %d message %s", result, message);

                if (result == -1) {
                    if (traceBuffer != null) {
                        // An empty trade number means the failure came before an order number
                        // existed: "" gives stage "before", while "T1" gives "after".
                        String stage = TextUtils.isEmpty(trade_num) ? "before" : "after";
                        traceBuffer.addTrace(new TraceJson(stage, message, result, error_code, third_code, trade_num));
                    }
                }

                // For results -2, 0 and -1, queued traces are flushed with time 0, so TraceBuffer
                // fetches server time first. Other result values go straight to the listener.
                if (result == -2
                        || result == 0
                        || result == -1) {
                    traceBuffer.flushTraces(_act, 0);
                }

                if (_render != null) {
                    _render.onPayResult(trade_num, result, error_code, message);
                }
            }
        };

        // A concurrent request is rejected through the notifier itself, so it is also traced as a
        // "before" failure and triggers a flush.
        if (payTask != null && payTask.isPaying()) {
            payNotifier.onPayNotify(null, -1, 1005, -1,
                    "Please wait for the last payment to complete.");
            return;
        }

        payTask = new PayFlowController(activity, orderNo, fee, productName, productDesc, debug, payNotifier, channel);
        // The selector is null unless setSelectPayWay was called.
        payTask.setPayWaySelector(selectPayWay);
        payTask.startPay2();
    }

    /**
     * Looks up a string resource id by name through Res. When the id is not positive it returns
     * the key itself, so the result is empty only for an empty key.
     */
    private static String getLocalizedString(String key, Context context) {

        int idString = Res.getInstance(context).getString(key);

        if (idString > 0) {
            return context.getString(idString);
        } else {
            return key;
        }
    }

    /**
     * Shows a long toast at the bottom centre with a 24dp close icon placed before its content. If
     * the toast's view is not a LinearLayout or is null, the exception is caught and printed, and
     * nothing is shown.
     */
    private static void showRetryToast(Activity activity) {
        String toastHint = getLocalizedString(Rm.string.request_retry, activity);
        if (TextUtils.isEmpty(toastHint)) {
            return;
        }
        try {
            Toast toast = Toast.makeText(activity, toastHint, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            ImageView close = new ImageView(activity);
            int size = Utils.dp2px(activity, 24);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(size, size);

            close.setImageResource(Res.getInstance(activity).getDrawable(Rm.drawable.close_btn));

            LinearLayout layout = (LinearLayout) toast.getView();
            param.gravity = Gravity.CENTER;
            close.setLayoutParams(param);
            layout.addView(close, 0);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static ISelectPayWay selectPayWay;

    public static void setSelectPayWay(ISelectPayWay selectPayWay) {
        PaySdkFacade.selectPayWay = selectPayWay;
    }


    /**
     * Set once by initCore and never cleared.
     */
    private static boolean sdkInited = false;
    /**
     * Set by applyAppConfig and cleared by any failed startInit; pay needs both this flag and
     * sdkInited.
     */
    private static boolean initSucceeded = false;
    /**
     * Guards only the init that ensureInitThenPay starts; direct startInit calls do not touch it.
     */
    private static boolean initInProgress = false;

    /**
     * Handed to PayFlowController to report each payment outcome back to pay.
     */
    interface PayNotifier {
        void onPayNotify(String trade_num, int result, int error_code, int third_code, String message);
    }

    public static void setChannel(String channel) {
        PaySdkFacade.channel = channel;
    }

    public static void setEntryClass(Class entryActivity) {
        entryClass = entryActivity;
    }

    /**
     * Forwards to the processor manager once it exists, and to each non-null add-on listener.
     */
    public static void onPause(Context activity, boolean fullScreen) {
        if (processorManager != null) {
            processorManager.onPause(activity, fullScreen);
        }
        for(SdkLifecycleListener listener:lifecycleListeners){
            if(listener!=null)
                listener.onPause(activity);
        }
    }

    public static void onResume(Context activity, boolean fullScreen) {
        if (processorManager != null) {
            processorManager.onResume(activity, fullScreen);
        }
        for(SdkLifecycleListener listener:lifecycleListeners){
            if(listener!=null)
                listener.onResume(activity);
        }
    }

    public static void onDestroy(Context activity, boolean isFinishing) {
        if (processorManager != null) {
            processorManager.onDestroy(activity, isFinishing);
        }

        // The progress is hidden only when isFinishing is false; the lifecycle hook registered in
        // initCore always passes true.
        if (payTask != null && !isFinishing) {
            payTask.hideProgress();
        }

        for(SdkLifecycleListener listener:lifecycleListeners){
            if(listener!=null)
                listener.onDestroy(activity);
        }
    }
}
