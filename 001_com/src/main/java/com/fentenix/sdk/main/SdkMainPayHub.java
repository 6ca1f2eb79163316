/*
 * Drives one purchase or recharge through ordering, channel launch and result query, and posts
 * outcomes as Message objects to a Handler given through setHandler. setHandler must therefore be
 * called before any path that posts. startPay or startCharge first runs onOrderPre, then
 * requestOrder sends the order. The server's Invoke field then chooses callSdkPay (a channel built
 * by HubFactory), callWebPay (WebActivity, which answers through onWebPayCallback) or an immediate
 * query. Channel callbacks end in queryOrder, which routes by the order's charge flag. The
 * singleton keeps the last OrderBean, pay mode, successful PayOrderRsp and web callback so that
 * retries and later queries can reuse them.
 */
package com.fentenix.sdk.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.cashier.CashierPricing;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.interfaces.callback.QueryResultCallback;
import com.fentenix.interfaces.network.HttpReqTask;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.request.QueryChargeListRequest;
import com.fentenix.interfaces.network.protocol.response.ErrorRsp;
import com.fentenix.interfaces.network.protocol.response.PayOrderRsp;
import com.fentenix.interfaces.network.protocol.response.QueryChargeListResponse;
import com.fentenix.interfaces.network.protocol.response.QueryRsp;
import com.fentenix.interfaces.network.protocol.schemas.PayTypesSchema;
import com.fentenix.interfaces.paycode.PaySdkCode;
import com.fentenix.interfaces.task.QueryChargeResult;
import com.fentenix.interfaces.task.QueryPayResult;
import com.fentenix.log.Logger2;
import com.fentenix.network.IHttpReqTaskListener;
import com.fentenix.ui.ui.ResourceUtil;
import com.fentenix.ui.widget.IPayLoadingDialog;
import com.fentenix.ui.widget.IpayCommonDialog;
import com.fentenix.utils.Analytics;
import com.fentenix.utils.PackageUtils;
import com.fentenix.utils.PayTypeChecks;
import com.fentenix.utils.ToastUtil2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SdkMainPayHub {

	private static final String TAG = SdkMainPayHub.class.getSimpleName();
	private static SdkMainPayHub instance;
	/**
	 * Receives the numeric outcome messages, such as 90500 with the success text or 90502 with a
	 * failure text.
	 */
	private Handler handler;
	private OrderBean orderBean;
	/**
	 * Set only by an order response with retCode 0. Its TT and OT identify the order for later
	 * queries and survive later failed attempts.
	 */
	private PayOrderRsp payOrderRsp;
	/**
	 * Kept only so that restartPay can pass it back into startPay.
	 */
	private int payMode;
	/**
	 * Used only by the web flow, because WebActivity reports back through onWebPayCallback rather
	 * than calling the callback.
	 */
	private PayCallback payCallback;

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public static synchronized SdkMainPayHub getInstance() {
		if (instance == null) {
			instance = new SdkMainPayHub();
		}
		return instance;
	}

	/**
	 * start the order's payment through the channel SDK
	 */
	public void callSdkPay(final Activity activity, final OrderBean orderBean, final PayCallback callback) {
		// Formats the channel's Name into the ipay_common_loading pattern. The dialog stays up
		// until a channel or query callback dismisses it.
		IPayLoadingDialog.showDialog(
				activity,
				String.format(
						ResourceUtil.getString(activity, "ipay_common_loading"),
						orderBean.getPayChannel().Name));
		// HubFactory builds the channel from the order's channel name and entry. On null, the
		// load-failure tip goes to the handler as 90502 instead of to the callback.
		PayChannelInterface pci = HubFactory.getInstance().creatPayChannel(orderBean.getPayChannelName(), orderBean.getPayChannelEntry());
		if (pci != null) {
			pci.startPay(activity, orderBean, callback);
		} else {
			String msg = activity.getString(ResourceUtil.getStringId(activity
					, "ipay_pay_type_load_fail_tips"));
			handler.obtainMessage(90502, msg).sendToTarget();
		}
	}

	/**
	 * start the order's payment in the web page
	 */
	public void callWebPay(final Activity activity, final OrderBean orderBean, final PayCallback callback) {
		// Saved before launch, because the result arrives later through onWebPayCallback and not
		// through this call.
		this.payCallback = callback;
		IPayLoadingDialog.showDialog(
				activity,
				String.format(
						ResourceUtil.getString(activity, "ipay_common_loading"),
						orderBean.getPayChannel().Name));
		try {
			Intent intent = new Intent(activity, WebActivity.class);
			// The PayParam copied from the order response is the URL the page opens.
			intent.putExtra("PARAM_URL", orderBean.getPayParam());
			intent.putExtra("PARAM_ORDER_BEAN", orderBean);
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			callback.onPayFail(activity.getString(ResourceUtil.getStringId(activity
					, "ipay_tips_android_mani_fest")));
		}
	}

	/**
	 * Maps WebActivity result codes: 0 is success, 2 is cancel, 3 is the maintenance tip, 4 and 5
	 * post upgrade tips as 90601 and 90602, and any other code is a generic failure. With no saved
	 * web callback, only the dialog is dismissed.
	 */
	public void onWebPayCallback(Activity activity, int callbackCode) {
		IPayLoadingDialog.dismissDialog();
		if (payCallback != null) {
			if (callbackCode == 0) {
				payCallback.onPaySuccess();
			} else if (callbackCode == 2) {
				payCallback.onPayCancel(-1);
			} else if (callbackCode == 3) {
				// 该通道暂未维护，请使用其他支付方式进行支付
				payCallback.onPayFail(activity.getString(ResourceUtil.getStringId(activity
						, "ipay_pay_chanel_maintain_other")));
			} else if (callbackCode == 4) {
				//请升级客户端至最新版本
				String msg = activity.getString(ResourceUtil.getStringId(activity
						, "ipay_install_new_client_tips"));
				handler.obtainMessage(90601, msg).sendToTarget();
			} else if (callbackCode == 5) {
				//请升级微信至最新版本
				String msg = activity.getString(ResourceUtil.getStringId(activity
						, "ipay_wechat_install_new_client_tips"));
				handler.obtainMessage(90602, msg).sendToTarget();
			} else {
				payCallback.onPayFail(activity.getString(ResourceUtil.getStringId(activity
						, "ipay_pay_fail")));
			}
		}
	}

	/**
	 *
	 * restart pay with the last order
	 */
	public void restartPay(Activity activity) {
		// Needs a prior startPay or startCharge so that orderBean is set. It reuses the stored
		// mode, and startPay resets the charge flag to false.
		startPay(activity, orderBean, payMode);
	}

	/**
	 * start pay,generate an order
	 */
	public void startPay(Activity activity, final OrderBean orderBean, int payMode) {
		this.payMode = payMode;
		orderBean.setCharge(false);
		// The order is stored before the pre-check, so restartPay and reportEvent can see it even
		// when onOrderPre stops the flow.
		this.orderBean = orderBean;
		if (onOrderPre(activity,orderBean.getPayTypeKey())) {
			// The false flag makes the channel callbacks run a pay query rather than a charge
			// query.
			OrderPayCallback payCallback = new OrderPayCallback(activity,false);
			requestOrder(activity, orderBean,payCallback);
		}
	}

	/**
	 * restart cahrge
	 * @param activity
	 */
	public void restartCharge(Activity activity){
		startCharge(activity, orderBean);
	}

	/**
	 * start charge generate an order
	 *
	 */
	public void startCharge(Activity activity, final OrderBean orderBean) {
		// Marks the order as a recharge. requestOrder's analytics, the loading text checks and
		// queryOrder's routing all read this flag.
		orderBean.setCharge(true);
		this.orderBean = orderBean;
		if (onOrderPre(activity,orderBean.getPayTypeKey())) {
			OrderPayCallback payCallback = new OrderPayCallback(activity,true);
			requestOrder(activity, orderBean,payCallback);
		}
	}

	/**
	 * request server return order on the info which user choice recharge and pay
	 *
	 * @param activity
	 * @param orderBean
	 * @param payCallback
	 */
	private void requestOrder(final Activity activity, OrderBean orderBean,final PayCallback payCallback) {

		// A null order does nothing: no dialog and no callback.
		if (orderBean == null) {
			return;
		}
		//显示进度条
		String loadingText = String.format(ResourceUtil.getString(activity, "ipay_common_loading"),
				orderBean.getPayChannel().Name);
		// Pay type keys tc and gc show the charge loading text in place of the channel-name text.
		if("tc".equals(orderBean.getPayTypeKey())
				 || "gc".equals(orderBean.getPayTypeKey())){
			loadingText = ResourceUtil.getString(activity, "ipay_common_loading_charge");
		}
		IPayLoadingDialog.showDialog(
				activity,
				loadingText);

		HttpReqTask.getInstance().order(orderBean, new IHttpReqTaskListener() {
			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(JSONObject json) {

				Logger2.debug(TAG, "onOrder response result: ", json.toString());
				// --- cancel loadingDialog
				IPayLoadingDialog.dismissDialog();

				PayOrderRsp orderRsp = (PayOrderRsp) Response.decodeJson(PayOrderRsp.class, json);
				// A null decode result is treated as a network problem and reported through
				// payCallback.
				if (orderRsp != null) {
					int retCode = orderRsp.getmHeader().RetCode;
					// 保存最新的sdk配置信息的版本号
					if (orderRsp.clientCfg != null) {
						// Saves the returned config version under config_version in the
						// fentenix_config preferences, opened in private mode (0). commit writes
						// synchronously.
						SharedPreferences sp = activity.getSharedPreferences("fentenix_config", 0);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("config_version", orderRsp.clientCfg.cfgversion);
						editor.commit();
					}
					// Each decoded response logs the pay type and return code, under
					// recharge_pay_interface for charges and pay_interface otherwise.
					Map<String, String> params = new HashMap<>();
					params.put("paytype", String.valueOf(orderBean.getPayType()));
					params.put("code", String.valueOf(retCode));
					if (orderBean.isCharge()) {
						Analytics.onEvent("recharge_pay_interface", params);
					} else {
						Analytics.onEvent("pay_interface", params);
					}
					if (retCode == 0) {
						// Only a successful response replaces payOrderRsp, so later queries and
						// the 5512 continue option use the latest accepted order.
						payOrderRsp = orderRsp;
						// Invoke decides the next step: NO queries the result at once, WEB or DAT
						// opens the web page, and SDK or any other value goes through the channel
						// SDK.
						if ("NO".equals(orderRsp.Invoke)) {
							queryOrder(activity,orderBean.isCharge() ,orderRsp.TT, orderRsp.OT);
						} else {
							// An empty PayParam leaves nothing to launch, so the maintenance tip
							// is sent as a failure.
							if (!TextUtils.isEmpty(orderRsp.PayParam)) {
								orderBean.setPayParam(orderRsp.PayParam);
								orderBean.setHidden(orderRsp.isHidden);
								orderBean.setPayOrderChannel(orderRsp.Channel);
								orderBean.setOrderId(orderRsp.ID);
								if ("WEB".equals(orderRsp.Invoke)
										|| "DAT".equals(orderRsp.Invoke)) {
									callWebPay(activity, orderBean,payCallback);
								} else if ("SDK".equals(orderRsp.Invoke)) {
									callSdkPay(activity, orderBean, payCallback);
								} else {
									// 除了上方的两种invoke模式，其余的按callSdkPay处理
									callSdkPay(activity, orderBean, payCallback);
								}
							} else {
								if (payCallback != null) {
									//该通道暂未维护，请使用其他支付方式进行支付
									payCallback.onPayFail(activity.getString(ResourceUtil.getStringId(activity
											, "ipay_pay_chanel_maintain_other")));
								}
							}
						}
					} else if (retCode == 5513) {
						// TT comes from the order, and OT comes from the last successful response
						// or is empty if there is none. queryOrder replaces an empty TT with
						// CashierPricing's TT.
						String tt = orderBean.getTT();
						String ot = payOrderRsp != null ? payOrderRsp.OT : "";
						queryOrder(activity,orderBean.isCharge(), tt,ot);
					} else if (retCode == 5512) {
						on512Call(activity, orderBean.isCharge(), orderRsp.getmHeader().ErrMsg);
					} else if (retCode == 5515
							|| retCode == 5521 || retCode == 6201) {
						// These codes reach the handler with the server's ErrMsg, using the code
						// itself as the message what. Any other code only shows that ErrMsg as a
						// message.
						handler.obtainMessage(retCode, orderRsp.getmHeader().ErrMsg).sendToTarget();
					} else {
						ToastUtil2.showMessage(activity,orderRsp.getmHeader().ErrMsg);
					}
				} else {
					String msg = activity.getString(ResourceUtil.getStringId(activity
							, "ipay_tips_network_exception_retry"));
					if (payCallback != null) {
						payCallback.onPayFail(msg);
					}
					Logger2.error(TAG, "orderRsp is null");
				}
			}

			@Override
			public void onError(JSONObject json) {
				// --- cancel loadingDialog
				IPayLoadingDialog.dismissDialog();
				Logger2.error(TAG, "order request: response callback--->onError()!!!");

				// Error bodies only produce a toast, shown when ErrorMsg is non-empty. payCallback
				// is not notified on this path.
				ErrorRsp errorRsp = (ErrorRsp) Response.decodeJson(ErrorRsp.class, json);
				if (errorRsp != null && !TextUtils.isEmpty(errorRsp.getErrorMsg())) {
					ToastUtil2.showToast(activity,errorRsp.getErrorMsg());
				}
			}

			@Override
			public void dismissPD() {
				// --- cancel loadingDialog
				IPayLoadingDialog.dismissDialog();
			}

		});
	}

	/**
	 * on order fail, let the user retry the payment or keep querying the result
	 * @param activity
	 * @param isCharge
	 */
	public void on512Call(Activity activity,boolean isCharge,String msg){
		String retryPayText = activity.getString(ResourceUtil.getStringId(activity
				, "ipay_retry_pay"));
		String continueQueryText = activity.getString(ResourceUtil.getStringId(activity
				, "ipay_continue_query"));
		// The positive button restarts through restartCharge or restartPay, chosen by isCharge.
		// The negative button queries with the last successful PayOrderRsp and skips the query if
		// there is none. Both buttons close the dialog afterwards.
		new IpayCommonDialog.Builder(activity)
				.setMessageCenter(true)
				.setMessage(msg)
				.setPositiveButton(retryPayText, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						if(isCharge){
							restartCharge(activity);
						}else{
							restartPay(activity);
						}
						dialog.dismiss();
						dialog.cancel();
					}
				})
				.setNegativeButton(continueQueryText, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						if(payOrderRsp != null){
							queryOrder(activity, isCharge, payOrderRsp);
						}
						dialog.dismiss();
						dialog.cancel();
					}
				})
				.show();
	}

	/**
	 * query order
	 * @param activity
	 * @param isCharge
	 * @param tt
	 * @param ot
	 */
	public void queryOrder(Activity activity, boolean isCharge,String tt, String ot) {
		// An empty TT falls back to the TT held by CashierPricing. OT is passed through as given,
		// even when empty.
		if (TextUtils.isEmpty(tt)) {
			tt = CashierPricing.getInstance().getTT();
		}
		if(isCharge){
			queryChargeOrder(activity, tt, ot);
		}else{
			queryPayOrder(activity, tt, ot);
		}
	}

	/**
	 * query order
	 * @param activity
	 * @param isCharge
	 * @param payOrderRsp
	 */
	public void queryOrder(Activity activity, boolean isCharge,PayOrderRsp payOrderRsp) {
		// A null response skips the query entirely.
		if(payOrderRsp != null){
			queryOrder(activity,isCharge,payOrderRsp.TT,payOrderRsp.OT);
		}
	}

	/**
	 * query pay order
	 * @param activity
	 * @param tt
	 * @param ot
     */
	public void queryPayOrder(Activity activity, String tt, String ot) {
		// Each query uses a new task. PayOrderQuery turns the result into handler messages.
		QueryPayResult task = new QueryPayResult(activity);
		task.queryResult(tt, ot, new PayOrderQuery(activity));
	}

	/**
	 * query charge order
	 * @param activity
	 * @param tt
	 * @param ot
	 */
	public void queryChargeOrder(Activity activity, String tt, String ot) {
		QueryChargeResult task = new QueryChargeResult(activity);
		task.queryResult(tt, ot, new ChargeOrderQuery(activity));
	}

	/**
	 * get payTypeChannel Id for analytics event value
	 */
	private String getPayChannelId() {
		// Stays empty when no order or channel schema is set, which makes reportEvent leave out
		// the paytype parameter.
		String payChannelId = "";
		if (orderBean != null) {
			PayTypesSchema payTypesSchema = orderBean.getPayChannel();
			if (payTypesSchema != null) {
				payChannelId = String.valueOf(payTypesSchema.ID);
			}
		}
		return payChannelId;
	}

	/**
	 * obtain the charge list before going to charge
	 * @param activity
	 */
	public void gotoCharge(final Activity activity){
		IPayLoadingDialog.showDialog(activity, activity.getString(ResourceUtil.getStringId(activity
				, "ipay_common_loading")));
		QueryChargeListRequest request = new QueryChargeListRequest();
		// On success, the decoded list goes to CashierPricing and 90303 is posted with no payload.
		// A null body only dismisses the dialog.
		HttpReqTask.getInstance().queryChargeList(request, new IHttpReqTaskListener() {
			@Override public void onPreExecute() {

			}

			@Override public void onPostExecute(JSONObject json) {
				IPayLoadingDialog.dismissDialog();
				if(json != null){
					Logger2.debug(TAG,"obtain recharge list: ", json.toString());
					QueryChargeListResponse rsp = (QueryChargeListResponse) QueryChargeListResponse.decodeJson(QueryChargeListResponse.class, json);
					CashierPricing.getInstance().notifyQueryChargeListResponse(rsp);
					handler.obtainMessage(90303).sendToTarget();
				}
			}

			@Override public void onError(JSONObject json) {
				IPayLoadingDialog.dismissDialog();
				if(json != null){
					Logger2.debug("QueryCharge","json fail"+json.toString());
					// The toast text is read from the Msg field of the raw error JSON.
					ToastUtil2.showMessage(activity, json.optString("Msg"));
				}
			}

			@Override public void dismissPD() {
				IPayLoadingDialog.dismissDialog();
			}
		});
	}

	/**
	 * 下单请求之前预处理 <br/>
	 * 判断是否安装qq客户端和微信客户端
	 * 没有则直接提示
	 *
	 * @param activity
	 * @param payTypeKey
	 */
	public boolean onOrderPre(Activity activity,String payTypeKey) {
		final String confirmText = activity.getString(ResourceUtil.getStringId(activity
				, "ipay_confirm"));
		// Returns false and shows a one-button notice when the key's check matches and the package
		// it needs is not installed. For example, a key for which isWechat is true, with
		// com.tencent.mm absent, stops ordering before any request is sent.
		if (PayTypeChecks.isWechat(payTypeKey)) {
			if (PackageUtils.isAppInstalled(activity, "com.tencent.mm")) {
				return true;
			}
			//微信渠道，检测微信客户端是否存在
			String msg = activity.getString(ResourceUtil.getStringId(activity
					, "ipay_wechat_install_new_client_tips"));
			new IpayCommonDialog.Builder(activity)
					.setMessageCenter(true)
					.setMessage(msg)
					.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							dialog.cancel();
						}
					})
					.show();
			return false;
		}else if (PayTypeChecks.isQQ(payTypeKey)) {
			if (PackageUtils.isAppInstalled(activity, "com.tencent.mobileqq")) {
				return true;
			}
			//QQ渠道，检测QQ客户端是否存在
			String msg = activity.getString(ResourceUtil.getStringId(activity
					, "ipay_qq_install_new_client_tips"));
			new IpayCommonDialog.Builder(activity)
					.setMessageCenter(true)
					.setMessage(msg)
					.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							dialog.cancel();
						}
					})
					.show();
			return false;
		}

		// Keys that match neither check are never blocked here.
		return true;
	}

	/**
	 * pay over , release mem
	 */
	public void onDestroy(){
		// Clears this singleton together with the HubFactory, SdkMainAccount and UpdateConfigInfo
		// state, so the next session starts from new instances.
		instance = null;
		HubFactory.getInstance().destroy();
		SdkMainAccount.getInstance().destroy();
		UpdateConfigInfo.getInstance().destroy();
	}

	/**
	 * Channel callback bound to one activity and charge flag. On success it does not end the flow;
	 * it asks the server for the result of the last accepted order.
	 */
	private class OrderPayCallback implements PayCallback {
		private Activity activity;
		private boolean isCharge;

		public OrderPayCallback(Activity activity,boolean isCharge) {
			this.activity = activity;
			this.isCharge = isCharge;
		}

		@Override
		public void onPaySuccess() {
			Logger2.info(TAG, "---this is pay success---");
			IPayLoadingDialog.dismissDialog();
			queryOrder(activity, isCharge,payOrderRsp);
		}

		@Override
		public void onPayFail(String errMsg) {
			Logger2.info(TAG, "---this is pay fail---");
			IPayLoadingDialog.dismissDialog();
			reportEvent("pay_fail");
			handler.obtainMessage(90502, errMsg).sendToTarget();
		}

		@Override
		public void onPayCancel(int payType) {
			Logger2.info(TAG, "---this is pay cancel---");
			IPayLoadingDialog.dismissDialog();
			// The branch is chosen from the hub's current orderBean, not from the payType
			// argument. Card keys only log, the isWechat key queries, and every other key reports
			// pay_cancel and posts 90504.
			if (orderBean != null
					&& (PayTypeChecks.isGameCard(orderBean.getPayTypeKey()) || PayTypeChecks.isRechargeCard(orderBean.getPayTypeKey()))) {
				// 游戏卡 、 充值卡 点击返回时只记录日志
				Logger2.info(TAG, "gameCard、rechargeCard 、click return");
			} else if(orderBean != null && PayTypeChecks.isWechat(orderBean.getPayTypeKey())) {
				//双微渠道 ：自主取消支付 无需显示交易结果提示页 直接查询交易结果
				queryOrder(activity,isCharge, payOrderRsp);
			} else {
				reportEvent("pay_cancel");
				String msg = activity.getString(ResourceUtil.getStringId(activity
						, "ipay_pay_cancel"));
				handler.obtainMessage(90504, msg).sendToTarget();
			}
		}
	}

	/**
	 * query pay  callback
	 */
	private class PayOrderQuery implements QueryResultCallback{

		Activity activity;

		public PayOrderQuery(Activity activity){
			this.activity = activity;
		}

		/**
		 * Posts a message built by MessageCreate from 90500, the success text and the app response
		 * signature. A null response is treated as a failure and posted as 90502.
		 */
		@Override public void onSuccess(QueryRsp rsp) {
			Logger2.info(TAG, "---this is pay query success---");
			IPayLoadingDialog.dismissDialog();
			if (rsp  != null) {
				String appRespSign = rsp.getAppRespSign();
				String msg = activity.getString(ResourceUtil.getStringId(activity
						, "ipay_pay_success"));
				Message m = MessageCreate.createMessage(90500, msg, appRespSign);
				handler.sendMessage(m);
				reportEvent("pay_success");
			} else {
				String msg = activity.getString(ResourceUtil.getStringId(activity
						, "ipay_pay_fail"));
				handler.obtainMessage(90502, msg).sendToTarget();
			}
		}

		@Override public void onFail(QueryRsp rsp) {
			IPayLoadingDialog.dismissDialog();
			String msg = activity.getString(ResourceUtil.getStringId(activity
					, "ipay_pay_fail"));
			// Refreshes any returned account and pay-type schemas and replaces the default text
			// with the server's message. A PAY_CANCEL result is counted as pay_cancel, and
			// anything else as pay_fail.
			if (rsp != null) {
				if(rsp.getAccountInfo() != null){
					CashierPricing.getInstance().notifyAccountSchema(rsp.getAccountInfo());
				}
				if(rsp.getPayTypesSchemaList() != null) {
					CashierPricing.getInstance().notifyPayTypeSchema(rsp.getPayTypesSchemaList());
				}
				msg = rsp.getErrMsg();
				Logger2.info(TAG, " pay fail: onQueryPayResultFail(retCode:[" + PaySdkCode.getCode(rsp.getPayResult())
						+ "],errMsg:[" + rsp.getErrMsg() + "])");
				if("PAY_CANCEL".equals(rsp.getPayResult())){
					reportEvent("pay_cancel");
				}else {
					reportEvent("pay_fail");
				}
			}
			handler.obtainMessage(90502, msg).sendToTarget();
		}

		/**
		 * Cancelling the query posts nothing.
		 */
		@Override public void onCancelQuery() {

		}
	}

	/**
	 * query charge callback
	 */
	private class ChargeOrderQuery implements QueryResultCallback{
		Activity activity;
		public ChargeOrderQuery(Activity activity){
			this.activity = activity;
		}
		/**
		 * Posts 90300 with the recharge success text even when rsp is null, after refreshing any
		 * schemas it carries.
		 */
		@Override public void onSuccess(QueryRsp rsp) {
			Logger2.info(TAG, "---this is pay query success---");
			IPayLoadingDialog.dismissDialog();
			if(rsp != null){
				if(rsp.getAccountInfo() != null){
					CashierPricing.getInstance().notifyAccountSchema(rsp.getAccountInfo());
				}
				if(rsp.getPayTypesSchemaList() != null) {
					CashierPricing.getInstance().notifyPayTypeSchema(rsp.getPayTypesSchemaList());
				}
			}
			String msg = activity.getString(ResourceUtil.getStringId(activity
					, "ipay_recharge_success"));
			handler.obtainMessage(90300, msg).sendToTarget();
		}

		@Override public void onFail(QueryRsp rsp) {
			IPayLoadingDialog.dismissDialog();
			String msg = activity.getString(ResourceUtil.getStringId(activity
					, "ipay_recharge_fail"));
			if (rsp != null) {
				msg = rsp.getErrMsg();
			}
			// Recharge failure is posted as 90504, not as the 90502 used for pay failures.
			handler.obtainMessage(90504, msg).sendToTarget();
		}

		@Override public void onCancelQuery() {

		}
	}


	/**
	 * Events carry paytype only when getPayChannelId finds a channel ID.
	 */
	private void reportEvent(String event) {
		Map<String, String> params = new HashMap<String, String>();
		String payChannelId = getPayChannelId();
		if (!TextUtils.isEmpty(payChannelId)) {
			params.put("paytype", payChannelId);
		}
		Analytics.onEvent(event, params);
	}

}
