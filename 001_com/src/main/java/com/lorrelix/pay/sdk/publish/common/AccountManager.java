/*
 * Stores accounts as a list of User objects in shared preferences under one key, and chooses the
 * current one from that list. Each save drops an older entry for the same account and appends the
 * new one, so the newest kept save sits at the tail; getUser and getUserFromPrefList both read
 * from there. The class also puts account data into an Activity result and derives the current
 * server time.
 */
package com.lorrelix.pay.sdk.publish.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.library.modle.UserBean;
import com.lorrelix.pay.sdk.library.modle.UserRsp;
import com.lorrelix.pay.sdk.library.utils.SharedPreferencesUtil;
import com.lorrelix.pay.sdk.publish.inner.PaySdkFacade;

import java.util.List;

public class AccountManager {
    private static AccountManager mInstance;

    public static AccountManager getInstance() {
        if (mInstance == null) {
            mInstance = new AccountManager();
        }
        return mInstance;
    }

    /**
     * A re-saved account moves to the tail. user.openid must be non-null whenever the stored list
     * is non-empty.
     */
    public void saveUser2PrefList(User user) {
        List<User> originList = SharedPreferencesUtil.getListData("pref_user_list_key", User.class);
        int length = originList.size();
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                //如果列表中有此用户的信息（openID相同）则删除进而添加操作，以更新用户的token
                if (user.openid.equals(originList.get(i).openid)) {
                    originList.remove(i);
                    break;
                }
            }
            //删除过后需要重新添加
            originList.add(user);
        } else {
            originList.add(user);
        }
        SharedPreferencesUtil.putListData("pref_user_list_key", originList);
    }

    /**
     * Codes 503, 504 and 507 remove the account from storage and return true; other codes change
     * nothing.
     */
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

    /**
     * Deletes the first entry that shares user's openid, or shares both appid and account, then
     * appends user only if keep is true. Example: with [A(openid 1), B(openid 2)], saving A' with
     * openid 1 gives [B, A'], or [B] when keep is false.
     */
    private void saveUser(User user, boolean keep) {
        List<User> users = SharedPreferencesUtil.<User>getListData("pref_user_list_key", User.class);
        int userCount = users.size();
        if (userCount > 0) {
            for (int i = 0; i < userCount; i++) {
                User u = users.get(i);
                //如果列表中有此用户的信息（openID相同）则删除进而添加操作，以更新用户的token
                if (user.openid.equals(u.openid)) {
                    users.remove(i);
                    break;
                }
                // 相同appId 相同账号, 则判定为相同帐号
                if (TextUtils.equals(user.appid, u.appid) && TextUtils.equals(user.account, u.account)) {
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
     * With several entries, the search runs from the tail so the newest matching appid wins. For
     * example, [X(appid p), Y(appid q)] with appId p returns X; with no match the last entry is
     * returned.
     */
    public User getUser() {
        List<User> tmpList = getUserList();
        int size = tmpList.size();
        if (size == 0) {
            return null;
        } else if (size == 1) {
            return tmpList.get(0);
        } else {
            for (int i = size - 1; i >= 0; i--) {
                if (TextUtils.equals(PaySdkFacade.appId,tmpList.get(i).appid)){
                    return tmpList.get(i);
                }
            }
            return tmpList.get(size - 1);
        }
    }

    public User getUserFromPrefList() {
        List<User> users = getUserList();
        int size = users.size();
        // Returns the last entry, the most recently appended one, or null when nothing is stored.
        return size >= 1 ? users.get(size - 1) : null;
    }

    public List<User> getUserList() {
        List<User> tmpList = SharedPreferencesUtil.getListData("pref_user_list_key", User.class);
        return tmpList;
    }

    /**
     * A null activity or bean does nothing; otherwise the bean goes under key as a Serializable
     * extra of the result.
     */
    public void setIntentForResult(Activity context, UserBean bean, String key,int resultCode) {
        if (context == null || bean == null) {
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable(key, bean);
        intent.putExtras(bundle);
        context.setResult(resultCode, intent);
    }

    public void setIntentForResult(Activity activity, UserRsp userRsp, String key, int resultCode) {
        if (activity == null || userRsp == null) {
            return;
        }
        // Only openid and token reach the result.
        UserBean userBean = new UserBean();
        userBean.openid = userRsp.openid;
        userBean.token = userRsp.token;

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable(key, userBean);
        intent.putExtras(bundle);
        activity.setResult(resultCode, intent);
    }

    public int currentTimestamp() {
        // Whole seconds since the sync are added and the remainder is dropped: serverTime 1000
        // with 5500 ms elapsed gives 1005.
        return PaySdkFacade.serverTime + (int) ((System.currentTimeMillis() - PaySdkFacade.timeSyncMillis) / 1000);
    }

}
