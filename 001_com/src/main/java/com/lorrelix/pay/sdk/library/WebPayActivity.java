/*
 * Hosts a payment page in a WebView built at runtime and reports the outcome to the calling
 * activity as a result intent. onCreate reads the pay URL and the JS bridge name from the
 * launching intent, builds the WebView, then loads the URL with a Referer header set to that same
 * URL. Links starting with "http" stay in the WebView, and any other scheme is handed to an
 * external app, which sets a flag later read as success. Page scripts, load errors and the back
 * key all end in payResult, which stores a code and message, sets RESULT_OK and finishes.
 */
package com.lorrelix.pay.sdk.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.abc.def.ghi.Res;
import com.abc.def.ghi.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 网页支付Activity
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebPayActivity extends Activity {
    /**
     * 支付url
     */
    public static final String EXTRA_PAY_URL = "extra_pay_url";
    /**
     * JS bind名称
     */
    public static final String EXTRA_JS_BIND = "extra_js_bind";
    /**
     * JS bind
     */
    public static final String JS_BIND_OBJECT_KEY = "js_bind_object_key";
    /**
     * JS 交互名称
     */
    public static final String JS_INTERFACE_NAME = "AndroidFunction";
    /**
     * 存放支付结果中的错误码
     */
    private static final String KEY_ERROR_CODE = "error_code";
    /**
     * 存放支付结果中的描述
     */
    private static final String KEY_RESULT_MSG = "result_msg";

    /**
     * 支付成功
     */
    private static final int CODE_SUCCESS = 0;
    /**
     * 支付失败
     */
    private static final int CODE_FAILED = -1;
    /**
     * 支付被取消
     */
    private static final int CODE_CANCELED = -2;

    /**
     * Created in code and added to webViewContainer; stays null if initWebView returns early.
     */
    private WebView webView;
    /**
     * 支付入口
     */
    private String payUrl;
    /**
     * JS bind名称
     */
    private String jsBindName;
    /**
     * 加载loading
     */
    private ProgressBar progressBar;
    /**
     * 加载错误提示
     */
    private TextView errorView;
    /**
     * 承载webView
     */
    private FrameLayout webViewContainer;
    /**
     * 跳转至第三方应用
     */
    private boolean launchedExternal;
    /**
     * webView与JS交互接口
     */
    private BackForWeixin jsBridge;
    /**
     * 返回的数据
     */
    private Intent resultIntent;
    /**
     * Resolves the layout and view ids by their string names instead of R constants.
     */
    private Res res;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance is marked to finish, but the rest of onCreate still runs for this
        // call.
        if (savedInstanceState != null) {
            finish();
        }
        res = Res.getInstance(this);
        Log.d("tag", BadamSdk.getInstance() + "");
        setContentView(res.getLayout("activity_web_pay"));

        // 支付路径
        payUrl = getIntent().getStringExtra(EXTRA_PAY_URL);
        // JS绑定名称
        jsBindName = getIntent().getStringExtra(EXTRA_JS_BIND);
        // Both extras are required; if either is null or empty, the launch fails with an
        // exception.
        if (TextUtils.isEmpty(payUrl) || TextUtils.isEmpty(jsBindName)) {
            throw new RuntimeException("Pay url can't be empty.");
        }

        progressBar = (ProgressBar) findViewById(res.getId("load_progress_bar"));
        webViewContainer = (FrameLayout) findViewById(res.getId("webView_container"));
        errorView = (TextView) findViewById(res.getId("error_msg"));
        // Must run after the views are looked up, because the WebView is added to webViewContainer
        // and the error callback hides it.
        initWebView();
        // The Referer header goes only with this first load; pages later loaded through
        // shouldOverrideUrlLoading are sent without it.
        Map<String,String> header = new HashMap<>();
        header.put("Referer",payUrl);
        webView.loadUrl(payUrl,header);
    }

    @SuppressLint("NewApi")
    private void initWebView() {
        if (getApplicationContext() == null) {
            return;
        }
        webView = new WebView(getApplicationContext());
        webViewContainer.addView(webView);

        WebSettings webSettings = webView.getSettings();
        // DOM storage, database and cache are all turned off, so each load starts without stored
        // page data.
        webSettings.setAppCacheEnabled(false);
        webSettings.setDomStorageEnabled(false);
        webSettings.setDatabaseEnabled(false);
        // 不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 设置是否允许访问文件数据
        webSettings.setAllowFileAccess(true);
        webSettings.setMinimumFontSize(16);
        // 支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        // 将页面调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true);
        // 设置适应屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 支持缩放
        webSettings.setSupportZoom(true);
        // 设置可以使用内建的缩放装置
        webSettings.setBuiltInZoomControls(true);
        // 隐藏缩放按钮
        if (Build.VERSION.SDK_INT >= 11) {
            webSettings.setDisplayZoomControls(false);
        }
        String userAgent = webSettings.getUserAgentString();
        // The page receives the platform's default agent string with this suffix appended.
        webSettings.setUserAgentString(userAgent + " For FenteNix");
        // 允许访问内容提供者
        webSettings.setAllowContentAccess(true);
        webSettings.setDefaultTextEncodingName("utf-8");


        // 5.0把http和https混合处理: https 页面里的 http 图片照常显示, http 脚本不加载
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // 设置js交互
        jsBridge = new BackForWeixin();
        // Page scripts can call the two annotated methods of jsBridge through a global object with
        // the name taken from the intent.
        webView.addJavascriptInterface(jsBridge, jsBindName);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!TextUtils.isEmpty(url)) {
                    // The "http" prefix also matches https. Such URLs are reloaded in this
                    // WebView, and other schemes go to openExternalUrl. Returning true stops the
                    // WebView from handling the URL itself.
                    if (url.startsWith("http") || url.startsWith("https")) {
                        view.loadUrl(url);
                    } else {
                        openExternalUrl(url);
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On a load error, the progress bar and page are hidden, the description is shown,
                // and CODE_FAILED is reported, which finishes the activity.
                progressBar.setVisibility(View.GONE);
                webViewContainer.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                errorView.setText(description + "\n请返回重新尝试!");
                jsBridge.payResult(CODE_FAILED, description);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // 证书无效时不加载页面
                handler.cancel();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Checks that the field is set before updating the progress value from 0 to 100.
                if (WebPayActivity.this.progressBar != null) {
                    progressBar.setProgress(newProgress);
                }
            }
        });
    }

    /**
     * 用第三方（如浏览器）打开链接
     */
    private void openExternalUrl(String url) {
        try {
            // launchedExternal is set only if startActivity returns normally. When no app can
            // handle the URI, the exception path shows a toast and the flag stays false.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
            launchedExternal = true;
        } catch (Exception e) {
            Utils.showToast(this, "请检查是否安装最新版应用");
        }
    }

    /**
     * Bridge methods invoked by page JavaScript run on a WebView thread, not on the main thread.
     */
    private class BackForWeixin {

        @JavascriptInterface
        public void backKeydown() {
            // Called by the page for its own back action. It reports 0 if an external app was
            // launched earlier, otherwise -2.
            payResult(launchedExternal ? CODE_SUCCESS : CODE_CANCELED, "fetch service!");
        }

        /**
         * 支付结果回调
         */
        @JavascriptInterface
        public void payResult(int code, String msg) {
            // Each call replaces any earlier intent. A non-null resultIntent also makes
            // onBackPressed report success.
            resultIntent = new Intent();
            // 存放结果码
            resultIntent.putExtra(KEY_ERROR_CODE, code);
            // 存放返回结果
            resultIntent.putExtra(KEY_RESULT_MSG, msg);
            // The result code is always RESULT_OK. The outcome is in error_code: 0 success, -1
            // failed, -2 canceled.
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is released before super.onDestroy; the null check covers the case where it
        // was never created.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The back key first walks back through the WebView history, and only reports a result
        // from the first page.
        if (webView.canGoBack()) {
            // 返回上一页面
            webView.goBack();
        } else {
            // 退出当前Activity
            if (resultIntent != null || launchedExternal) {
                // An earlier result or an external app launch counts as success; otherwise the
                // payment is reported as canceled. payResult already calls finish, so the call
                // after this branch runs it again.
                jsBridge.payResult(CODE_SUCCESS, "succeed payment!");
            } else {
                jsBridge.payResult(CODE_CANCELED, "user canceled");
            }
            finish();
        }
    }
}
