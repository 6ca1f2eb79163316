package com.lorrelix.pay.sdk.publish.inner;

import android.app.Activity;
import android.content.Context;

import com.abc.def.ghi.BadamUserListener;
import com.lorrelix.pay.sdk.library.modle.UserReq;
import com.lorrelix.pay.sdk.publish.dialog.BaseFragmentDialog;
import com.lorrelix.pay.sdk.publish.dialog.DialogLifeListener;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 弹窗登录的辅助：保存游戏的登录回调（弹窗参数里只存其 token），上报活跃，打开弹窗
 */
public class LoginHelper {
    private static final Map<String, BadamUserListener> userListeners = new HashMap<>();

    public static synchronized String registerUserListener(BadamUserListener listener) {
        String token = UUID.randomUUID().toString();
        userListeners.put(token, listener);
        return token;
    }

    /**
     * @param keep true: 取出后仍保留，false: 取出并移除
     */
    public static synchronized BadamUserListener popUserListener(String token, boolean keep) {
        if (token == null) {
            return null;
        }
        return keep ? userListeners.get(token) : userListeners.remove(token);
    }

    public static void reportActive(Context context, String appId, String openid) {
        UserReq req = new UserReq(context);
        req.appid = appId;
        req.openid = openid;
        PaySdkFacade.reportRole(req);
    }

    public static void showDialog(Activity activity, BaseFragmentDialog dialog, BadamUserListener listener,
                                  DialogLifeListener lifeListener) {
        if (activity == null || dialog == null) {
            return;
        }
        dialog.setArgument(registerUserListener(listener), false);
        if (lifeListener != null) {
            dialog.setLifeListener(lifeListener);
        }
        dialog.show(activity.getFragmentManager().beginTransaction());
    }
}
