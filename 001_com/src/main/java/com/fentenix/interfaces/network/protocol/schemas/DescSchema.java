/*
 * Reads a pay type's discount text and corner-tag text from JSON; PayTypesSchema decodes its
 * nested Desc object into this class. Missing keys become empty strings, and a null object changes
 * nothing.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

public class DescSchema extends ABSIO {

    public String discount;//折扣信息

    public String tag;//角标信息

    @Override
    public void readFrom(JSONObject is) throws JSONException {
        if (null == is) {
            return;
        }
        tag = is.optString("tag");
        discount = is.optString("discount");
    }

    @Override
    public JSONObject writeTo(JSONObject os) throws JSONException {
        return null;
    }

}
