/*
 * Reads an error reply's "Msg" text and "Code" number from the top level of the JSON, not from a
 * "Data" object.
 */
package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.framwork.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorRsp extends Response {
    /**
     * Stays -1 when the reply has no "Code" key or when parsing fails before it is read.
     */
    private int retCode=-1;
    private String errorMsg;
    @Override
    public void bodyReadFrom(JSONObject rsp) {
        try {
            if(rsp==null){
                return;
            }
            if(rsp.has("Msg")){
                errorMsg=rsp.getString("Msg");
            }
            // Msg is read first, so if getInt throws on a non-numeric Code, the message is kept
            // while retCode stays -1.
            if(rsp.has("Code")){
                retCode=rsp.getInt("Code");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public String getErrorMsg(){
        return errorMsg;
    }
    public int getRetCode(){
        return retCode;
    }

}
