/*
 * Keeps the items behind an Android list adapter; subclasses build the row views, while count,
 * lookup and ids come from the backing list, emptied by clear and extended by addAll.
 */
package com.lorrelix.pay.sdk.publish.account;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;

    private List<T> items;

    protected BaseListAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when earlier items are removed.
        return position;
    }

    public void clear() {
        if (items != null)
            items.clear();
    }

    public void addAll(List<T> data) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.addAll(data);
    }
}
