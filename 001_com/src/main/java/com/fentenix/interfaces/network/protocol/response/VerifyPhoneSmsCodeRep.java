/*
 * Decodes an SMS code verification reply by passing the "Verify" object inside "Data" to
 * ABSIO.decodeSchema and keeping the result for getVerifySchema.
 */
package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.framwork.ABSIO;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.schemas.VerifySchema;

import org.json.JSONObject;

public class VerifyPhoneSmsCodeRep extends Response {

    private VerifySchema verify;

    @Override
    public void bodyReadFrom(JSONObject response) {
        if (response == null) {
            return;
        }
        JSONObject jObject = response.optJSONObject("Data");
        // With no "Data" object, verify stays null, so getVerifySchema returns null.
        if (jObject == null)
            return;

       
        verify = (VerifySchema) ABSIO.decodeSchema(VerifySchema.class,
                jObject.optJSONObject("Verify"));
        
    }

    public VerifySchema getVerifySchema() {
        return verify;
    }

}
