package com.lorrelix.pay.sdk.publish.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.abc.def.ghi.Rm;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebSettings;
import com.lorrelix.pay.sdk.publish.SdkConfig;
import com.lorrelix.pay.sdk.library.ui.BaseFragment;
import com.lorrelix.pay.sdk.library.utils.DeviceInfoUtil;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.util.UrlBuilder;
import com.lorrelix.pay.sdk.publish.widget.X5WebView;

public class WebViewFragment extends BaseFragment implements X5WebView.ProgressListener,X5WebView.ProtocolHandler{

    public static final String URL_KEY = "url";

    public static final String PROTOCOL_KEY = "protocol";
    private X5WebView webView;

    @Override
    protected String getContentView() {
        return null;
    }

    @Override
    protected View getContentViewSecondary() {
        // Without a context nothing is built and null is returned.
        if (mContext == null) return null;
        RelativeLayout layout = new RelativeLayout(mContext);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = dp2px(3.3f);
        layout.setPadding(padding, padding, padding, padding);
        webView = new X5WebView(mContext);

        if (!QbSdk.isTbsCoreInited()){
            QbSdk.forceSysWebView();
        }

        ViewGroup.LayoutParams viewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The width in dp sets the height: it is converted to pixels, then multiplied by 0.9 in
        // landscape or 1.25 in portrait. A 360 dp width therefore gives about 450 dp in portrait
        // and 324 dp in landscape.
        int height = getWidthInDp();
        if (isLandscape()) {
            float result = dp2px(height) * 0.9f;
            viewParams.height = (int) result;
        } else {
            float result = dp2px(height) * 1.25f;
            viewParams.height = (int) result;
        }
        webView.setMinimumHeight(100);

        webView.setLayoutParams(viewParams);
        webView.setBackgroundColor(getColor(Rm.color.layout_color));

        fullScreen();
        webView.setDrawingCacheBackgroundColor(getColor(Rm.color.layout_color));
        layout.addView(webView);
        return layout;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // The target comes from this bundle under URL_KEY; profile and activity are both shortcuts
        // for the same profile page.
        String url = savedInstanceState.getString(URL_KEY);
        if ("profile".equals(url) || "activity".equals(url)) {
            url = SdkConfig.BASE_URL + "profile.html?lang=" + BaseFragment.LANG;
        }
        webView.setProgressListener(this);
        webView.setProtocolHandle(this);

        WebSettings webSettings = webView.getSettings();

        String ua = webSettings.getUserAgentString();
        // Appends the language and an SDK tag to the existing user agent, so pages can see them.
        webSettings.setUserAgent(ua + " LANG/" + BaseFragment.LANG + " ZP/SDK/2.0");

        UrlBuilder urlApi = new UrlBuilder(url);
        urlApi.addParam("lang", LANG);
        urlApi.addParam("sdk_version", "211u0");

        webView.syncCookies();
        final String finalUrlStr = urlApi.build();
        Logger.debug(finalUrlStr);
        webView.loadUrl(finalUrlStr);
        DeviceInfoUtil.getDeviceId(mContext);
    }

    @Override
    public void onDestroy() {
        // Detaches the view first, then stops loading, disables JavaScript and clears history and
        // children before destroy; an error from destroy is swallowed so super.onDestroy still
        // runs.
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            try {
                webView.destroy();
            } catch (Throwable e) {
            }
        }
        super.onDestroy();
    }

    /**
     * Any progress value just shows the indicator; hideProgress hides it.
     */
    @Override
    public void showProgress(int progress) {
        showProgress(true);
    }

    @Override
    public void hideProgress() {
        showProgress(false);
    }

    @Override
    public boolean handleProtocol(String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        Logger.debug(url);
        if (url.startsWith("zp://close")) {
            finishActivity();
            return false;
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(PROTOCOL_KEY, url);

            if (url.startsWith("zp://acc/")) {
                Intent intent = new Intent();
                intent.setAction("com.lorrelix.badam.sdk.logout");
                intent.putExtra("logout_sdk_result",true);
                getActivity().sendBroadcast(intent);
                startFragmentForResult("account_list_login", bundle, 100);
                return false;
            } else if (url.startsWith("zp://bin/")) {
                startFragmentForResult("binding_phone", bundle, 100);
                return false;
            }else if (url.startsWith("zp://mod/")) {
                startFragmentForResult("modify_pwd", bundle,100);
                return false;
            }
        }
        return true;
    }
}
