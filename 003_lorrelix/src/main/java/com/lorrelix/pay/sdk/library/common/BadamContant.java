package com.lorrelix.pay.sdk.library.common;

public class BadamContant {

    /**
     * debug
     */
    public static final boolean DEBUG = true;

    /**
     * 用于EXTRA_LANGUAGE使用
     * 这是获取词库的语言
     */
    public static final int LANG_TYPE_ZH = 1;
    public static final int LANG_TYPE_EN = 2;
    public static final int LANG_TYPE_WY = 3;
    public static final int LANG_TYPE_HE = 4;
    public static final int LANG_TYPE_IR = 5;


    /**
     * 此参数用于EXTRA_AREA参数，是关于其人民币价格体系和语言
     */
    public static final int AREA_TYPE_ZH = 1;
    public static final int AREA_TYPE_HE = 2;
    public static final int AREA_TYPE_IR = 3;
    public static final int RESULT_OK = 0;
    public static final String RESULT_OK_STRING = "Successful!";

    /**
     * 用户于Manifest中填写，大小写敏感
     */
    public static final String EXTRA_APP_ID = "YOUR_APP_ID";
    /**
     * 用户于Manifest中填写，此值用Hanker
     */
    public static final String EXTRA_CHANNEL = "Hanker";

    /**
     * 用户于Manifest中填写
     */
    public static final String APISECRET = "YOUR_API_SECRET";
    // 注意参数1是中文，2是英文，3是维语
    public static final int EXTRA_LANGUAGE = LANG_TYPE_ZH; //结合lang参数返回合适的结果，此参数字段未启用
    public static final int EXTRA_AREA = AREA_TYPE_ZH; //结合lang参数返回合适的结果
    /**
     * 用于BadamSdk环境信息存储
     */
    public static final String USER_PREF = "Badam_pref";
    public static final String PREF_USER_KEY = "pref_user_key";

    public static final String USER_LIST_PREF = "profile_v3";
    public static final String USER_LIST_KEY = "pref_user_list_key";

    public static final String LOGOUT_SDK_INTENT_RESULT_KEY = "logout_sdk_result";
    public static final int GOOGLE_LOGIN_REQUEST_CODE = 200;
    public static final int GOOGLE_LOGIN_RESULT_CODE = 201;
    public static final String GOOGLE_LOGIN_INTENT_RESULT_KEY = "google_login_result";

    public static final int TOKEN_LOGIN_NOT_SUPPORT = 10000;
}
