package com.fentenix.interfaces.bean;

import com.fentenix.interfaces.network.protocol.schemas.CardSchema;

/**
 * 充值卡、游戏卡的卡种列表(支付用与充值用), 由服务器下发后缓存
 */
public class MobileCardConfig {

	private static MobileCardConfig instance;

	private CardSchema[] mobileCardPayList;
	private CardSchema[] gameCardPayList;
	private CardSchema[] mobileCardChargeList;
	private CardSchema[] gameCardChargeList;

	public static synchronized MobileCardConfig getInstance() {
		if (instance == null) {
			instance = new MobileCardConfig();
		}
		return instance;
	}

	public void initMobileCardPayList(CardSchema[] list) {
		mobileCardPayList = list;
	}

	public void initGameCardPayList(CardSchema[] list) {
		gameCardPayList = list;
	}

	public void initMobileCardChargeList(CardSchema[] list) {
		mobileCardChargeList = list;
	}

	public void initGameCardChargeList(CardSchema[] list) {
		gameCardChargeList = list;
	}

	public boolean hasMobileCardPayList() {
		return mobileCardPayList != null && mobileCardPayList.length > 0;
	}

	public boolean hasGameCardPayList() {
		return gameCardPayList != null && gameCardPayList.length > 0;
	}

	public boolean hasMobileCardChargeList() {
		return mobileCardChargeList != null && mobileCardChargeList.length > 0;
	}

	public boolean hasGameCardChargeList() {
		return gameCardChargeList != null && gameCardChargeList.length > 0;
	}

	/** 卡种列表: isCharge 为 true 时取充值用列表 */
	public CardSchema[] getCardList(boolean isGameCard, boolean isCharge) {
		if (isCharge) {
			return isGameCard ? gameCardChargeList : mobileCardChargeList;
		}
		return isGameCard ? gameCardPayList : mobileCardPayList;
	}
}
