/*
 * Builds AbsListView cells for BannerItem entries. Each cell is a 115 dp square vertical
 * LinearLayout with a fixed personal icon above a text label. getView wraps the recycled view in a
 * ViewHolder, which either creates the cell in code or reuses the view passed in. It then sets
 * only the label, to the item's name; the icon never changes per item.
 */
package com.lorrelix.pay.sdk.publish.account;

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
import com.lorrelix.pay.sdk.publish.model.BannerItem;

class PersonalIconAdapter extends BaseListAdapter<BannerItem> {

    PersonalIconAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new holder is made on every call and is not stored as a view tag, so a reused cell's
        // parts are found again by child position.
        ViewHolder viewHolder = new ViewHolder(convertView);
        BannerItem item = getItem(position);
        // A null item leaves the label showing whatever text the reused cell already had.
        if (item != null) {
            String name = item.name;
            String icon = item.icon;
            String link = item.link;
            viewHolder.label.setText(name);
        }

        return viewHolder.layout;
    }

    private class ViewHolder {
        LinearLayout layout;
        ImageView icon;
        TextView label;

        ViewHolder(View convertView) {
            if (convertView == null) {
                layout = new LinearLayout(context);
                // 115 dp is converted to pixels for the current screen, and the same value is used
                // for width and height.
                int size = Utils.dp2px(context, 115);
                AbsListView.LayoutParams layoutParams1 = new AbsListView.LayoutParams(size, size);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setGravity(Gravity.CENTER);
                layout.setLayoutParams(layoutParams1);

                icon = new ImageView(context);
                AbsListView.LayoutParams layoutParams2 = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                icon.setLayoutParams(layoutParams2);
                icon.setImageResource(Res.getInstance(context).getMipmap(Rm.mipmap.personal_icon));
                layout.addView(icon);

                label = new TextView(context);
                AbsListView.LayoutParams layoutParams3 = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                label.setLayoutParams(layoutParams3);
                layout.addView(label);
            } else {
                // Reuse depends on the order of the addView calls above: child 0 is the icon and
                // child 1 the label. A convertView with another layout would fail these casts.
                layout = (LinearLayout) convertView;
                icon = (ImageView) layout.getChildAt(0);
                label = (TextView) layout.getChildAt(1);
            }
        }
    }
}
