/*
 * Decodes a password check reply, taking the "PayTypes" array and the "Account" section from
 * "Data" via ABSIO for the two getters. A null body or a missing "Data" leaves both fields null.
 */
package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.framwork.ABSIO;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.schemas.AccountSchema;
import com.fentenix.interfaces.network.protocol.schemas.PayTypesSchema;

import org.json.JSONObject;

public class VerifyPasswordResponse extends Response {

    private PayTypesSchema[] payTypes;
    private AccountSchema account;

    @Override
    public void bodyReadFrom(JSONObject jsonobject) {
        if (jsonobject == null) {
            return;
        }
        JSONObject jObject = jsonobject.optJSONObject("Data");
        if (jObject == null) {
            return;
        }

        payTypes = (PayTypesSchema[]) ABSIO.decodeSchemaArray(
                PayTypesSchema.class, "PayTypes", jObject);
        account = (AccountSchema) ABSIO.decodeSchema(AccountSchema.class,
                jObject.optJSONObject("Account"));
    }

    public PayTypesSchema[] getPayTypesSchema() {
        return payTypes;
    }

    /**
     * Returns the stored field, which is null until bodyReadFrom has found a "Data" object.
     */
    public AccountSchema getAccountSchema() {
        return account;
    };
}
