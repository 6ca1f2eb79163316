/*
 * A grid adapter for IconLink items, where each cell is a square vertical LinearLayout, ITEM_WIDTH
 * dp on a side from PersonalCenterDialog, holding an icon and the item's name. getView either
 * builds a new cell or reuses convertView through ItemHolder, then sets only the name text, so
 * every icon shows the same personal_icon image.
 */
package com.lorrelix.pay.sdk.publish.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.abc.def.ghi.Res;
import com.abc.def.ghi.Rm;
import com.abc.def.ghi.Utils;
import com.lorrelix.pay.sdk.publish.account.BaseListAdapter;
import com.lorrelix.pay.sdk.publish.model.IconLink;

public class PersonalCenterAdapter extends BaseListAdapter<IconLink> {


    public PersonalCenterAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new ItemHolder is made on every call and is not stored as a view tag, so reuse means
        // reading the children of convertView again.
        ItemHolder holder = new ItemHolder(convertView);
        IconLink item = getItem(position);
        if (item != null) {
            String text = item.name;
            String icon = item.icon;
            String btn = item.link;

            holder.name.setText(text);
        }
        return holder.root;
    }

    private class ItemHolder {
        LinearLayout root;
        ImageView icon;
        TextView name;

        ItemHolder(View view) {
            if (view == null) {
                // With no view to reuse, the whole cell is built in code without a layout
                // resource.
                root = new LinearLayout(context);
                AbsListView.LayoutParams viewParams = new AbsListView.LayoutParams(
                        Utils.dp2px(context, PersonalCenterDialog.ITEM_WIDTH),
                        Utils.dp2px(context, PersonalCenterDialog.ITEM_WIDTH));
                root.setOrientation(LinearLayout.VERTICAL);
                root.setGravity(Gravity.CENTER);
                root.setLayoutParams(viewParams);

                icon = new ImageView(context);
                AbsListView.LayoutParams iconParams = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.WRAP_CONTENT,
                        AbsListView.LayoutParams.WRAP_CONTENT);
                icon.setLayoutParams(iconParams);
                icon.setImageResource(Res.getInstance(context.getApplicationContext()).getMipmap(Rm.mipmap.personal_icon));
                root.addView(icon);

                name = new TextView(context);
                AbsListView.LayoutParams nameParams = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.WRAP_CONTENT,
                        AbsListView.LayoutParams.WRAP_CONTENT);
                name.setLayoutParams(nameParams);
                root.addView(name);
            } else {
                // Reuse depends on the child order set above: index 0 must be the ImageView and
                // index 1 the TextView, and convertView must be a LinearLayout, or the casts fail.
                root = (LinearLayout) view;
                icon = (ImageView) root.getChildAt(0);
                name = (TextView) root.getChildAt(1);
            }
        }
    }
}
