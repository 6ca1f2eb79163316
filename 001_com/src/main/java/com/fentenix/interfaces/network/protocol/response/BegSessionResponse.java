/*
 * Turns the JSON body of a session-start reply into typed parts. It steps into the "Data" object
 * and decodes the transaction, client config, pay types, auth, user, account and notify sections
 * through ABSIO. It also reads the password public key string. bodyReadFrom must run before the
 * getters are used, since they only return the fields it filled. If the body or its "Data" object
 * is null, every field stays null.
 */
package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.Cryptor.RSAConfig;
import com.fentenix.interfaces.network.framwork.ABSIO;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.schemas.AccountSchema;
import com.fentenix.interfaces.network.protocol.schemas.AuthSchema;
import com.fentenix.interfaces.network.protocol.schemas.ClientCfg_Schema;
import com.fentenix.interfaces.network.protocol.schemas.NotifySchema;
import com.fentenix.interfaces.network.protocol.schemas.PayTypesSchema;
import com.fentenix.interfaces.network.protocol.schemas.TransSchema;
import com.fentenix.interfaces.network.protocol.schemas.UserSchema;

import org.json.JSONObject;

public class BegSessionResponse extends Response{
    private ClientCfg_Schema clientCfg;
    private PayTypesSchema[] payTypes;
    private TransSchema trans;
    private AuthSchema auth;
    private UserSchema user;
    private AccountSchema account;
    private NotifySchema notify;
    private String pwdPublicKey;

    @Override
    public void bodyReadFrom(JSONObject jsonobject) {
        if (jsonobject == null) {
            return;
        }
        // optJSONObject gives null both when "Data" is missing and when its value is not a JSON
        // object, so either case ends parsing with no field set.
        JSONObject jObject = jsonobject.optJSONObject("Data");
        if (jObject == null) {
            return;
        }
        trans = (TransSchema) ABSIO.decodeSchema(TransSchema.class,
                jObject.optJSONObject("Trans"));

        clientCfg = (ClientCfg_Schema) ABSIO.decodeSchema(
                ClientCfg_Schema.class,
                jObject.optJSONObject("ClientCfg"));

        // Pay types are decoded as an array, so ABSIO is given the "PayTypes" key and the parent
        // object rather than a child already looked up here.
        payTypes = (PayTypesSchema[]) ABSIO.decodeSchemaArray(
                PayTypesSchema.class, "PayTypes", jObject);

        auth = (AuthSchema) ABSIO.decodeSchema(AuthSchema.class,
                jObject.optJSONObject("Auth"));

        user = (UserSchema) ABSIO.decodeSchema(UserSchema.class,
                jObject.optJSONObject("User"));

        account = (AccountSchema) ABSIO.decodeSchema(AccountSchema.class,
                jObject.optJSONObject("Account"));
        notify = (NotifySchema) ABSIO.decodeSchema(NotifySchema.class,
                jObject.optJSONObject("Notify"));
        // optString yields an empty string, not null, when the key named by
        // RSAConfig.PUBLIC_KEY_pwd is absent, so pwdPublicKey is non-null whenever "Data" was
        // present.
        pwdPublicKey = jObject.optString(RSAConfig.PUBLIC_KEY_pwd);
    }
    
    
    
    
    public AccountSchema getAccountSchema() {
        return account;
    }

    public AuthSchema getAuthSchema() {
        return auth;
    }

    public ClientCfg_Schema getClientCfg() {
        return clientCfg;
    }


    public PayTypesSchema[] getPayTypesSchema() {
        return payTypes;
    }
    
    public TransSchema getTransSchema() {
        return trans;
    }
    
    public UserSchema getUserSchema(){
        return user;
    }
    
    public NotifySchema getNotifySchema(){
        return notify;
    }

    /** 服务器下发的密码加密公钥 */
    public String getPwdPublicKey() {
        return pwdPublicKey;
    }
}
