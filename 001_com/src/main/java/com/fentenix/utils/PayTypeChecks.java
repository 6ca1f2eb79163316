/*
 * Maps short pay-type codes to boolean checks and to an icon drawable ID. Each check compares the
 * code with a fixed literal, so a null or unknown code tests false everywhere. getPayTypeIcon
 * tests the codes in turn and returns the drawable of the first match, looked up by name through
 * ResourceUtil. The methods after it are aliases that forward to those checks.
 */
package com.fentenix.utils;

import android.content.Context;

import com.fentenix.ui.ui.ResourceUtil;

public class PayTypeChecks {

	public static boolean isPhoneCard(String payType) {
		// The comparison starts from the literal, so a null payType returns false instead of
		// throwing; matching is exact and case-sensitive.
		return "tc".equals(payType);
	}
	public static boolean isGameCard(String payType) {
		return "gc".equals(payType);
	}
	public static boolean isUnionPay(String payType) {
		return "up".equals(payType);
	}
	public static boolean isAibeiCoin(String payType) {
		return "vc".equals(payType);
	}
	public static boolean isAlipay(String payType) {
		return "ali".equals(payType);
	}
	
	public static boolean isTenpay(String payType) {
		return "tenpay".equals(payType);
	}
	
	public static boolean isWeixin(String payType) {
		return "wx".equals(payType);
	}
	
	public static boolean isQq(String payType) {
		return "qq".equals(payType);
	}
	
	public static int getPayTypeIcon(Context context, String payType) {
		// Each code matches a distinct literal, so the order of the tests does not change the
		// result.
		if (isAlipay(payType)) {
			return ResourceUtil.getDrawableId(context, "ipay_icon_paytype_alipay");
		} else if (isTenpay(payType)) {
			return ResourceUtil.getDrawableId(context, "ipay_icon_paytype_tenpay");
		} else if (isGameCard(payType)) {
			return ResourceUtil.getDrawableId(context, "ipay_icon_paytype_gamecard");
		} else if (isPhoneCard(payType)) {
			return ResourceUtil.getDrawableId(context, "ipay_icon_paytype_phonecard");
		} else if (isUnionPay(payType)) {
			return ResourceUtil.getDrawableId(context, "ipay_icon_paytype_unionpay");
		} else if (isAibeiCoin(payType)) {
			return ResourceUtil.getDrawableId(context, "ipay_icon_paytype_aibeibi");
		} else if (isWeixin(payType)) {
			return ResourceUtil.getDrawableId(context, "ipay_icon_paytype_weixin");
		} else if (isQq(payType)) {
			return ResourceUtil.getDrawableId(context, "ipay_icon_paytype_qq");
		} else {
			// 0 means there is no icon for an unknown or null code; callers must check for it
			// before using the value as a resource ID.
			return 0;
		}
	}
	
	public static boolean isWechat(String payType) {
		return isWeixin(payType);
	}

	public static boolean isQQ(String payType) {
		return isQq(payType);
	}

	public static boolean isMobileCard(String payType) {
		return isPhoneCard(payType);
	}

	public static boolean isRechargeCard(String payType) {
		return isPhoneCard(payType);
	}

	/**
	 * isMobileCard, isRechargeCard and isCardPay all give the same "tc" answer as isPhoneCard.
	 */
	public static boolean isCardPay(String payType) {
		return isPhoneCard(payType);
	}

	public static boolean isGamePay(String payType) {
		return isGameCard(payType);
	}

	public static boolean isDirectPay(String payType) {
		return isAibeiCoin(payType);
	}

	public static int getIconRes(Context context, String payType) {
		return getPayTypeIcon(context, payType);
	}

	/** 需调起第三方客户端(QQ钱包、财付通)支付的方式 */
	public static boolean isAppPayType(String payType) {
		return isQq(payType) || isTenpay(payType);
	}

}
