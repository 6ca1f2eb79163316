/*
 * Decodes a recharge listing reply. From "Data" it takes the client config, user and account
 * sections, plus two arrays: the recharge types and the selectable recharge options. Each is kept
 * for its getter, so bodyReadFrom must run before any getter. With no body or no "Data", every
 * field stays null.
 */
package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.framwork.ABSIO;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.schemas.AccountSchema;
import com.fentenix.interfaces.network.protocol.schemas.ClientCfg_Schema;
import com.fentenix.interfaces.network.protocol.schemas.PayTypesSchema;
import com.fentenix.interfaces.network.protocol.schemas.RechargeSelectsSchema;
import com.fentenix.interfaces.network.protocol.schemas.UserSchema;

import org.json.JSONObject;

public class QueryChargeListResponse extends Response {

    private PayTypesSchema[] payTypes;
    private RechargeSelectsSchema[] rechargeSelects;
    private ClientCfg_Schema clientCfg;
    private UserSchema user;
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
        clientCfg = (ClientCfg_Schema) ABSIO.decodeSchema(
                ClientCfg_Schema.class,
                jObject.optJSONObject("ClientCfg"));

        // The recharge types are read from the "RechrTypes" key but stored as PayTypesSchema
        // entries, so getRechrTypes hands back pay type objects. Changing the key here would leave
        // that list without the "RechrTypes" data.
        payTypes = (PayTypesSchema[]) ABSIO.decodeSchemaArray(
                PayTypesSchema.class, "RechrTypes", jObject);

        user = (UserSchema) ABSIO.decodeSchema(UserSchema.class,
                jObject.optJSONObject("User"));

        account = (AccountSchema) ABSIO.decodeSchema(AccountSchema.class,
                jObject.optJSONObject("Account"));

        // The selectable recharge options come from the "Selects" key and are what getRechrSelects
        // returns.
        rechargeSelects = (RechargeSelectsSchema[]) ABSIO.decodeSchemaArray(
                RechargeSelectsSchema.class, "Selects", jObject);

    }

    public AccountSchema getAccountSchema() {
        return account;
    }

    public ClientCfg_Schema getClientCfg() {
        return clientCfg;
    }

    public PayTypesSchema[] getRechrTypes() {
        return payTypes;
    }

    public UserSchema getUserSchema() {
        return user;
    }

    public RechargeSelectsSchema[] getRechrSelects() {
        return rechargeSelects;
    }
}
