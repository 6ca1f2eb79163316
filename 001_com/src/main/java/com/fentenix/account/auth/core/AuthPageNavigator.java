package com.fentenix.account.auth.core;

import android.app.Activity;
import android.content.Context;

import com.fentenix.account.ui.LoginDialog;
import com.fentenix.account.ui.ModifyPasswordDialog;
import com.fentenix.account.ui.ModifyPasswordPage;
import com.fentenix.account.ui.RegisterController;
import com.fentenix.account.ui.RetrievePasswordController;
import com.fentenix.account.ui.SetNewPasswordPage;
import com.fentenix.account.ui.SetPasswordPage;
import com.fentenix.interfaces.bean.RegisterBean;
import com.fentenix.interfaces.callback.IAuthCallback;

/**
 * 账户页面跳转: 各页面共用登录框, 在其中切换显示
 */
public class AuthPageNavigator {

	/** 登录框, layoutName 为 "login_ui" 或 "switch_account_ui" */
	public static void login(Activity activity, int width, String layoutName, IAuthCallback callback) {
		LoginDialog.getInstance().show(activity, width, layoutName, callback);
	}

	public static void switchAccount(Activity activity, int width, String layoutName, IAuthCallback callback) {
		login(activity, width, layoutName, callback);
	}

	/** 修改密码: 打开登录框后切换到校验原密码页 */
	public static void changePassword(Activity activity, int width, IAuthCallback callback) {
		LoginDialog.getInstance().show(activity, width, "login_ui", callback);
		new ModifyPasswordDialog(activity, callback).showLayout();
	}

	public static void showRegister(Context context) {
		RegisterController.getInstance().attach(context);
	}

	public static void showRetrievePassword(Context context) {
		RetrievePasswordController.getInstance().attach(context);
	}

	public static void showModifyPassword(Context context, String oldPassword, IAuthCallback callback) {
		new ModifyPasswordPage(context, oldPassword, callback).showLayout();
	}

	public static void startSetPassword(Context context, RegisterBean registerBean, IAuthCallback callback) {
		new SetPasswordPage(context, registerBean, callback).showLayout();
	}

	public static void startResetPassword(Context context, RegisterBean registerBean, IAuthCallback callback) {
		new SetNewPasswordPage(context, registerBean, callback).showLayout();
	}

	/** 关闭登录框 */
	public static void close(Context context) {
		if (LoginDialog.getInstance().getDialog() != null) {
			LoginDialog.getInstance().getDialog().dismiss();
		}
	}
}
