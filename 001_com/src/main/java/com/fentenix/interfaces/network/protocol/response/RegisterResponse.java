/*
 * Decodes a registration reply into auth, user, account and transaction sections from "Data" via
 * ABSIO.decodeSchema, and a "PayTypes" list via ABSIO.decodeSchemaArray. Each result is kept for
 * its getter, so bodyReadFrom must run before the getters are used. A null body or a missing
 * "Data" leaves all five fields null.
 */
package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.framwork.ABSIO;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.schemas.AccountSchema;
import com.fentenix.interfaces.network.protocol.schemas.AuthSchema;
import com.fentenix.interfaces.network.protocol.schemas.PayTypesSchema;
import com.fentenix.interfaces.network.protocol.schemas.TransSchema;
import com.fentenix.interfaces.network.protocol.schemas.UserSchema;

import org.json.JSONObject;

public class RegisterResponse extends Response {

    private AuthSchema auth;
    private UserSchema user;
    private AccountSchema account;
    private TransSchema trans;
    private PayTypesSchema[] payTypes;

    @Override
    public void bodyReadFrom(JSONObject jsonobject) {
        if (jsonobject == null) {
            return;
        }
        // optJSONObject returns null both for a missing "Data" key and for a value that is not a
        // JSON object, so either case stops parsing.
        JSONObject jObject = jsonobject.optJSONObject("Data");
        if (jObject == null) {
            return;
        }

        auth = (AuthSchema) ABSIO.decodeSchema(AuthSchema.class,
                jObject.optJSONObject("Auth"));

        user = (UserSchema) ABSIO.decodeSchema(UserSchema.class,
                jObject.optJSONObject("User"));

        account = (AccountSchema) ABSIO.decodeSchema(AccountSchema.class,
                jObject.optJSONObject("Account"));

        trans = (TransSchema) ABSIO.decodeSchema(TransSchema.class,
                jObject.optJSONObject("Trans"));

        // This call alone passes the parent object and the key, because the array decoder does its
        // own lookup.
        payTypes = (PayTypesSchema[]) ABSIO.decodeSchemaArray(
                PayTypesSchema.class, "PayTypes", jObject);
    }

    public AuthSchema getAuthSchema() {
        return auth;
    }

    public UserSchema getUserSchema() {
        return user;
    }

    public AccountSchema getAccountSchema() {
        return account;
    }

    public TransSchema getTransSchema() {
        return trans;
    }

    public PayTypesSchema[] getPayTypesSchema() {
        return payTypes;
    }

}
