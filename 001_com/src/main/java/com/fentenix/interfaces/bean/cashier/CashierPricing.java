package com.fentenix.interfaces.bean.cashier;

import android.text.TextUtils;

import com.fentenix.IPayApp;
import com.fentenix.interfaces.Cryptor.RSAConfig;
import com.fentenix.interfaces.network.protocol.response.BegSessionResponse;
import com.fentenix.interfaces.network.protocol.response.QueryChargeListResponse;
import com.fentenix.interfaces.network.protocol.schemas.AccountSchema;
import com.fentenix.interfaces.network.protocol.schemas.AuthSchema;
import com.fentenix.interfaces.network.protocol.schemas.ClientCfg_Schema;
import com.fentenix.interfaces.network.protocol.schemas.NotifySchema;
import com.fentenix.interfaces.network.protocol.schemas.PayTypesSchema;
import com.fentenix.interfaces.network.protocol.schemas.RechargeSelectsSchema;
import com.fentenix.interfaces.network.protocol.schemas.TransSchema;
import com.fentenix.interfaces.network.protocol.schemas.UserSchema;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 收银台会话数据: 交易、配置、支付方式、会话、用户与账户, 由BegSession及后续应答更新
 */
public class CashierPricing {

	private static CashierPricing instance;

	private TransSchema trans;
	private ClientCfg_Schema clientCfg;
	private AuthSchema auth;
	private UserSchema user;
	private AccountSchema account;
	private NotifySchema notify;
	private List payTypes = new ArrayList();
	private ArrayList chargeTypes = new ArrayList();
	private ArrayList chargeSelects = new ArrayList();

	public static synchronized CashierPricing getInstance() {
		if (instance == null) {
			instance = new CashierPricing();
		}
		return instance;
	}

	public void notifyPricingResponse(BegSessionResponse response) {
		notifyTransSchema(response.getTransSchema());
		if (response.getClientCfg() != null) {
			clientCfg = response.getClientCfg();
		}
		notifyPayTypeSchema(response.getPayTypesSchema());
		notifyAuthSchema(response.getAuthSchema());
		notifyUserSchema(response.getUserSchema());
		notifyAccountSchema(response.getAccountSchema());
		notify = response.getNotifySchema();
		if (!TextUtils.isEmpty(response.getPwdPublicKey())) { // 密码加密公钥, RSAConfig 监听其变化
			IPayApp.getInstance().getContext().getSharedPreferences(RSAConfig.PUBLIC_KEY_FILE, 0).edit()
					.putString(RSAConfig.PUBLIC_KEY_pwd, response.getPwdPublicKey()).commit();
		}
	}

	public void notifyQueryChargeListResponse(QueryChargeListResponse response) {
		if (response == null) {
			return;
		}
		if (response.getClientCfg() != null) {
			clientCfg = response.getClientCfg();
		}
		chargeTypes = response.getRechrTypes() != null
				? new ArrayList(Arrays.asList(response.getRechrTypes())) : new ArrayList();
		chargeSelects = response.getRechrSelects() != null
				? new ArrayList(Arrays.asList(response.getRechrSelects())) : new ArrayList();
		notifyUserSchema(response.getUserSchema());
		notifyAccountSchema(response.getAccountSchema());
	}

	public void notifyPayTypeSchema(PayTypesSchema[] schemas) {
		if (schemas != null) {
			payTypes = new ArrayList(Arrays.asList(schemas));
		}
	}

	public void notifyAccountSchema(AccountSchema schema) {
		if (schema != null) {
			account = schema;
		}
	}

	public void notifyAuthSchema(AuthSchema schema) {
		if (schema != null) {
			auth = schema;
		}
	}

	public void notifyTransSchema(TransSchema schema) {
		if (schema != null) {
			trans = schema;
		}
	}

	public void notifyUserSchema(UserSchema schema) {
		if (schema != null) {
			user = schema;
		}
	}

	public String getTT() {
		return trans != null ? trans.TT : "";
	}

	public String getTransID() {
		return trans != null ? trans.ID : "";
	}

	public String getGName() {
		return trans != null ? trans.GName : "";
	}

	/** 商品价格, 单位为分 */
	public long getPrice() {
		return trans != null ? trans.Price : 0;
	}

	public String getSID() {
		return auth != null ? auth.SID : "";
	}

	public String getQQ() {
		return clientCfg != null ? clientCfg.QQ : "";
	}

	public String getHelpURL() {
		return clientCfg != null ? clientCfg.helpURL : "";
	}

	public String getIconUrl() {
		return clientCfg != null ? clientCfg.icon : "";
	}

	public String getNotifyTitle() {
		return notify != null ? notify.title : "";
	}

	public String getLName() {
		return user != null ? user.LName : "";
	}

	public long getUID() {
		return user != null ? user.UID : 0;
	}

	/** 账户余额 */
	public long getVC() {
		return account != null ? account.VC : 0;
	}

	public String getAccountStatus() {
		return account != null ? account.Status : "";
	}

	public List getPayTypesSchemaList() {
		return payTypes;
	}

	public ArrayList getChargeTypesSchemaList() {
		return chargeTypes;
	}

	public ArrayList getChargeSelectsList() {
		return chargeSelects;
	}

	public void destroy() {
		instance = null;
	}
}
