package com.lorrelix.pay.sdk.library.common;

public class BadamContant {

    public static final boolean DEBUG = true;

    //语言类型为中文
    public static final int LANG_TYPE_ZH = 1;
    //语言类型为英文
    public static final int LANG_TYPE_EN = 2;
    public static final int LANG_TYPE_WY = 3;
    public static final int LANG_TYPE_HE = 4;
    public static final int LANG_TYPE_IR = 5;

    public static final int AREA_TYPE_ZH = 1;
    public static final int AREA_TYPE_HE = 2;
    public static final int AREA_TYPE_IR = 3;

    //产品、账号相关
    public static final String EXTRA_APP_ID = "YOUR_APP_ID";
    //产品渠道
    public static final String EXTRA_CHANNEL = "DemoChannel";
    public static final String APISECRET = "YOUR_API_SECRET";

    public static final int EXTRA_LANGUAGE = BadamContant.LANG_TYPE_ZH;
    public static final int EXTRA_AREA = BadamContant.AREA_TYPE_ZH;

    public static final String INTENT_SDK_ENTER_URL = "intent_sdk_enter_url";
    public static final String INTENT_ACCOUNT_REGISTER_URL = "intent_account_register_url";
    public static final String INTENT_ACCOUNT_LOGIN_URL = "intent_account_login_url";
    public static final String INTENT_PHONE_REGISTER_URL = "intent_phone_register_url";
    public static final String EXTRA_PERSONAL_CENTER_URL = "extra_personal_center_url";

    public static final String USER_PREF = "Badam_pref";
    public static final String PREF_USER_KEY = "pref_user_key";
    public static final String USER_LIST_PREF = "Badam_user_list_pref";
    public static final String USER_LIST_KEY = "pref_user_list_key";

    public static final int SDK_ENTER_REQUEST_CODE = 100;
    public static final int SDK_ENTER_RESULT_CODE = 101;
    public static final String SDK_ENTER_INTENT_RESULT_KEY = "sdk_enter_login_result";
    public static final int PHONE_REGISTER_REQUEST_CODE = 110; //注册
    public static final int PHONE_REGISTER_RESULT_CODE = 111; //返回注册结果
    public static final String PHONE_REGISTER_INTENT_RESULT_KEY = "phone_register_result";
    public static final int PHONE_LOGIN_REQUEST_CODE = 120;
    public static final int PHONE_LOGIN_RESULT_CODE = 121;
    public static final String PHONE_LOGIN_INTENT_RESULT_KEY = "phone_login_result";
    public static final int ACCOUNT_REGISTER_REQUEST_CODE = 130;
    public static final int ACCOUNT_REGISTER_RESULT_CODE = 131;
    public static final String ACCOUNT_REGISTER_INTENT_RESULT_KEY = "account_register_result";
    public static final int ACCOUNT_LOGIN_REQUEST_CODE = 140;
    public static final int ACCOUNT_LOGIN_RESULT_CODE = 141;
    public static final String ACCOUNT_LOGIN_INTENT_RESULT_KEY = "account_login_result";
    public static final int FIND_BACK_PWD_REQUEST_CODE = 150;
    public static final int FIND_BACK_PWD_RESULT_CODE = 151;
    public static final String FIND_BACK_PWD_INTENT_RESULT_KEY = "find_back_pwd_result";

    public static final int ACCOUNT_LIST_LOGIN_REQUEST_CODE = 160;
    public static final int ACCOUNT_LIST_LOGIN_RESULT_CODE = 161;
    public static final String ACCOUNT_LIST_LOGIN_INTENT_RESULT_KEY = "account_list_login_result";

    public static final int QUICK_LOGIN_SDK_REQUEST_CODE = 170;
    public static final int QUICK_LOGIN_SDK_RESULT_CODE = 171;
    public static final String QUICK_LOGIN_SDK_INTENT_RESULT_KEY = "quick_login_sdk_result";

    public static final int LOGOUT_SDK_REQUEST_CODE = 180;
    public static final int LOGOUT_SDK_RESULT_CODE = 181;
    public static final String LOGOUT_SDK_INTENT_RESULT_KEY = "logout_sdk_result";
}
