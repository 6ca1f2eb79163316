/*
 * Shows the personal-center grid of IconLink entries and opens a WebDialog with the tapped entry's
 * link as "url". The list is first loaded from SharedPreferences under NAV_LIST. If AccountManager
 * has a user, the server time offset and then the nav list are fetched, and the result is stored
 * under the same key. The fresh list is shown at once only when no cache was found; otherwise it
 * appears on a later load. setGridViewParams sizes the grid and content view from the item count,
 * and onResume applies the stored width again.
 */
package com.lorrelix.pay.sdk.publish.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.abc.def.ghi.Rm;
import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.library.modle.UserReq;
import com.lorrelix.pay.sdk.library.utils.SharedPreferencesUtil;
import com.lorrelix.pay.sdk.publish.api.ApiCallback;
import com.lorrelix.pay.sdk.publish.api.TimeCallback;
import com.lorrelix.pay.sdk.publish.api.AccountApi;
import com.lorrelix.pay.sdk.publish.model.IconLink;
import com.lorrelix.pay.sdk.publish.model.NavItem;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.inner.PaySdk;

import java.util.List;

public class PersonalCenterDialog extends SecondBaseDialog implements
        AdapterView.OnItemClickListener {
    /**
     * The side of one cell in dp, also used by PersonalCenterAdapter and as the content view's
     * minimum height.
     */
    protected static final int ITEM_WIDTH = 115;
    private static final int COLS = 3;
    private static final int DEFAULT_COUNT = 1;
    private PersonalCenterAdapter adapter;
    private GridView h5Gv;
    private boolean hasCache = false;
    /**
     * Computed once when the class is initialized, so it keeps the app id that was current at that
     * moment.
     */
    private static final String NAV_LIST = "nav_list_" + PaySdk.getCurrentAppId();

    /**
     * The last width set by setGridViewParams, applied again in onResume; it starts as
     * WRAP_CONTENT.
     */
    private int mViewWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mViewHeight = ViewGroup.LayoutParams.WRAP_CONTENT;


    @Override
    protected String getContentView() {
        return Rm.layout.personal_center_layout;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        h5Gv = (GridView) findViewById(Rm.id.gv_h5);
        fullScreen();
        LinearLayout contentView = getContainerView();
        if (contentView != null) {
            contentView.setMinimumHeight(dp2px(ITEM_WIDTH));
        }
        adapter =  new PersonalCenterAdapter(mContext);
        h5Gv.setAdapter(adapter);
        h5Gv.setOnItemClickListener(this);
        setGridViewParams(h5Gv);
        // The cache is loaded before the request, so hasCache is known when getNavList decides
        // whether to show progress.
        loadCash();
        User user = AccountManager.getInstance().getUser();
        if (user != null) {
            getNavList(new UserReq(user, mContext));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The window wraps its content, and the content view takes the computed width while its
        // height is left to wrap.
        if (contView != null) {
            contView.getLayoutParams().width = mViewWidth;
            contView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> l, View view, int position, long id) {
        // This relies on the adapter holding IconLink items; the link is passed to WebDialog under
        // the "url" key.
        IconLink item = (IconLink) h5Gv.getItemAtPosition(position);
        String btnLink = item.link;
        Bundle args = new Bundle();
        args.putString("url", btnLink);
        toDialog(new WebDialog(), args);
    }

    /**
     * 加载缓存
     */
    private void loadCash() {
        List<IconLink> listData = SharedPreferencesUtil.getListData(NAV_LIST, IconLink.class);
        if (listData != null && listData.size() > 0) {
            hasCache = true;
            adapter.clear();
            adapter.addAll(listData);
            adapter.notifyDataSetChanged();
            setGridViewParams(h5Gv);
        }
    }

    /**
     * 获取拉起列表
     */
    private void getNavList(final UserReq userReq) {
        // Progress is shown only while the grid is still empty; with a cache the request runs
        // without a spinner.
        if (!hasCache) {
            showProgress(true);
        }
        AccountApi.swapServices().fetchServerTime(new TimeCallback() {
            @Override
            public void onSuccess(int serverTimeOffset) {
                AccountApi.swapServices().fetchNavList(serverTimeOffset, userReq).enqueue(new ApiCallback<NavItem>(mContext, "getNavList") {
                    @Override
                    public void success(NavItem navItem) {
                        showProgress(false);
                        // The server list always replaces the cache, but the grid is refreshed
                        // from it only when no cache was shown.
                        SharedPreferencesUtil.putListData(NAV_LIST, navItem.items);
                        if (!hasCache) {
                            loadCash();
                        }
                    }
                });
            }
        });

    }

    /**
     * 设置列数和宽高
     */
    private void setGridViewParams(GridView gridView) {
        // 设置列数
        int count = gridView.getAdapter().getCount();
        // Counts of 0 and 1 both become 1 column, so cols is never 0 in the division below.
        count = count > 1 ? count : DEFAULT_COUNT;
        int cols = count > COLS ? COLS : count;
        gridView.setNumColumns(cols);

        // 设置宽高
        int columnWidth = dp2px(ITEM_WIDTH);// item宽度
        // This is the ceiling of count / cols: with 5 items cols is 3, rows is (5 - 1) / 3 + 1 =
        // 2, the height is two cell widths and the width is three.
        int rows = (count - 1) / cols + 1;// 行数
        // 计算高度
        int dialogHeight = columnWidth * rows;
        // 计算宽度
        int dialogWidth = ((count > cols) ? cols * columnWidth : count * columnWidth);

        // Only a LinearLayout content view gets the size, and the values are also kept in
        // mViewWidth and mViewHeight for onResume.
        if (contView != null && contView instanceof LinearLayout) {
            LinearLayout contentView = (LinearLayout) contView;
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            params.width = dialogWidth;
            params.height = dialogHeight;

            mViewHeight = dialogHeight;
            mViewWidth = dialogWidth;
            contentView.setMinimumHeight(dialogHeight);
            contentView.setLayoutParams(params);
        }
    }

}
