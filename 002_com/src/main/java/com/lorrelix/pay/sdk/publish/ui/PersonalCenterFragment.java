/*
 * Shows a grid of navigation entries, each opening a web view at its link, and sizes the
 * surrounding container to fit the grid. Entries are first read from a SharedPreferences cache
 * under NAV_LIST_KEY, then fetched from the server, and a successful fetch rewrites that cache.
 * hasCachedNav ties the two steps together: with a cache the list appears at once without a
 * spinner and fresh data is only stored; without one the spinner runs and the fetched list is
 * loaded into the grid from the cache. A result from the web view is passed straight back to this
 * fragment's own caller.
 */
package com.lorrelix.pay.sdk.publish.ui;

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
import com.lorrelix.pay.sdk.publish.api.SdkApiClient;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.model.BannerItem;
import com.lorrelix.pay.sdk.publish.model.BannerList;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PersonalCenterFragment extends BaseFragment
                                    implements AdapterView.OnItemClickListener {
    /**
     * Columns are capped at MAX_COLUMNS and floored at one; each cell is ITEM_SIZE_DP wide and
     * tall, converted to pixels.
     */
    private static final int MAX_COLUMNS = 3;
    protected static final int ITEM_SIZE_DP = 115;
    private static final int MIN_COLUMNS = 1;

    private static final String NAV_LIST_KEY = "nav_list";

    private GridView gridView;
    private NavItemAdapter navAdapter;

    /**
     * Set only when a non-empty cached list was shown; it decides whether fetchNavList shows a
     * spinner and whether it refreshes the grid.
     */
    private boolean hasCachedNav = false;

    @Override
    protected String getContentView() {
        return Rm.layout.personal_center_layout;
    }

    @Override
    protected void initView(View view , Bundle savedInstanceState) {
        gridView = (GridView) findViewById(Rm.id.gv_h5);
        fullScreen();
        LinearLayout contentView = getContainerView();
        if (contentView != null) {
            // Gives the container a one-cell minimum height before any items are known.
            contentView.setMinimumHeight(dp2px(ITEM_SIZE_DP));
        }

        navAdapter = new NavItemAdapter(mContext);
        gridView.setAdapter(navAdapter);
        gridView.setOnItemClickListener(this);
        // Run on the still-empty adapter, this sizes the container to a single cell until data
        // arrives.
        adjustGridLayout(gridView);

        loadCachedNavList();


        User user = AccountManager.getInstance().getUserFromPrefList();
        // Without a stored user only cached entries are shown and no request is made.
        if (user != null) {
            fetchNavList (new UserReq(user, mContext));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BannerItem navItem = (BannerItem) gridView.getItemAtPosition(position);
        String url = navItem.link;
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        startFragmentForResult("web_view", bundle, 100);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Any result from the web view, whatever its request code, is forwarded to this fragment's
        // caller and the center closes.
        setResult(resultCode, data);
        finish();
    }

    private void loadCachedNavList() {
        List<BannerItem> cachedNavList
                = SharedPreferencesUtil.getListData(NAV_LIST_KEY, BannerItem.class);
        // A null or empty cache leaves the adapter and hasCachedNav untouched.
        if (cachedNavList != null && cachedNavList.size() > 0) {
            hasCachedNav = true;
            // Clearing first makes a reload replace entries rather than append them.
            navAdapter.clear();
            navAdapter.addAll(cachedNavList);
            navAdapter.notifyDataSetChanged();
            adjustGridLayout(gridView);
        }
    }

    private void fetchNavList(UserReq userReq) {
        if (!hasCachedNav) {
            showProgress(true);
        }

        int curTimeStamp = AccountManager.getInstance().currentTimestamp();
        Call<ServerResponse<BannerList>> call
                = SdkApiClient.getApi().getNavList(curTimeStamp, userReq);
        call.enqueue(new Callback<ServerResponse<BannerList>>() {
            @Override
            public void onResponse(Call<ServerResponse<BannerList>> call,
                                   Response<ServerResponse<BannerList>> svrRsp) {
                // Apart from the log, non-200 responses are dropped silently and whatever list is
                // already shown stays.
                if (svrRsp.code() != 200) {
                    Logger.error("request  server fail. http %d", svrRsp.code());
                    showProgress(false);
                    return;
                }

                ServerResponse<BannerList> serverRsp = svrRsp.body();
                Logger.debug("getNavList svrRsp.result = " + serverRsp.result);
                showProgress(false);
                if (serverRsp.result == 0) {
                    // When nothing was cached yet, the fresh items are shown by reading them back
                    // from the cache; otherwise they are only stored and appear the next time this
                    // screen is built.
                    SharedPreferencesUtil.putListData(NAV_LIST_KEY, serverRsp.data.items);
                    if (!hasCachedNav) {
                        loadCachedNavList();
                    }
                }
            }

            @Override
            public void onFailure(Call<ServerResponse<BannerList>> call, Throwable t) {
                showProgress(false);
                // String.valueOf turns a missing message into the text "null" rather than failing.
                showLongToast(String.valueOf(t.getMessage()));
            }
        });

    }

    private void adjustGridLayout(GridView gridView) {
        int count = gridView.getAdapter().getCount();
        // An empty or single-item grid is treated as one item, so the container keeps one cell's
        // width and height.
        if (count <= 1) {
            count = MIN_COLUMNS > 1 ? MIN_COLUMNS : 1;
        }
        int columns = count > MAX_COLUMNS ? MAX_COLUMNS : count;
        gridView.setNumColumns(columns);

        int rootSize = dp2px(ITEM_SIZE_DP / 1);
        // Rows are count divided by columns, rounded up. With five items columns is 3, height is
        // ((5-1)/3+1) = 2 cells and width is 3 cells; with two items there is one row two cells
        // wide.
        int height = ((((count - 1)) / columns) + 1) * rootSize;
        int width;
        if (count < MAX_COLUMNS) {
            width = rootSize * count;
        } else {
            width = rootSize * MAX_COLUMNS;
        }
        LinearLayout contentView = getContainerView();
        if (contentView != null) {
            ViewGroup.LayoutParams contentLp = contentView.getLayoutParams();
            contentLp.width = width;
            contentLp.height = height;
            contentView.setMinimumHeight(height);
            contentView.setLayoutParams(contentLp);
        }
    }
}
