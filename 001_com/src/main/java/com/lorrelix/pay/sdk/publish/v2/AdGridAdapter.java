/*
 * Backs the grid of ad cells with a list of AdItem. getView binds each cell's icon, title and
 * button label, and the label depends on whether the item's package is installed. It attaches one
 * debounced click listener to the cell and its button. A click on an item that is not installed
 * first tries to launch a fixed package, passing the item's appid as an extra. If that package has
 * no launch intent, it opens the item's apk URL through a chooser. clearItems and addItems refresh
 * the grid, but addItem does not.
 */
package com.lorrelix.pay.sdk.publish.v2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.abc.def.ghi.Res;
import com.abc.def.ghi.Rm;
import com.abc.def.ghi.Utils;
import com.lorrelix.pay.sdk.library.nodoubleclick.DebounceClick;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.library.utils.ToastUtil;
import com.lorrelix.pay.sdk.publish.api.model.AdItem;
import com.lorrelix.pay.sdk.publish.util.AppUtils;
import com.lorrelix.pay.sdk.publish.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作广告列表数据源
 */
class AdGridAdapter extends BaseAdapter {
    /**
     * Starts as an empty list. addItem appends here without notifyDataSetChanged, so a caller
     * using it must refresh the grid itself.
     */
    private List<AdItem> adItems = new ArrayList<>();
    /**
     * Package whose launch intent buildExitIntent asks for.
     */
    private static final String exitAppPackage = "com.bzia.idpaimn.cent";

    @Override
    public int getCount() {
        return adItems == null ? 0 : adItems.size();
    }

    @Override
    public AdItem getItem(int position) {
        // An out-of-range position throws IndexOutOfBoundsException, as List.get does.
        return adItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are cleared or inserted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Res maps resource names to ids; a non-positive id means the name did not resolve.
        final Res res = Res.getInstance(parent.getContext());
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            int resId = res.getLayout(Rm.layout.badam_ad_list_item_view);
            if (resId <= 0) {
                return null;
            }
            convertView = inflater.inflate(resId, null);
        }
        // A fresh holder is built on every call, recycled views included, so the child views are
        // looked up again each time.
        AdItemHolder holder = new AdItemHolder(convertView, res);
        final AdItem item = getItem(position);
        // These sizes are only logged, and on a cell's first bind they can still be 0 because it
        // has not been measured yet.
        int width = holder.icon.getMeasuredWidth();
        int height = holder.container.getMeasuredHeight();
        Logger.debug("width:" + Utils.px2dp(convertView, width) + ", height:" + Utils.px2dp(convertView, height));
        ImageLoader.load(holder.icon, item.getIcon());
        boolean exit = false;
        // An installed package gets the get_coins label and sets exit; any other gets the downLoad
        // label. The title is the same in both cases.
        if (AppUtils.isPackageInstalled(convertView.getContext(), item.getPackageName())) {
            holder.button.setText(getLocalizedString(convertView, res, Rm.string.get_coins));
            holder.title.setText(item.getText());
            exit = true;
        } else {
            holder.button.setText(getLocalizedString(convertView, res, Rm.string.downLoad));
            holder.title.setText(item.getText());
        }
        // exit is reassigned above, so it is not effectively final; the anonymous listener needs
        // this final copy.
        final boolean flag = exit;
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only items that were not installed when the cell was bound start an intent;
                // installed ones only log.
                if (!flag) {
                    // null here means the fixed package has no launch intent, so the code falls
                    // back to opening the item's apk URL.
                    Intent intent = buildExitIntent(v.getContext(), item.getAppid());
                    try {
                        if (intent == null) {
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(item.getApk()));
                            // resolveActivity returns null when no activity can handle VIEW for
                            // this URL, and in that case a toast is shown instead.
                            if (intent.resolveActivity(v.getContext().getPackageManager()) != null) {
                                // 有浏览器
                                v.getContext().startActivity(Intent.createChooser(
                                        intent,
                                        getLocalizedString(
                                                v,
                                                Res.getInstance(v.getContext()),
                                                Rm.string.select_browser_download)));
                            } else {
                                ToastUtil.showLongToast(v.getContext(), "\u60a8\u7684\u624b\u673a\u672a\u5b89\u88c5\u4efb\u4f55\u6d4f\u89c8\u5668");
                            }
                        } else {
                            v.getContext().startActivity(intent);
                        }
                    } catch (Exception e) {
                        // Exceptions from parsing the URL or starting either intent are logged and
                        // not rethrown, so a failed launch does not reach the list.
                        Logger.error(e);
                    }
                } else {
                    Logger.error("\u9886\u53d6\u91d1\u5e01");
                }
            }
        };

        // The same listener goes on the whole cell and on the button, so a tap on either does the
        // same thing.
        DebounceClick.onClick(holder.container, listener);
        DebounceClick.onClick(holder.button, listener);
        // container is convertView itself cast to LinearLayout.
        return holder.container;
    }

    public void clearItems() {
        if (adItems == null) {
            return;
        }
        adItems.clear();
        notifyDataSetChanged();
    }

    public void addItems(List<AdItem> items) {
        // A null or empty list is ignored, with no refresh.
        if (items == null || items.size() == 0) {
            return;
        }
        adItems.addAll(items);
        notifyDataSetChanged();
    }

    public void addItem(AdItem item) {
        adItems.add(item);
    }

    /**
     * Returns null when the fixed package has no launch intent. Otherwise the intent starts a new
     * task and carries the appid plus three boolean extras, all false.
     */
    private Intent buildExitIntent(Context context, int appid) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(exitAppPackage);
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Bundle bundle = new Bundle();
            bundle.putInt("extra_exit_splash_app_id", appid);
            bundle.putBoolean("extra_start_exit_splash_app", false);
            bundle.putBoolean("extra_skip_to_gift_tab", false);
            bundle.putBoolean("extra_back_to_main_page", false);
            intent.putExtras(bundle);
        }
        return intent;
    }

    /**
     * Falls back to the key itself when the string name does not resolve; for example, an unknown
     * key is shown verbatim as the text.
     */
    private String getLocalizedString(View view, Res res, String key) {
        int strId = res.getString(key);
        if (strId <= 0) {
            return key;
        }
        return view.getContext().getString(strId);
    }
}
