/*
 * Decodes a payment order reply into public fields. The "OT" and "TT" strings and a client config
 * come straight from "Data". The order ID, pay parameters, invoke value and channel details are
 * copied out of a decoded "PayOrder" section. Callers read the public fields after bodyReadFrom;
 * if "PayOrder" decodes to null, those fields keep their defaults, such as ChannelID 0.
 */
package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.framwork.ABSIO;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.schemas.ClientCfg_Schema;
import com.fentenix.interfaces.network.protocol.schemas.PayOrderSchema;

import org.json.JSONObject;

public class PayOrderRsp extends Response {

    private final static String TAG = PayOrderRsp.class.getSimpleName();
    public String TT, OT;
    public String ID;
    public String PayParam;
    public String Invoke;
    public String Channel;// 充值渠道
    public int ChannelID;
    public ClientCfg_Schema clientCfg;
    public boolean isHidden = false; // HiddenFlag 为 "Y" 时为 true
    private PayOrderSchema payOrder;

    @Override
    public void bodyReadFrom(JSONObject jsonobject) {
        if (jsonobject == null) {
            return;
        }
        JSONObject jObject = jsonobject.optJSONObject("Data");
        if (jObject == null) {
            return;
        }

        // Any exception during decoding is printed and swallowed, so fields set before the failure
        // keep their values and the rest keep their defaults.
        try {
            OT = jObject.optString("OT");
            TT = jObject.optString("TT");
            clientCfg = (ClientCfg_Schema) ABSIO.decodeSchema(
                    ClientCfg_Schema.class,
                    jObject.optJSONObject("ClientCfg"));
            payOrder = (PayOrderSchema) ABSIO.decodeSchema(
                    PayOrderSchema.class,
                    jObject.optJSONObject("PayOrder"));
            if (payOrder != null) {
                ID = payOrder.ID;
                PayParam = payOrder.PayParam;
                Invoke = payOrder.Invoke;
                Channel = payOrder.Channel;
                ChannelID = payOrder.ChannelID;
                // "Y".equals(...) gives false for a null HiddenFlag rather than throwing.
                isHidden = "Y".equals(payOrder.HiddenFlag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
