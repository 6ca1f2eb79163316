/*
 * Supplies grid cells for a list of BannerItem entries; each cell is a square vertical
 * LinearLayout, built in code, with a fixed icon above the item's name. ItemHolder either builds a
 * new cell or reads the icon and label back out of a recycled one, and getView then writes the
 * name into the label.
 */
package com.lorrelix.pay.sdk.publish.ui;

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
import com.lorrelix.pay.sdk.publish.model.BannerItem;

class NavItemAdapter extends BaseListAdapter<BannerItem> {

    NavItemAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is created anew on each call and keeps nothing but references to the cell's
        // views.
        ItemHolder holder = new ItemHolder(convertView);
        BannerItem item = getItem(position);
        if (item != null) {
            String label = item.name;
            String imgIconUrl = item.icon;
            String url = item.link;

            // Only the name is written into the cell; the icon stays the fixed resource set when
            // the cell was built.
            holder.label.setText(label);
        }


        return holder.root;
    }


    /**
     * The cell relies on the child order it builds: the icon is child 0 and the label child 1,
     * which is how a recycled view is read back.
     */
    private class ItemHolder {
        LinearLayout root;
        ImageView icon;
        TextView label;


        @SuppressWarnings("PointlessArithmeticExpression")
        ItemHolder(View convertView) {
            if (convertView == null) {
                root = new LinearLayout(context);
                // The cell's side is ITEM_SIZE_DP converted to pixels, the same size
                // PersonalCenterFragment.adjustGridLayout uses for the grid, so cell size and grid
                // size stay in step.
                int rootSize = Utils.dp2px(context, PersonalCenterFragment.ITEM_SIZE_DP / 1);
                AbsListView.LayoutParams rootLp = new AbsListView.LayoutParams(rootSize, rootSize);
                root.setOrientation(LinearLayout.VERTICAL);
                root.setGravity(Gravity.CENTER);
                root.setLayoutParams(rootLp);

                icon = new ImageView(context);
                AbsListView.LayoutParams imgLp = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
                icon.setLayoutParams(imgLp);
                icon.setImageResource(Res.getInstance(context).getMipmap(Rm.mipmap.personal_icon));
                root.addView(icon);

                label = new TextView(context);
                AbsListView.LayoutParams titleLp = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
                label.setLayoutParams(titleLp);
                root.addView(label);
            } else {
                // A recycled view has to be a cell built by this holder; any other view would fail
                // these casts.
                root = (LinearLayout) convertView;
                icon = (ImageView) root.getChildAt(0);
                label = (TextView) root.getChildAt(1);
            }
        }
    }
}
