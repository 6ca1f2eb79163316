/*
 * Fans the schemas carried by an account-related server response out to the shared CashierPricing
 * singleton, and saves the user record in the AccountCacheHelper cache. updateAccount picks a
 * branch by the runtime type of the response. Login and register responses can carry up to five
 * schemas, while password verification carries only pay types and account. Each schema is
 * forwarded only when it is non-null, so an absent field produces no notify call at all.
 */
package com.fentenix.sdk.main;

import android.content.Context;

import com.fentenix.interfaces.authentactor.AccountCacheHelper;
import com.fentenix.interfaces.bean.cashier.CashierPricing;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.response.LoginResponse;
import com.fentenix.interfaces.network.protocol.response.RegisterResponse;
import com.fentenix.interfaces.network.protocol.response.VerifyPasswordResponse;

/**
 * 应用的主线业务枢纽类 SDK MAIN ACTOR
 */
public class SdkMainAccount {

	/**
	 * Created lazily by getInstance. destroy clears it, so the next getInstance builds a fresh
	 * object.
	 */
	private static SdkMainAccount instance;

	public static synchronized SdkMainAccount getInstance() {
		if (instance == null) {
			instance = new SdkMainAccount();
		}

		return instance;
	}

	/**
	 * Any other Response subtype, or null, matches no instanceof branch, and the call does
	 * nothing.
	 */
	public void updateAccount(Context context, Response response){

		if(response instanceof LoginResponse){
			LoginResponse loginResponse = (LoginResponse)response;
			if(loginResponse.getPayTypesSchema() != null){
				CashierPricing.getInstance().notifyPayTypeSchema(loginResponse.getPayTypesSchema());
			}

			if(loginResponse.getAccountSchema() != null){
				CashierPricing.getInstance().notifyAccountSchema(loginResponse.getAccountSchema());
			}

			if(loginResponse.getAuthSchema() != null){
				CashierPricing.getInstance().notifyAuthSchema(loginResponse.getAuthSchema());
			}

			if(loginResponse.getUserSchema() != null){
				CashierPricing.getInstance().notifyUserSchema(loginResponse.getUserSchema());
				// The user schema is both announced to CashierPricing and saved to the account
				// cache with the caller's Context.
				AccountCacheHelper.getInstance().addOrUpdateAccount(context,loginResponse.getUserSchema());
			}
			if(loginResponse.getTransSchema() != null){
				CashierPricing.getInstance().notifyTransSchema(loginResponse.getTransSchema());
			}
		}else if(response instanceof RegisterResponse){
			RegisterResponse registerResponse = (RegisterResponse)response;

			// Register sends the trans schema first, while login sends it last. CashierPricing
			// receives the notifications in this order.
			if(registerResponse.getTransSchema() != null){
				CashierPricing.getInstance().notifyTransSchema(registerResponse.getTransSchema());
			}

			if(registerResponse.getPayTypesSchema() != null){
				CashierPricing.getInstance().notifyPayTypeSchema(registerResponse.getPayTypesSchema());
			}

			if(registerResponse.getAccountSchema() != null){
				CashierPricing.getInstance().notifyAccountSchema(registerResponse.getAccountSchema());
			}

			if(registerResponse.getAuthSchema() != null){
				CashierPricing.getInstance().notifyAuthSchema(registerResponse.getAuthSchema());
			}

			if(registerResponse.getUserSchema() != null){
				CashierPricing.getInstance().notifyUserSchema(registerResponse.getUserSchema());
				AccountCacheHelper.getInstance().addOrUpdateAccount(context,registerResponse.getUserSchema());
			}

		}else if(response instanceof VerifyPasswordResponse){
			// Password verification refreshes only the pay-type and account schemas and leaves the
			// user, auth and trans schemas untouched.
			VerifyPasswordResponse verifyResponse = (VerifyPasswordResponse)response;

			if(verifyResponse.getPayTypesSchema() != null){
				CashierPricing.getInstance().notifyPayTypeSchema(verifyResponse.getPayTypesSchema());
			}

			if(verifyResponse.getAccountSchema() != null){
				CashierPricing.getInstance().notifyAccountSchema(verifyResponse.getAccountSchema());
			}
		}
	}

	public void destroy(){
		// Only drops the static reference. A caller still holding the old object can keep using
		// it.
		instance = null;
	}
}
