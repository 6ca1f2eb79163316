/*
 * Keeps the signed-in user on the device and relays login results between activities. One user is
 * stored as a Base64 string of a Java-serialized object in a private preferences file. A separate
 * list holds users in the order they were saved, so its last entry is the latest. The result-code
 * switch picks the extra name for each login flow, and the helpers copy that bean into a fresh
 * result intent before the activity finishes. currentTimestamp projects the server clock forward
 * from the base values held in PaySdk.
 */
package com.lorrelix.pay.sdk.publish.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.library.modle.UserBean;
import com.lorrelix.pay.sdk.library.modle.UserRsp;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.inner.PaySdk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class AccountManager {

    private static final String TAG = AccountManager.class.getSimpleName();

    private static AccountManager mInstance;

    private int mServerBeginTime;

    private long mClientBeginTime;

    /**
     * 单例
     */

    public static AccountManager getInstance() {
        // Created on the first call and reused on every later call.
        if (mInstance == null) {
            mInstance = new AccountManager();
        }
        return mInstance;
    }


    /**
     * 保存用户信息到SharePre
     */
    public void saveUserInfo2Pref(Context context, User user) {
        Logger.debug("saveUserInfo2Pref");
        // Reads and writes share this file name and the key below. Changing either one here
        // without changing getUserInfoFromPref leaves saved users unreadable.
        SharedPreferences sp = context.getSharedPreferences("Badam_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();

        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try {
            // User must be Serializable, or writeObject throws. That exception is an IOException,
            // so it is caught below and the previously stored value stays in place.
            ObjectOutputStream oo = new ObjectOutputStream(bo);
            oo.writeObject(user);
            // Preferences only hold strings, so Base64 turns the binary stream into text.
            String value = Base64.encodeToString(bo.toByteArray(), Base64.DEFAULT);
            spe.putString("pref_user_key", value);
            spe.apply();
            spe.commit();
            oo.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从SharePre获取用户信息
     */
    public User getUserInfoFromPref(Context context) {
        User user = null;
        SharedPreferences sp = context.getSharedPreferences("Badam_pref", Context.MODE_PRIVATE);
        String userString = sp.getString("pref_user_key", "");
        byte[] mobileBytes = Base64.decode(userString, Base64.DEFAULT);
        ByteArrayInputStream bi = new ByteArrayInputStream(mobileBytes);
        ObjectInputStream oi;
        // When nothing is saved, or the stored bytes can't be read back as a User, the exception
        // is caught and null is returned.
        try {
            oi = new ObjectInputStream(bi);
            user = (User) oi.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    public void saveUser2PrefList(User user) {
        List<User> users = com.lorrelix.pay.sdk.library.utils.SharedPreferencesUtil.getListData("pref_user_list_key", User.class);
        int size = users.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                // A user is identified by openid plus appid, and at most one entry per pair is
                // kept. E.g. with [A, B, C], saving B' that has B's ids gives [A, C, B'].
                if (user.openid.equals(users.get(i).openid) && user.appid.equals(users.get(i).appid)) {
                    //相同用户 只更新时间
                    users.remove(i);
                    break;
                }
            }
            // Appending keeps the list ordered from oldest to newest, which getUserFromPrefList
            // relies on.
            users.add(user);
        } else {
            users.add(user);
        }
        com.lorrelix.pay.sdk.library.utils.SharedPreferencesUtil.putListData("pref_user_list_key", users);
    }

    public User getUserFromPrefList() {
        List<User> users = com.lorrelix.pay.sdk.library.utils.SharedPreferencesUtil.getListData("pref_user_list_key", User.class);
        int size = users.size();
        // The last element is the most recently saved user. An empty list gives null.
        return users.size() >= 1 ? users.get(size - 1) : null;
    }


    public void setIntentResult(Activity context, int result, Intent data) {
        Logger.debug("setIntentResult   resultCode=" + result + "  data = " + data);
        // Only the six listed codes are handled. Any other code sets no result and leaves the
        // activity open. E.g. 121 forwards the "phone_login_result" extra under code 121.
        switch (result) {

            case 101:
                setIntentResult(context, data, "sdk_enter_login_result", 101);

                break;

            case 111:
                //手机验证码注册
                setIntentResult(context, data, "phone_register_result", 111);
                break;

            case 121:
                //手机验证码登陆
                setIntentResult(context, data, "phone_login_result", 121);
                break;

            case 131:
                //账号注册
                setIntentResult(context, data, "account_register_result", 131);
                break;

            case 141:
                //账号密码登陆
                setIntentResult(context, data, "account_login_result", 141);
                break;

            case 151:
                //忘记密码
                setIntentResult(context, data, "find_back_pwd_result", 151);
                break;
        }
    }

    public void setIntentResult(Activity context, Intent data, String userBeanName, int resultCode) {
        if (context == null) return;
        // data must be non-null here, and the cast expects the named extra to be a UserBean.
        UserBean userBean = (UserBean) data.getSerializableExtra(userBeanName);
        setIntentForResult(context, userBean, userBeanName, resultCode);
        // finish runs even when the extra was missing. In that case setIntentForResult returned
        // early, so no result intent was set.
        context.finish();
    }

    public void setIntentForResult(Activity context, UserBean user, String userBeanName, int resultCode) {
        if (context == null || user == null) return;
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The caller reads the bean back under the same name it was sent with.
        bundle.putSerializable(userBeanName, user);
        intent.putExtras(bundle);
        context.setResult(resultCode, intent);
    }

    public void setIntentForResult(Activity context, UserRsp user, String userBeanName, int resultCode) {
        if (context == null || user == null) return;
        // Only openid and token are carried over, and every other UserRsp field is dropped.
        UserBean userBean = new UserBean();
        userBean.openid = user.openid;
        userBean.token = user.token;
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable(userBeanName, userBean);
        intent.putExtras(bundle);
        context.setResult(resultCode, intent);
    }

    public int currentTimestamp() {
        // Adds the whole seconds that passed locally since PaySdk.serverTimeMillis to
        // PaySdk.serverTime. E.g. a serverTime of 1000 recorded 5,500 ms ago gives 1000 + 5 =
        // 1005, because integer division drops the remainder.
        return PaySdk.serverTime + (int) ((System.currentTimeMillis() - PaySdk.serverTimeMillis) / 1000);
    }

}
