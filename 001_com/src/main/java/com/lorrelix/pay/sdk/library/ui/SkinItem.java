/*
 * Pairs a view id with a map of attribute names to values and formats them for logging. A repeated
 * name overwrites the earlier value. toString gives {id:5} with no attributes and {id:5{a:1b:2}}
 * with two; the pairs have no separator and follow HashMap order.
 */
package com.lorrelix.pay.sdk.library.ui;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class SkinItem {
    private int id;
    private Map<String, String> attrs;

    public SkinItem(int id) {
        this.id = id;
        attrs = new HashMap<>();
    }


    public int getId() {
        return id;
    }

    public void addAttr(String name, String value) {
        attrs.put(name, value);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("id:");
        builder.append(id);
        if (!attrs.isEmpty())
            builder.append("{");
        Set<String> strings = attrs.keySet();
        for (String key : strings) {
            builder.append(key);
            builder.append(":");
            builder.append(attrs.get(key));

        }
        if (!attrs.isEmpty())
            builder.append("}");
        builder.append("}");
        return builder.toString();
    }
}
