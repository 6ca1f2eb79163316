package com.lorrelix.pay.sdk.publish.common;

import android.text.TextUtils;

import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.library.utils.SharedPreferencesUtil;
import com.lorrelix.pay.sdk.publish.inner.PaySdk;

import java.util.List;

public class AccountManager {

    private static AccountManager mInstance;

    public static AccountManager getInstance() {
        if (mInstance == null) {
            mInstance = new AccountManager();
        }
        return mInstance;
    }

    public boolean isInvalidToken(int errorCode, User user) {
        if (errorCode ==504 || errorCode == 503 || errorCode == 507) {
            saveUser(user, false);
            return true;
        }
        return false;
    }

    public void saveUser(User user) {
        saveUser(user, true);
    }

    private void saveUser(User user, boolean keep) {
        List<User> users = SharedPreferencesUtil.<User>getListData("pref_user_list_key", User.class);
        int userCount = users.size();
        if (userCount > 0) {
            for (int i = 0; i < userCount; i++) {
                User u = users.get(i);
                if (user.openid.equals(u.openid)) {
                    users.remove(i);
                    break;
                }
                // 相同appId 相同账号, 则判定为相同帐号
                if (TextUtils.equals(user.getAppid(), u.getAppid()) && TextUtils.equals(user.account, u.account)) {
                    users.remove(i);
                    break;
                }
            }
            if (keep) {
                users.add(user);
            }
        } else {
            users.add(user);
        }
        SharedPreferencesUtil.putListData("pref_user_list_key", users);
    }

    /**
     * 获取当前登录的用户信息
     */
    public User getUser() {
        List<User> users = getUserList();
        int userCount = users.size();
        if (userCount == 0) {
            return null;
        } else if (userCount == 1) {
            return users.get(0);
        } else {
            // 优先查找与appId一致的openid
            for (int i = userCount - 1; i >= 0; i--) {
                User user = users.get(i);
                if (TextUtils.equals(user.getAppid(), PaySdk.getCurrentAppId())) {
                    return user;
                }
            }
            // 没有则取最后的用户
            return users.get(userCount - 1);
        }
    }

    public List<User> getUserList() {
        return SharedPreferencesUtil.<User>getListData("pref_user_list_key", User.class);
    }

}
