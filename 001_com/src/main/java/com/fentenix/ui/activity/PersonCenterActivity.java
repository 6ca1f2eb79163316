/*
 * Shows the account's login name and balance from CashierPricing and routes its buttons to back,
 * change password, service center, switch account and recharge. The recharge button and the
 * change-password row are hidden while the account status is LOCK. The account flows write their
 * results into CashierPricing or SdkMainAccount and then redraw from there, and the balance is
 * read again on every resume. Back, from either the system key or the top-left arrow, sets the
 * ACCOUNT_LOCK_UPDATE_PAY_LIST result before finishing.
 */
package com.fentenix.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fentenix.account.auth.core.AuthPageNavigator;
import com.fentenix.interfaces.bean.cashier.CashierPricing;
import com.fentenix.interfaces.callback.IAuthCallback;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.response.ErrorRsp;
import com.fentenix.interfaces.network.protocol.response.RegisterResponse;
import com.fentenix.interfaces.network.protocol.response.VerifyPasswordResponse;
import com.fentenix.interfaces.network.protocol.schemas.AccountSchema;
import com.fentenix.sdk.main.SdkMainAccount;
import com.fentenix.sdk.main.SdkMainPayHub;
import com.fentenix.ui.ui.ResourceUtil;
import com.fentenix.utils.Analytics;
import com.fentenix.utils.ToastUtil2;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * 个人中心
 */
public class PersonCenterActivity extends PayBaseActivity implements View.OnClickListener {

	/**
	 * Used as the result code on every back press, not as a request code.
	 */
	public static final int ACCOUNT_LOCK_UPDATE_PAY_LIST = 20170307;// 账户锁定 更新支付列表

