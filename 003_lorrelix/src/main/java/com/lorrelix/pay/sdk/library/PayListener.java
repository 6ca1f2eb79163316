/*
 * Declares the calls a host app makes on the library, from initialisation and the Activity
 * lifecycle to user, payment and version methods and a generic router. BadamSdk implements it as a
 * forwarding facade and holds a second implementation obtained from UpdateManager, so both sides
 * share these signatures exactly.
 */
package com.lorrelix.pay.sdk.library;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import com.abc.def.ghi.BadamListener;
import com.abc.def.ghi.BadamUserListener;
import com.abc.def.ghi.InitListener;
import com.abc.def.ghi.PayResultListener;
import com.lorrelix.pay.sdk.library.modle.UserBean;

public interface PayListener {

    /**
     * BadamSdk needs this called first, because only then does it have a delegate to forward the
     * other methods to.
     */
    void initApplication(Application application, String appId, String secret);

    /**
     * BadamSdk forwards this only when its delegate exists, and it also keeps the class in its
     * splash field.
     */
    void splashTo(Class ac);

    void initActivity(Activity activity, int lang, InitListener listener);

    void enterBadamSdk(Activity activity, BadamUserListener listener);

    void quickLoginBadamSdk(Activity activity, BadamUserListener listener);

    void enterBadamSdkSub(final Activity activity, final String sub, final BadamUserListener listener);

    void quickLoginBadamSdkSub(final Activity activity, final String sub, BadamUserListener listener);

    void toBindingPhoneActivity(Activity activity, BadamUserListener listener);

    void toAccountSwitchActivity(Activity activity, BadamUserListener listener);

    void toPhoneRegisterActivity(Activity activity, boolean isFlag, BadamUserListener listener);

    void toPhoneLoginActivity(final Activity activity, final BadamUserListener listener);

    void upateUserInfo(final Activity activity, final BadamUserListener userListener);

    UserBean getUserBean(String type);

    void showWindow(Activity activity, String data, BadamUserListener listener);

    void hideWindow(Activity activity);

    void addRole(Context mContext, String badamId, String role, String badamToken, String serverId, String gameVersion, int verifyState);

    void addActive(Context mContext, String badamId, String badamToken);

    void pay(final Activity activity, String badamId, int price, String productName, String productNo, String detail, PayResultListener listener);

    void payCash(Activity activity, String badamId, int price, String productName, String productNo, String detail, PayResultListener listener);

    void paySub(final Activity activity, String badamId, String subId, int price, String productName,
                String productNo, String detail, int amount, String extra, PayResultListener listener);

    void payCashSub(Activity activity, String badamId, String subId, int price,
                    String productName, String productNo, String detail, int amount, String extra, PayResultListener listener);

    void loginByToken(Activity activity, String badamId, String name, String badamToken, int flags, String appName, BadamUserListener listener);

    void updateAccountInfo(Activity activity, String badamId, String userName, String phone, String email, BadamListener listener);

    /**
     * These four let the host forward its Activity callbacks; BadamSdk passes them on unchanged.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onDestroy(Activity activity);

    /**
     * Version queries; BadamSdk answers them from its current delegate, which initActivity may
     * replace.
     */
    int getMainVersionCode();

    int getUpdateVersionCode();

    String getSdkVersionName();

    /**
     * Through BadamSdk, adFragment, getFragment and router return null when no delegate is loaded,
     * and router also does so when the action is empty.
     */
    String adFragment();

    Fragment getFragment(String fragmentName);

    Object router(String action, Object... params);
}
