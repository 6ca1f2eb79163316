/*
 * Fetches the card lists used by card payment types over HTTP and caches them in the shared
 * MobileCardConfig singleton, reporting the outcome through CallBack. Each update method first
 * checks that cache: when the list for the item's card kind is already present, it calls onSuccess
 * at once and sends no request. Otherwise it builds an ObtainCardPaymentReq, sends it through
 * HttpReqTask, decodes the reply into an ObtainCardPaymentResponse and stores the CardSchema array
 * as the mobile-card or game-card list. Pay lists and charge lists are checked and filled through
 * separate has/init methods.
 */
package com.fentenix.sdk.main;

import android.app.Activity;

import com.fentenix.interfaces.bean.MobileCardConfig;
import com.fentenix.interfaces.network.HttpReqTask;
import com.fentenix.interfaces.network.protocol.request.ObtainCardPaymentReq;
import com.fentenix.interfaces.network.protocol.response.ObtainCardPaymentResponse;
import com.fentenix.interfaces.network.protocol.schemas.CardSchema;
import com.fentenix.interfaces.network.protocol.schemas.PayTypesSchema;
import com.fentenix.log.Logger2;
import com.fentenix.network.IHttpReqTaskListener;
import com.fentenix.ui.ui.ResourceUtil;
import com.fentenix.utils.PayTypeChecks;

import org.json.JSONObject;

/**
 * 获取充值卡和游戏点卡信息
 */
public class UpdateConfigInfo {

    private static final String className = UpdateConfigInfo.class.getSimpleName();

    /**
     * Created lazily by getInstance and cleared by destroy; after destroy, the next getInstance
     * builds a fresh instance.
     */
    private static UpdateConfigInfo instance;

    public static synchronized UpdateConfigInfo getInstance() {
        if (null == instance) {
            instance = new UpdateConfigInfo();
        }
        return instance;
    }

    /**
     * In both listeners, onPostExecute and onError each end in exactly one of these calls, while
     * onPreExecute and dismissPD call neither.
     */
    public interface CallBack {

        void onSuccess();

        void onFail(String str);
    }

    private UpdateConfigInfo() {
        super();
    }

    /**
     * Loads the card pay list for payTypeItem unless it is already cached; cardPayEx is only
     * passed through as the third request argument. A null payTypeItem returns without calling cb,
     * so the caller gets no result at all.
     */
    public void updatePayCardInfo(final Activity act, final PayTypesSchema payTypeItem,
                                  String cardPayEx, final CallBack cb) {
        if (null == payTypeItem) {
            return;
        }
        // The empty branch is taken unless the key is a mobile card and a mobile-card pay list is
        // already cached; only that case short-circuits to onSuccess.
        if (!PayTypeChecks.isMobileCard(payTypeItem.Key)
                || (PayTypeChecks.isMobileCard(payTypeItem.Key) && !MobileCardConfig
                .getInstance().hasMobileCardPayList())) {

        } else {
            cb.onSuccess();
            return;
        }
        // Same test for game cards: a game-card key with a cached game-card pay list succeeds at
        // once, and every other key falls through to the request.
        if (!PayTypeChecks.isGameCard(payTypeItem.Key)
                || (PayTypeChecks.isGameCard(payTypeItem.Key) && !MobileCardConfig
                .getInstance().hasGameCardPayList())) {

        } else {
            cb.onSuccess();
            return;
        }
        // Resolved before the request so both listener methods can fall back to the localized
        // network-failure text.
        final String errorMsg = act.getString(ResourceUtil.getStringId(act,
                "ipay_network_fail"));
        ObtainCardPaymentReq payCardReq = new ObtainCardPaymentReq(
                payTypeItem.ID, payTypeItem.PayEx, cardPayEx);
        HttpReqTask.getInstance().updatePayCardInfo(payCardReq,
                new IHttpReqTaskListener() {
                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void dismissPD() {

                    }

                    @Override
                    public void onPostExecute(JSONObject json) {
                        // A null body and a response without a card array both fall through to
                        // onFail(errorMsg).
                        if (null != json) {
                            Logger2.debug(className, "updatePayCardInfo success json--> :",
                                    json.toString());
                            ObtainCardPaymentResponse response = (ObtainCardPaymentResponse) ObtainCardPaymentResponse
                                    .decodeJson(ObtainCardPaymentResponse.class,
                                            json);
                            CardSchema[] mobileCardPayList = response
                                    .getCardSchema();
                            if (null != mobileCardPayList) {
                                // Any key that is not a mobile card is stored as the game-card
                                // list, including keys that are neither kind.
                                if (PayTypeChecks
                                        .isMobileCard(payTypeItem.Key)) {
                                    MobileCardConfig.getInstance()
                                            .initMobileCardPayList(mobileCardPayList);
                                } else {
                                    MobileCardConfig.getInstance()
                                            .initGameCardPayList(mobileCardPayList);
                                }
                                cb.onSuccess();
                                return;
                            }
                        } else {
                        }
                        cb.onFail(errorMsg);
                    }

                    @Override
                    public void onError(JSONObject json) {
                        // The server's "Msg" field is passed on; optString yields an empty string
                        // when it is absent, so onFail can receive "" instead of errorMsg.
                        if (null != json) {
                            String msg = json.optString("Msg");
                            Logger2.debug("PayTypeListView", "fail json--> "
                                    + json.toString());
                            cb.onFail(msg);
                        } else {
                            cb.onFail(errorMsg);
                        }
                    }
                });
    }

