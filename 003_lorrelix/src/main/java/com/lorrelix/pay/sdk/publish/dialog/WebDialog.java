package com.lorrelix.pay.sdk.publish.dialog;

import android.app.Activity;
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
import com.lorrelix.pay.sdk.library.utils.DeviceInfoUtil;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.inner.LoginHelper;
import com.lorrelix.pay.sdk.publish.util.UrlParams;
import com.lorrelix.pay.sdk.publish.widget.X5WebView;

public class WebDialog extends SecondBaseDialog
        implements X5WebView.ProgressListener
        , X5WebView.ProtocolHandler {

    /**
     * Bundle keys: URL is read in initView, and PROTOCOL carries the triggering link into the next
     * dialog.
     */
    public final static String URL = "url";
    public final static String PROTOCOL = "protocol";

    private X5WebView webView;

    @Override
    protected String getContentView() {
        // 使用代码动态生成
        return null;
    }

    @Override
    protected View getContentViewSecondary() {
        // Without a context nothing is built and null is returned.
        if (mContext == null) return null;

        RelativeLayout layout = new RelativeLayout(mContext);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final int padding = dp2px(3.3f);


        X5WebView webView =
                new X5WebView(getActivity(), LoginHelper.popUserListener(args.getToken(), true));
        // If the X5 core has not finished initialising, QbSdk is switched to the system WebView.
        if (!QbSdk.isTbsCoreInited()) {
            QbSdk.forceSysWebView();
        }

        ViewGroup.LayoutParams params =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                        , ViewGroup.LayoutParams.MATCH_PARENT);


        // Height follows device width: 0.9 of it in landscape, 1.25 in portrait; a width of 1080
        // gives 972 or 1350 pixels.
        int wWidth = getDeviceWidth();
        if (isLandscape()) {
            params.height = (int) (wWidth * 0.9f);
        } else {
            params.height = (int) (wWidth * 1.25f);
        }
        webView.setMinimumHeight(100);
        webView.setLayoutParams(params);
        webView.setBackgroundColor(getColor(Rm.color.layout_color));
        this.webView = webView;
        setBackgroundDrawable(this.webView, Rm.drawable.shadow);
        fullScreen();
        webView.setDrawingCacheBackgroundColor(getColor(Rm.color.layout_color));
        webView.setPadding(padding, padding, padding, padding);
        layout.addView(this.webView);


        return layout;
    }

    @Override
    protected int getPaddingLr() {
        // Halves the base class's left/right padding, e.g. 40 becomes 20.
        return super.getPaddingLr() / 2;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        String url = savedInstanceState.getString(URL);
        // Both "profile" and "activity" map to the same profile page, with LANG as its lang query
        // value.
        if ("profile".equals(url) ||
                "activity".equals(url)) {
            url = SdkConfig.BASE_URL + "profile.html?lang=" + LANG;
        }

        webView.setProgressListener(this);
        webView.setProtocolHandle(this);

        WebSettings s = webView.getSettings();
        String ua = s.getUserAgentString();
        // Appends LANG and an SDK marker to the existing user agent, keeping the original text.
        s.setUserAgent(ua + " LANG/" + LANG + " ZP/SDK/3.0");


        // Listeners and user agent are set even when there is no URL; only the load is skipped.
        if (TextUtils.isEmpty(url)) return;

        UrlParams urlBuilder = new UrlParams(url);
        urlBuilder.addParam("lang", LANG);
        urlBuilder.addParam("sdk_version", "311u0");
        // Cookies are synced before the URL is built and loaded.
        webView.syncCookies();
        url = urlBuilder.build();
        Logger.debug(url);

        webView.loadUrl(url);
        DeviceInfoUtil.getDeviceId(mContext);
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // The view is detached from its parent before it is stopped and destroyed; destroy
            // errors are logged, so super.onDestroy still runs.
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
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        super.onDestroy();
    }

    @Override
    public void showProgress(int progress) {
        // The percentage is not used: any progress event shows the indicator until hideProgress.
        showProgress(true);
    }

    @Override
    public void hideProgress() {
        showProgress(false);
    }

    @Override  // return value: true should have current view here
    public boolean handleProtocol(String protocol) {
        if (TextUtils.isEmpty(protocol)) return true;

        Logger.debug(protocol);

        // Checked first, so a close link is never wrapped in a Bundle or tested against the other
        // prefixes.
        if (protocol.startsWith("zp://close")) {
            dismiss();
            return false;
        }

        final Bundle m = new Bundle();
        m.putString(PROTOCOL, protocol);

        // Account links first broadcast a logout action with logout_sdk_result set to true, but
        // only while an activity is attached, then open the account-list login dialog.
        if (protocol.startsWith("zp://acc/")) {
            Activity activity = getActivity();
            if(null != activity) {
                Intent intent = new Intent();
                intent.setAction("com.lorrelix.badam.sdk.logout");
                intent.putExtra("logout_sdk_result", true);
                activity.sendBroadcast(intent);
            }
            toDialog(new AccountListLoginDialog(), m);
            return false;
        }

        if (protocol.startsWith("zp://bin/")) {
            toDialog(new BindingPhoneDialog(), m);
            return false;
        }

        if (protocol.startsWith("zp://mod/")) {
            toDialog(new ModifyPwdDialog(), m);
            return false;
        }

        return true;
    }

}