	private View rechargeButton;// 充值button
	private View changePasswordItem;// 修改密码item

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(ResourceUtil.getLayoutId(this, "ipay_layout_person_center"));
		initViews();
	}

	/**
	 * 初始化view
	 */
	private void initViews() {
		// The change-password row gets a listener and is also kept in a field, because
		// refreshAccountInfo and changePassword toggle its visibility.
		findViewById(ResourceUtil.getId(this, "iv_left_back")).setOnClickListener(this);// 左上角返回
		findViewById(ResourceUtil.getId(this, "rl_person_center_change_password")).setOnClickListener(this);// 修改密码
		findViewById(ResourceUtil.getId(this, "rl_person_center_service_center")).setOnClickListener(this);// 客服中心
		findViewById(ResourceUtil.getId(this, "rl_person_center_switch_account")).setOnClickListener(this);// 切换账号

		changePasswordItem = findViewById(ResourceUtil.getId(this, "rl_person_center_change_password"));

		rechargeButton = findViewById(ResourceUtil.getId(this, "tv_person_center_recharge"));
		rechargeButton.setOnClickListener(this);// 立即充值

		// Must run after both fields are assigned, since it changes their visibility.
		refreshAccountInfo();
	}

	/**
	 * Shows whatever the last account update stored in CashierPricing; any status other than LOCK,
	 * including null, shows both controls.
	 */
	private void refreshAccountInfo() {
		// 登陆名
		TextView phoneNum = (TextView) findViewById(ResourceUtil.getId(this, "tv_person_center_phone_num"));
		phoneNum.setText(CashierPricing.getInstance().getLName());

		// 余额
		refreshBalance();

		// LOCKED ，非登录状态不显示充值和修改密码，只显示切换账号
		if ("LOCK".equals(CashierPricing.getInstance().getAccountStatus())) {
			rechargeButton.setVisibility(View.INVISIBLE);
			changePasswordItem.setVisibility(View.GONE);
		} else {// 默认显示
			rechargeButton.setVisibility(View.VISIBLE);
			changePasswordItem.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 刷新余额
	 */
	private void refreshBalance() {
		// The VC value is shown in tenths with one decimal: 125 shows 12.5 and 120 shows 12.0.
		long balance = CashierPricing.getInstance().getVC();
		String text = new BigDecimal(balance).divide(new BigDecimal(10)).setScale(1).toString();
		if (!TextUtils.isEmpty(text)) {
			TextView tv = (TextView) findViewById(ResourceUtil.getId(this, "tv_person_center_ipay_money"));
			tv.setText(text);
		}
	}

	@Override
	protected void onPayStateChanged() {
	}

	/**
	 * Reads the balance again each time the screen comes back, for example after the recharge flow
	 * started from here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refreshBalance();
	}

	/**
	 * Views are matched by ids resolved from resource names at click time. The back arrow goes
	 * through onBackPressed, so it sets the same result as the system back key.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceUtil.getId(this, "iv_left_back")) {
			onBackPressed();
		} else if (id == ResourceUtil.getId(this, "rl_person_center_change_password")) {
			changePassword();
		} else if (id == ResourceUtil.getId(this, "rl_person_center_service_center")) {
			openServiceCenter();
		} else if (id == ResourceUtil.getId(this, "rl_person_center_switch_account")) {
			switchAccount();
		} else if (id == ResourceUtil.getId(this, "tv_person_center_recharge")) {
			SdkMainPayHub.getInstance().gotoCharge(this);
			Analytics.track("user_click_recharge");
		}
	}

	/**
	 * Does not call the superclass; the result code is set before finish so the caller receives
	 * it.
	 */
	@Override
	public void onBackPressed() {
		// 更新支付列表
		this.setResult(ACCOUNT_LOCK_UPDATE_PAY_LIST);
		this.finish();
	}

	/**
	 * 切换账号
	 */
	private void switchAccount() {
		// On success the account is updated only when a response is present, but handler message
		// 90100 and the screen refresh happen either way. On failure the error body is decoded and
		// its message toasted only when non-empty.
		AuthPageNavigator.switchAccount(this, this.getDialogWidth(94), "switch_account_ui", new IAuthCallback() {
			@Override
			public void onSuccess(Response response) {
				// 更新账号
				if (response != null)
					SdkMainAccount.getInstance().updateAccount(PersonCenterActivity.this, response);
				PersonCenterActivity.this.handler.obtainMessage(90100).sendToTarget();
				refreshAccountInfo();
			}

			@Override
			public void onFail(JSONObject obj) {
				ErrorRsp json = (ErrorRsp) Response.decodeJson(ErrorRsp.class, obj);
				if (json != null && !TextUtils.isEmpty(json.getErrorMsg())) {
					ToastUtil2.show(PersonCenterActivity.this, json.getErrorMsg());
				}
			}

		});
		Analytics.track("user_click_accountchange");
	}

	/**
	 * 修改密码
	 */
	private void changePassword() {
		// A RegisterResponse updates the stored account; a VerifyPasswordResponse pushes its
		// payment types and account into CashierPricing. When that account comes back as LOCK, the
		// recharge button and password row are hidden, the balance is redrawn and the method
		// returns without sending message 90100. Every other outcome, including a null response,
		// sends it.
		AuthPageNavigator.changePassword(this, this.getDialogWidth(60), new IAuthCallback() {
			@Override
			public void onSuccess(Response response) {
				if (response != null) {
					if (response instanceof RegisterResponse) {// 修改注册密码
						SdkMainAccount.getInstance().updateAccount(PersonCenterActivity.this, response);
					} else if (response instanceof VerifyPasswordResponse) {// 其他验证
						VerifyPasswordResponse vpr = (VerifyPasswordResponse) response;
						// 更新动态paytype
						CashierPricing.getInstance().notifyPayTypeSchema(vpr.getPayTypesSchema());
						// 更新账户
						AccountSchema schema = vpr.getAccountSchema();
						CashierPricing.getInstance().notifyAccountSchema(schema);
						if (schema != null && "LOCK".equals(schema.Status)) {
							// 锁定变成非登陆状态，不显示充值和修改密码，只显示切换账号
							rechargeButton.setVisibility(View.INVISIBLE);
							changePasswordItem.setVisibility(View.GONE);
							refreshBalance();// 刷新余额
							return;
						}
					}
				}
				PersonCenterActivity.this.handler.obtainMessage(90100).sendToTarget();
			}

			@Override
			public void onFail(JSONObject obj) {
				ErrorRsp json = (ErrorRsp) Response.decodeJson(ErrorRsp.class, obj);
				if (json != null && !TextUtils.isEmpty(json.getErrorMsg())) {
					ToastUtil2.show(PersonCenterActivity.this, json.getErrorMsg());
				}
			}
		});
		Analytics.track("user_click_pwchange");
	}

}
