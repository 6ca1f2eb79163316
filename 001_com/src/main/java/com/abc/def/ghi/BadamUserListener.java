package com.abc.def.ghi;

import com.lorrelix.pay.sdk.library.modle.UserBean;

// 登录结果回调
public interface BadamUserListener {
    void onUserResult(UserBean user, int code, String msg);
}
