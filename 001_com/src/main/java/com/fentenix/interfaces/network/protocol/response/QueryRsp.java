/*
 * Decodes a payment query reply. The "Pay" object inside "Data" supplies the app response
 * signature, the result and the error text. The account and pay type sections are decoded beside
 * it, and the getters return whatever bodyReadFrom stored.
 */
package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.framwork.ABSIO;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.schemas.AccountSchema;
import com.fentenix.interfaces.network.protocol.schemas.PayTypesSchema;

import org.json.JSONObject;

public class QueryRsp extends Response {

    private AccountSchema account;
    private String appRespSign, payResult, errMsg;
    private PayTypesSchema[] payTypes;

    @Override
    public void bodyReadFrom(JSONObject jsonobject) {
        if (jsonobject == null) {
            return;
        }
        JSONObject jObject = jsonobject.optJSONObject("Data");
        if (jObject == null) {
            return;
        }

        JSONObject payObject = jObject.optJSONObject("Pay");
        // Without a "Pay" object the three strings stay null. With one, optString turns each
        // missing key into an empty string, so callers see null only when "Pay" itself is absent.
        if (payObject != null) {
            appRespSign = payObject.optString("AppResp");
            payResult = payObject.optString("Result");
            errMsg = payObject.optString("Err");
        }

        account = (AccountSchema) ABSIO.decodeSchema(AccountSchema.class,
                jObject.optJSONObject("Account"));

        payTypes = (PayTypesSchema[]) ABSIO.decodeSchemaArray(
                PayTypesSchema.class, "PayTypes", jObject);
    }

    public AccountSchema getAccountInfo() {
        return account;
    }

    public String getAppRespSign() {
        return appRespSign;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getPayResult() {
        return payResult;
    }

    public PayTypesSchema[] getPayTypesSchemaList() {
        return payTypes;
    }

}
