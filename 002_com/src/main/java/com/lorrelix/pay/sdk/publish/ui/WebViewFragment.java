package com.lorrelix.pay.sdk.publish.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.abc.def.ghi.Rm;
import com.tencent.smtt.sdk.WebSettings;
import com.lorrelix.pay.sdk.publish.SdkConfig;
import com.lorrelix.pay.sdk.library.ui.BaseFragment;
import com.lorrelix.pay.sdk.library.utils.DeviceInfoUtil;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.util.UrlBuilder;
import com.lorrelix.pay.sdk.publish.widget.X5WebView;

public class WebViewFragment extends BaseFragment implements X5WebView.ProgressListener, X5WebView.ProtocolHandler {

    public static final String URL_KEY = "url";
    public static final String PROTOCOL_KEY = "protocol";
    private X5WebView webView;

    @Override
    protected String getContentView() {
        // Returns null in place of a layout name; the view comes from getContentViewSecondary.
        return null;
    }

    @Override
    protected View getContentViewSecondary() {
        RelativeLayout layout = new RelativeLayout(mContext);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = dp2px(3.3f);
        layout.setPadding(padding, padding, padding, padding);
        setBackgroundResourse(layout, Rm.drawable.shadow);

        X5WebView webView = new X5WebView(mContext);
        final ViewGroup.LayoutParams paramsMain = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        int width = getWidthInDp();
        // Web view height follows the screen width and orientation
        if (isLandscape()) {
            // Example: if dp2px(width) gives 720, the height is 648 in landscape and 900 in
            // portrait; either value replaces the MATCH_PARENT height the params were built with.
            paramsMain.height = (int) (dp2px(width) * 0.9f);
        } else {
            paramsMain.height = (int) (dp2px(width) * 1.25f);
        }
        // The minimum height is given in pixels, not dp.
        webView.setMinimumHeight(100);
        webView.setLayoutParams(
                paramsMain);
        webView.setBackgroundColor(getColor(Rm.color.layout_color));
        this.webView = webView;
        fullScreen();
        webView.setDrawingCacheBackgroundColor(getColor(Rm.color.layout_color));
        layout.addView(this.webView);
        return layout;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        String url = savedInstanceState.getString(URL_KEY);
        // Both names open the same profile page; any other value is used as the URL as given.
        if ("profile".equals(url) || "activity".equals(url)) {
            url = SdkConfig.BASE_URL + "profile.html?lang=" + LANG;
        }
        webView.setProgressListener(this);
        webView.setProtocolHandle(this);
        WebSettings webSettings = webView.getSettings();
        // The page sees " LANG/" plus the language and " ZP/SDK/2.0" appended to the default user
        // agent string.
        webSettings.setUserAgent(
                webSettings.getUserAgentString() + " LANG/" + LANG + " ZP/SDK/2.0");
        UrlBuilder urlBuilder = new UrlBuilder(url);
        urlBuilder.addParam("lang", LANG);
        urlBuilder.addParam("sdk_version", "202u0");
        webView.syncCookies();
        url = urlBuilder.build();
        Logger.debug(url);
        webView.loadUrl(url);
        DeviceInfoUtil.getDeviceId(mContext);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is null when getContentViewSecondary never ran, in which case cache clearing
        // and destroy are skipped.
        if (webView != null) {
            webView.clearCache(true);
            webView.destroy();
        }
    }

    @Override
    public void showProgress(int i) {
        // The progress value is ignored; every update only shows the indicator.
        showProgress(true);
    }

    @Override
    public void hideProgress() {
        showProgress(false);
    }

    // Returns false when the page's zp:// link was handled here
    @Override
    public boolean handleProtocol(String protocol) {
        if (TextUtils.isEmpty(protocol)) {
            return true;
        }
        Logger.debug(protocol);
        if (protocol.startsWith("zp://close")) {
            finish();
            return false;
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(PROTOCOL_KEY, protocol);
            if (protocol.startsWith("zp://acc/")) {
                Intent intent = new Intent();
                intent.setAction("com.lorrelix.badam.sdk.logout");
                intent.putExtra("logout_sdk_result", true);
                getActivity().sendBroadcast(intent);
                startFragmentForResult("account_list_login", bundle,
                        100);
                return false;
            }

            if (protocol.startsWith("zp://bin/")) {
                startFragmentForResult("binding_phone", bundle,
                        100);
                return false;
            }

            if (protocol.startsWith("zp://mod/")) {
                startFragmentForResult("modify_pwd", bundle,
                        100);
                return false;
            }
        }
        return true;
    }


}
