/*
 * Holds one analytics event: an EventType plus a map of values keyed by EventKey names.
 * EventManager reads it through getName, getItems and toString to build stored records. As a
 * Parcelable it can be passed between Android components.
 */
package com.lorrelix.pay.sdk.publish.api.event;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class EventItem implements Parcelable {
    private EventType type;
    private Map<String, Object> items;

    public EventItem(EventType type) {
        this.type = type;
        items = new HashMap<>();
    }

    /**
     * Reads in the same order that writeToParcel writes: the type name first, then the map. An
     * unknown name makes EventType.valueOf throw IllegalArgumentException.
     */
    private EventItem(Parcel in) {
        type = EventType.valueOf(in.readString());
        items = new HashMap<>();
        in.readMap(this.items, HashMap.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static Creator<EventItem> CREATOR = new Creator<EventItem>() {
        @Override
        public EventItem createFromParcel(Parcel in) {
            return new EventItem(in);
        }

        @Override
        public EventItem[] newArray(int size) {
            return new EventItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type.name());
        dest.writeMap(items);
    }

    public String getName() {
        return type.name();
    }

    /**
     * Empty or null strings are dropped, so addItem(key, "") changes nothing. A null value is not
     * a String, however, so it is stored as null.
     */
    public void addItem(EventKey key, Object value) {
        if (value instanceof String) {
            String str = (String)value;
            if (TextUtils.isEmpty(str)) return;
            items.put(key.name(), value);
        } else {
            items.put(key.name(), value);
        }
    }

    /**
     * Returns the live map, so changes made by the caller show up in this item.
     */
    public Map<String, Object> getItems() {
        return items;
    }

    public boolean isEmpty() {
        return items.size() == 0;
    }

    @Override
    public String toString() {
        // Produces text such as splash{name:abc,level:3}, with keys in HashMap iteration order.
        // EventManager hashes this text into the event seq.
        StringBuilder buf = new StringBuilder(type.toString());
        buf.append("{");
        boolean first = true;
        for (String key : items.keySet()) {
            if (!first) {
                buf.append(",");
            }
            first = false;
            buf.append(key);
            buf.append(":");
            buf.append(items.get(key));
        }
        buf.append("}");
        return buf.toString();
    }
}
