/*
 * Shared constants for the SDK: numeric language and area codes, app identity strings, intent
 * extra keys, preference file names and keys, request and result codes for each login flow, and a
 * logout broadcast action.
 */
package com.lorrelix.pay.sdk.library.common;

public class BadamContant {

	public static final boolean DEBUG = true;

	/**
	 * Language codes 1 to 5 line up with the cases that InnerConsts.getLang and InnerConsts.isRtl
	 * switch on, so 3, 4 and 5 are the right-to-left ones.
	 */
	public static final int LANG_TYPE_ZH = 0x1;
	public static final int LANG_TYPE_EN = 0x2;
	public static final int LANG_TYPE_WY = 0x3;
	public static final int LANG_TYPE_HE = 0x4;
	public static final int LANG_TYPE_IR = 0x5;

	/**
	 * Area codes also start at 1, so AREA_TYPE_ZH and LANG_TYPE_ZH share the value 1.
	 */
	public static final int AREA_TYPE_ZH = 0x1;
	public static final int AREA_TYPE_HE = 0x2;
	public static final int AREA_TYPE_IR = 0x3;

	public static final String EXTRA_APP_ID = "YOUR_APP_ID";
	public static final String EXTRA_CHANNEL = "Hanker";
	public static final String APISECRET = "YOUR_API_SECRET";

	/**
	 * Both evaluate to 1, so the result is the same whichever constant group the value is read
	 * against.
	 */
	public static final int EXTRA_LANGUAGE = AREA_TYPE_ZH;
	public static final int EXTRA_AREA = AREA_TYPE_ZH;

	public static final String INTENT_SDK_ENTER_URL = "intent_sdk_enter_url";
	public static final String INTENT_ACCOUNT_REGISTER_URL = "intent_account_register_url";
	public static final String INTENT_ACCOUNT_LOGIN_URL = "intent_account_login_url";
	public static final String INTENT_PHONE_REGISTER_URL = "intent_phone_register_url";
	// 个人中心
	public static final String EXTRA_PERSONAL_CENTER_URL = "extra_personal_center_url";

//#user
	public static final String USER_PREF = "Badam_pref";
	/**
	 * USER_PREF and USER_LIST_PREF name two separate preference files, and each is read through
	 * its own key constant.
	 */
	public static final String PREF_USER_KEY = "pref_user_key";
	public static final String USER_LIST_PREF = "Badam_user_list_pref";
	public static final String USER_LIST_KEY = "pref_user_list_key";


	/**
	 * Each flow has a request code and a result code one higher, and the request codes step by 10
	 * from 0x64. For example, 0x64 is 100 and its result code 0x65 is 101, while the binding flow
	 * uses 0xBE (190) and 0xBF (191).
	 */
	public static final int SDK_ENTER_REQUEST_CODE = 0x64;// 一键登录
	public static final int SDK_ENTER_RESULT_CODE = 0x65;
	public static final String SDK_ENTER_INTENT_RESULT_KEY = "sdk_enter_login_result";

	public static final int PHONE_REGISTER_REQUEST_CODE = 0x6E;// 注册页登录
	public static final int PHONE_REGISTER_RESULT_CODE = 0x6F;
	public static final String PHONE_REGISTER_INTENT_RESULT_KEY = "phone_register_result";

	public static final int PHONE_LOGIN_REQUEST_CODE = 0x78;
	public static final int PHONE_LOGIN_RESULT_CODE = 0x79;
	public static final String PHONE_LOGIN_INTENT_RESULT_KEY = "phone_login_result";

	public static final int ACCOUNT_REGISTER_REQUEST_CODE = 0x82;// 账号注册登录
	public static final int ACCOUNT_REGISTER_RESULT_CODE = 0x83;
	public static final String ACCOUNT_REGISTER_INTENT_RESULT_KEY = "account_register_result";

	public static final int ACCOUNT_LOGIN_REQUEST_CODE = 0x8C;// 账号登录
	public static final int ACCOUNT_LOGIN_RESULT_CODE = 0x8D;
	public static final String ACCOUNT_LOGIN_INTENT_RESULT_KEY = "account_login_result";

	public static final int FIND_BACK_PWD_REQUEST_CODE = 0x96;// 找回密码
	public static final int FIND_BACK_PWD_RESULT_CODE = 0x97;
	public static final String FIND_BACK_PWD_INTENT_RESULT_KEY = "find_back_pwd_result";

	public static final int ACCOUNT_LIST_LOGIN_REQUEST_CODE = 0xA0;// 选择已保存账号登录
	public static final int ACCOUNT_LIST_LOGIN_RESULT_CODE = 0xA1;
	public static final String ACCOUNT_LIST_LOGIN_INTENT_RESULT_KEY = "account_list_login_result";

	public static final int QUICK_LOGIN_SDK_REQUEST_CODE = 0xAA;// 本地记录一唯登录
	public static final int QUICK_LOGIN_SDK_RESULT_CODE = 0xAB;
	public static final String QUICK_LOGIN_SDK_INTENT_RESULT_KEY = "quick_login_sdk_result";

	public static final int LOGOUT_SDK_REQUEST_CODE = 0xB4;
	public static final int LOGOUT_SDK_RESULT_CODE = 0xB5;
	public static final String LOGOUT_SDK_INTENT_RESULT_KEY = "logout_sdk_result";

	public static final int BINDING_PHONE_REQUEST_CODE = 0xBE;
	public static final int BINDING_PHONE_RESULT_CODE = 0xBF;
	public static final String BINDING_PHONE_INTENT_RESULT_KEY = "binding_phone_result";

	/**
	 * Action string for a logout broadcast, not an intent extra key like the strings above.
	 */
	public static final String ACTION_LOGOUT_BADAM = "com.lorrelix.badam.sdk.logout";


}
