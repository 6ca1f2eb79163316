/*
 * Shows a grid of navigation icons, each of which opens its link in a web view, and sizes the
 * container to fit the grid. initView binds the adapter, fills it from the SharedPreferences
 * cache, and asks the server for the list when a user is logged in. A successful reply is written
 * back to the cache. The grid is refilled from that cache only if nothing was cached at start, so
 * an already cached list stays on screen until a later load. adjustGridLayout runs after each
 * refill because the container size depends on the item count.
 */
package com.lorrelix.pay.sdk.publish.account;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.abc.def.ghi.Rm;
import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.library.modle.UserReq;
import com.lorrelix.pay.sdk.library.ui.BaseFragment;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.library.utils.SharedPreferencesUtil;
import com.lorrelix.pay.sdk.publish.api.UserApi;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.inner.PaySdkFacade;
import com.lorrelix.pay.sdk.publish.model.BannerItem;
import com.lorrelix.pay.sdk.publish.model.BannerList;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 个人中心
 */
public class PersonalCenterFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private GridView navGrid;
    private PersonalIconAdapter navAdapter;

    private static final int MAX_COLUMNS = 3;
    protected static final int ITEM_HEIGHT_DP = 115;
    private static final int MIN_COLUMNS = 1;

    /**
     * Computed once when the class is initialised, so it keeps the appId value of that moment and
     * gives each app its own cache entry.
     */
    private static final String NAV_LIST_CACHE_KEY = "nav_list_" + PaySdkFacade.appId;

    /**
     * Set once cached items are shown; it suppresses the progress indicator and stops a fresh
     * reply from replacing the visible list.
     */
    private boolean navLoadedFromCache = false;

    @Override
    protected String getContentView() {
        return Rm.layout.personal_center_layout;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        navGrid = (GridView) findViewById(Rm.id.gv_h5);
        fullScreen();
        LinearLayout rootView = getContainerView();
        if (rootView != null) {  // 预设 minHeight
            // Gives the container one cell's height before any items arrive.
            rootView.setMinimumHeight(dp2px(ITEM_HEIGHT_DP));
        }

        navAdapter = new PersonalIconAdapter(mContext);
        navGrid.setAdapter(navAdapter);
        navGrid.setOnItemClickListener(this);

        // The adapter is still empty here, so this sizes the container to a single cell, one
        // item-size wide and tall.
        adjustGridLayout(navGrid);


        loadCachedNavList();

        User user = AccountManager.getInstance().getUser();
        if (user != null) {  // 用户存在，启动请求
            requestNavList(new UserReq(user, mContext));
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BannerItem item = (BannerItem) navGrid.getItemAtPosition(position);
        String url = item.link;

        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        // The web view's result comes back through onFragmentResult with request code 100.
        startFragmentForResult("web_view", bundle, 100);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Passes whatever the web view returned on to this fragment's caller and closes it,
        // without checking the request code.
        setResult(resultCode, data);
        finish();
    }


    private void loadCachedNavList() {
        List<BannerItem> cache = SharedPreferencesUtil.getListData(NAV_LIST_CACHE_KEY, BannerItem.class);
        // An absent or empty cache leaves the adapter untouched and the flag false.
        if (cache != null && cache.size() > 0) {
            navLoadedFromCache = true;
            navAdapter.clear();
            navAdapter.addAll(cache);
            navAdapter.notifyDataSetChanged();
            adjustGridLayout(navGrid);
        }
    }

    private void requestNavList(final UserReq userReq) {
        if (!navLoadedFromCache) {
            showProgress(true);
        }
        int timestamp = AccountManager.getInstance().currentTimestamp();
        Call<ServerResponse<BannerList>> call = UserApi.getInstance().getNavList(timestamp, userReq);

        call.enqueue(new Callback<ServerResponse<BannerList>>() {
            @Override
            public void onResponse(Call<ServerResponse<BannerList>> call, Response<ServerResponse<BannerList>> response) {
                showProgress(false);
                // Non-200 replies are only logged, and the list on screen stays as it was.
                if (response.code() != 200) {
                    Logger.error("request  server fail. http %d", response.code());
                    return;
                }

                ServerResponse<BannerList> svrRsp = response.body();
                Logger.debug("getNavList svrRsp.result = " + svrRsp.result);

                if (svrRsp.result == 0) {
                    showProgress(false);
                    BannerList bannerList = svrRsp.data;

                    // The server list is saved first so that the view is filled from the cache,
                    // the same path used at start.
                    SharedPreferencesUtil.putListData(NAV_LIST_CACHE_KEY, bannerList.items);

                    if (!navLoadedFromCache) {
                        loadCachedNavList();
                    }
                }
            }

            @Override
            public void onFailure(Call<ServerResponse<BannerList>> call, Throwable t) {
                showProgress(false);
                Logger.error("getNavList request fail: " + t);
                showLongToast(String.valueOf(t.getMessage()));
            }
        });
    }

    private void adjustGridLayout(GridView gridView) {
        int itemCount = gridView.getAdapter().getCount();
        // A count of zero is treated as one, so the column count and the row division below never
        // work with zero.
        if (itemCount <= MIN_COLUMNS) {
            itemCount = MIN_COLUMNS;
        }

        int columnCount = itemCount;
        if (columnCount >= MAX_COLUMNS) {
            columnCount = MAX_COLUMNS;
        }

        gridView.setNumColumns(columnCount);  //列数

        int itemSize = dp2px(ITEM_HEIGHT_DP);
        // Ceiling division: 5 items in 3 columns gives (5-1)/3+1 = 2 rows, so the height is 2
        // cells and the width 3 cells, each cell 115dp square.
        int rowCount = (itemCount - 1) / columnCount + 1;
        int height = itemSize * rowCount;

        int width;
        int rowMaxCount = columnCount;
        if (itemCount > rowMaxCount) {
            width = rowMaxCount * itemSize;
        } else {  //item 不满一行
            // Here itemCount equals columnCount; for example, 2 items give 2 columns and a width
            // of 2 cells.
            width = itemCount * itemSize;
        }

        // 对整个 rootView 指定宽高
        LinearLayout rootView = getContainerView();
        if (rootView != null) {
            ViewGroup.LayoutParams layout = rootView.getLayoutParams();
            layout.width = width;
            layout.height = height;
            // The minimum height is updated as well, replacing the one-cell minimum set in
            // initView.
            rootView.setMinimumHeight(height);
            rootView.setLayoutParams(layout);
        }
    }


}
