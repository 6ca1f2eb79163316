/*
 * Holds one card payment option decoded from server JSON: code, type, name, flag F, an amount
 * limit and bounds for name and password length. readFrom parses the Limit text through
 * PayLimitParser into limitData. The default price list, contains, getMinPrice and getMaxPrice all
 * read that parsed limit, so they give null, false or -1 until readFrom has run with a valid
 * limit. The price list starts as the limit's enumerated values and can be replaced through
 * setCardPriceList.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import android.text.TextUtils;

import com.fentenix.interfaces.network.framwork.ABSIO;
import com.fentenix.utils.paylimit.PayLimit;
import com.fentenix.utils.paylimit.PayLimitParser;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CardSchema extends ABSIO {
    public int F;
    public String Code;
    public String Type;
    public String Name;
    public String Limit;
    private String lengthRange;

    private int cardNameMinLen = 0;
    private int cardNameMaxLen = 0;
    private int cardPswMinLen = 0;
    private int cardPswMaxLen = 0;
    private PayLimit limitData;
    private List cardPriceList;

    @Override
    public void readFrom(JSONObject is) throws JSONException {

        if (null == is) {
            return;
        }

        Code = is.optString("Code");
        Type = is.optString("Type");
        Name = is.optString("Name");
        lengthRange = is.optString("Len");
        F = is.optInt("F");
        Limit = is.optString("Limit");
        limitData = PayLimitParser.parseLimit(Limit);
        // Must come after parseLimit on the line above, because getDefaultCardPriceList reads
        // limitData.
        cardPriceList = getDefaultCardPriceList();

        // "Len" has the form "nameMin-nameMax|pswMin-pswMax"
        if (!TextUtils.isEmpty(lengthRange)) {
            // Example: "6-12|8-16" gives name bounds 6 and 12 and password bounds 8 and 16; a part
            // without "-", or a value without "|", leaves those bounds at 0. Integer.valueOf
            // throws NumberFormatException on a non-numeric part, and this method lets it
            // propagate.
            String[] lens = lengthRange.split("\\|");
            if (lens != null && lens.length > 1) {
                String nameLen = lens[0];
                String pswLen = lens[1];
                if (!TextUtils.isEmpty(nameLen)) {
                    String[] nameLengths = nameLen.split("-");
                    if (nameLengths!=null && nameLengths.length > 1) {
                        cardNameMinLen = Integer.valueOf(nameLengths[0]);
                        cardNameMaxLen = Integer.valueOf(nameLengths[1]);
                    }
                }

                if (!TextUtils.isEmpty(pswLen)) {
                    String[] pswLengths = pswLen.split("-");
                    if (pswLengths!=null && pswLengths.length > 1) {
                        cardPswMinLen = Integer.valueOf(pswLengths[0]);
                        cardPswMaxLen = Integer.valueOf(pswLengths[1]);
                    }
                }

            }
        }
    }

    @Override
    public JSONObject writeTo(JSONObject os) throws JSONException {
        return null;
    }

    public List getCardPriceList() {
        return cardPriceList;
    }

    public void setCardPriceList(List userPriceList) {
        cardPriceList = userPriceList;
    }

    /**
     * Returns the enumerated amounts only when the limit parsed as valid and has an enum part with
     * values; a range-only or missing limit gives null.
     */
    public List getDefaultCardPriceList() {
        if (limitData != null && limitData.isValid() && limitData.enumLimit != null && limitData.enumLimit.getValues() != null)
            return limitData.enumLimit.getValues();
        else
            return null;
    }

    /**
     * Membership is decided by the parsed limit; without a valid limit every amount is rejected.
     */
    public boolean contains(int num) {
        if (limitData != null && limitData.isValid()) {
            return limitData.contains(num);
        }
        return false;
    }

    /**
     * Takes the bound from the enum part when the type is "ENUM" or from the range part when it is
     * "IRANGE"; any other type, a missing part or an invalid limit returns -1.
     */
    public int getMinPrice() {
        if (limitData != null && limitData.isValid()) {
            if (limitData.getType().equals("ENUM") && limitData.enumLimit != null) {
                return limitData.enumLimit.getMin();
            } else if (limitData.getType().equals("IRANGE") && limitData.rangeLimit != null)
                return limitData.rangeLimit.getMin();
        }
        return -1;
    }

    /**
     * Same selection as getMinPrice, returning the upper bound or -1.
     */
    public int getMaxPrice() {
        if (limitData != null && limitData.isValid()) {
            if (limitData.getType().equals("ENUM") && limitData.enumLimit != null) {
                return limitData.enumLimit.getMax();
            } else if (limitData.getType().equals("IRANGE") && limitData.rangeLimit != null) {
                return limitData.rangeLimit.getMax();
            }
        }
        return -1;

    }

    /**
     * The four length bounds stay 0 unless readFrom found a well-formed Len value.
     */
    public int getCardNameMaxLen() {
        return cardNameMaxLen;
    }

    public int getCardNameMinLen() {
        return cardNameMinLen;
    }

    public int getCardPswMaxLen() {
        return cardPswMaxLen;
    }

    public int getCardPswMinLen() {
        return cardPswMinLen;
    }

}
