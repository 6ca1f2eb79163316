/*
 * Pulls the "Cards" array out of a reply's "Data" object and decodes it into CardSchema entries
 * for getCardSchema. With no body or no "Data", cards stays null.
 */
package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.framwork.ABSIO;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.schemas.CardSchema;

import org.json.JSONObject;

public class ObtainCardPaymentResponse extends Response{
    private final String cardsKey = "Cards";
    private CardSchema[] cards;

    @Override
    public void bodyReadFrom(JSONObject jsonobject) {
        if (jsonobject == null) {
            return;
        }
        JSONObject jObject = jsonobject.optJSONObject("Data");
        if (jObject == null)
            return;
        
        cards = (CardSchema[]) ABSIO.decodeSchemaArray(CardSchema.class, cardsKey, jObject);
    }
    
    /**
     * Returns the stored array itself, not a copy.
     */
    public CardSchema[] getCardSchema(){
        return cards;
    }
}
