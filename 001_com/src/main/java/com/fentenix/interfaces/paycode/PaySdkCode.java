/*
 * Holds the codes the payment flow shares: server return codes, the pay-result strings read from a
 * query response, local network-failure codes and the message codes passed to the front end.
 * getCode turns a pay-result string into one of those message codes.
 */
package com.fentenix.interfaces.paycode;

/**
 * <p/>
 * 说明： SDK返回支付结果CODE
 */
public class PaySdkCode {

    /** 申请定价成功 */
    public static final int PRICING_SUCCESS = 0;
    /** 订单创建成功 */
    public static final int ORDER_SUCCESS = 0;

    /** 校验登录密码成功 */
    public static final int CHECK_LOGIN_PASSWORD_SUCCESS = 0;
    /** 校验登录密码，失败，锁定 */
    public static final int CHECK_LOGIN_PASSWORD_FAIL_LOCK = 6004;

    /** 订单处理中 */
    public static final int ORDER_DEALING = 5512;
    /** 订单已成功支付 */
    public static final int ORDER_HAS_PAY_SUCCESS = 5513;
    /** 订单过期(5515) */
    public static final int ORDER_TIME_OUT_5515 = 5515;
    /** 订单过期(5521) */
    public static final int ORDER_TIME_OUT_5521 = 5521;
    /** 订单过期(6201) */
    public static final int ORDER_TIME_OUT_6201 = 6201;

    /***************** 充值结果 - 交付结果 ********************/
    /** 充值成功 */
    public static final String PAY_RESULT_PAY_OK = "PAY_OK";
    /** 充值处理中 */
    public static final String PAY_RESULT_PAY_ING = "PAY_ING";
    /** 充值失败 */
    public static final String PAY_RESULT_PAY_FAIL = "PAY_FAIL";
    /** 平台失败 */
    public static final String PAY_RESULT_PLAT_FAIL = "PLAT_FAIL";
    
    /** 已成功支付,等待交付 */
    public static final String PAY_RESULT_WAIT = "WAIT";
    /** 取消支付 */
    public static final String PAY_RESULT_PAY_CANCEL = "PAY_CANCEL";

    /***************** 服务器网络错误 - 本地定义 ********************/
    /** 服务器网络错误  */
	public static final int RET_CODE_NETWORK_EXCEPTION = -1;
	/** 网络不可用 */
	public static final int RET_CODE_UNCONNECTED = -2;	

    /***************** 充值结果 - 前台显示 *******************/
    /** 注册登录 */
    public static final int MSG_LOGIN_SUCCESS = 90100;
    public static final int MSG_REGISTER_SUCCESS = 90200;
    /** 充值 */
    public static final int MSG_CHARGE_SUCCESS = 90300;
    public static final int MSG_CHARGE_FAILED = 90301;
    public static final int MSG_GOTO_CHARGE = 90303;
    /** 支付 */
    public static final int MSG_PAY_SUCCESS = 90500;
    public static final int MSG_PAY_ING = 90501;
    public static final int MSG_PAY_FAILED = 90502;
    public static final int MSG_PAY_WAIT = 90503;
    public static final int MSG_PAY_CANCEL = 90504;
    /** qq、微信支付SDK相关,加载失败 */
    public static final int MSG_PAY_LOAD_QQ_FAIL = 90601;
    public static final int MSG_PAY_LOAD_WECHAT_FAIL = 90602;

    /**
     * Compares the input against each pay-result constant in turn. The constant sits on the left
     * of equals, so a null input does not throw; like any unknown string, it reaches the final
     * branch. For example, "PAY_ING" gives 90501, while "PAY_FAIL" and null both give 90502.
     */
    public static int getCode(String payResult){
        int resultCode;
        if(PAY_RESULT_PAY_OK.equals(payResult)){// 充值成功
            resultCode = MSG_PAY_SUCCESS;
        }else if(PAY_RESULT_PAY_ING.equals(payResult)){// 充值处理中
            resultCode = MSG_PAY_ING;
        }else if(PAY_RESULT_PLAT_FAIL.equals(payResult)){// 平台失败
            resultCode = MSG_PAY_FAILED;
        }else if(PAY_RESULT_PAY_CANCEL.equals(payResult)){// 取消支付
            resultCode = MSG_PAY_CANCEL;
        }else if (PAY_RESULT_WAIT.equals(payResult)) {// 等待交付
            resultCode = MSG_PAY_WAIT;
        } else {// 充值失败
            resultCode = MSG_PAY_FAILED;
        }
        return resultCode;
    }
    
}