    /**
     * Same cache-then-fetch flow as updatePayCardInfo, but for charge lists, and the request is
     * built without cardPayEx. A null payTypeItem again returns without calling cb.
     */
    public void updateChargeCardInfo(final Activity act,
                                     final PayTypesSchema payTypeItem, final CallBack cb) {
        if (null == payTypeItem) {
            return;
        }
        // Written as positive tests, and equal in effect to the negated empty-branch checks in
        // updatePayCardInfo.
        if (PayTypeChecks.isMobileCard(payTypeItem.Key)
                && MobileCardConfig.getInstance().hasMobileCardChargeList()) {
            cb.onSuccess();
            return;
        }
        if (PayTypeChecks.isGameCard(payTypeItem.Key)
                && MobileCardConfig.getInstance().hasGameCardChargeList()) {
            cb.onSuccess();
            return;
        }
        final String errorMsg = act.getString(ResourceUtil.getStringId(act,
                "ipay_network_fail"));
        ObtainCardPaymentReq chargeCardReq = new ObtainCardPaymentReq(
                payTypeItem.ID, payTypeItem.PayEx);
        HttpReqTask.getInstance().updateChargeCardInfo(chargeCardReq,
                new IHttpReqTaskListener() {
                    @Override
                    public void dismissPD() {

                    }

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onError(JSONObject json) {
                        if (null != json) {
                            String msg = json.optString("Msg");
                            Logger2.error("PayTypeListView", "fail json--> "
                                    + json.toString());
                            cb.onFail(msg);
                        } else {
                            cb.onFail(errorMsg);
                        }
                    }

                    @Override
                    public void onPostExecute(JSONObject json) {
                        // Logged before the null check; string concatenation prints "null" for a
                        // missing body, which then ends in onFail below.
                        Logger2.debug(className, "updateChargeCardInfo success json--> :"
                                + json);
                        if (null != json) {
                            ObtainCardPaymentResponse response = (ObtainCardPaymentResponse) ObtainCardPaymentResponse
                                    .decodeJson(ObtainCardPaymentResponse.class, json);
                            CardSchema[] mobileCardChargeList = response
                                    .getCardSchema();
                            if (null != mobileCardChargeList) {
                                // As in the pay path, every non-mobile key is stored as a
                                // game-card charge list.
                                if (PayTypeChecks
                                        .isMobileCard(payTypeItem.Key)) {
                                    MobileCardConfig
                                            .getInstance()
                                            .initMobileCardChargeList(mobileCardChargeList);
                                } else {
                                    MobileCardConfig
                                            .getInstance()
                                            .initGameCardChargeList(mobileCardChargeList);
                                }
                                cb.onSuccess();
                                return;
                            }

                        }
                        cb.onFail(errorMsg);
                    }
                });
    }

    /**
     * Drops only the singleton reference; the lists held by MobileCardConfig are not cleared here.
     */
    public void destroy() {
        instance = null;
    }
}
