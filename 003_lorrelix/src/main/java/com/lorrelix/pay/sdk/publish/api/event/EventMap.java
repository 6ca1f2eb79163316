/*
 * One stored event record, kept in SharedPreferences and sent as JSON under event_id, timestamp,
 * seq and event_map.
 */
package com.lorrelix.pay.sdk.publish.api.event;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

class EventMap {
    @SerializedName("event_id")
    public String name;
    @SerializedName("timestamp")
    public int stamp;
    @SerializedName("seq")
    public String seq;
    @SerializedName("event_map")
    public Map<String, Object> events;
}
