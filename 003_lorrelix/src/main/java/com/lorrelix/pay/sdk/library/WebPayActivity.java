/*
 * Hosts a WebView that loads a payment page from the launching intent and reports the outcome to
 * the caller as an activity result. onCreate reads the two required extras, builds the WebView
 * through initWebView, and loads the page. The WebViewClient keeps http(s) navigation inside the
 * WebView and hands other schemes to an external app at most once, tracked by urlIndex (kept
 * across recreation) and payStarted. Page script, back presses and load errors all end in
 * BackForWeixin.payResult, which sets the result and finishes the activity.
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
import com.lorrelix.pay.sdk.library.common.InnerConsts;

import java.util.HashMap;
import java.util.Map;

/**
 * A simple webView activity used as a browser, built for 
 * that kind of pay method which needs to be processed in browser, 
 * we named it is wap pay.
 * To start a pay request, we just need to open this activity and provide a paying 
 * url, that's all.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebPayActivity extends Activity {

    /**
     * Both extras are required: the page URL and the name under which the bridge object is exposed
     * to page JavaScript.
     */
    public static final String EXTRA_PAY_URL = "extra_pay_url";
    public static final String EXTRA_JS_BIND = "extra_js_bind";

    public static final String JS_INTERFACE_NAME = "AndroidFunction";

    public static final String JS_BIND_OBJECT_KEY = "js_bind_object_key";

    /**
     * Extra keys of the result intent that payResult builds.
     */
    private static final String ERROR_CODE_KEY = "error_code";
    private static final String RESULT_MSG_KEY = "result_msg";

    private static final String WEB_URL_INDEX_KEY = "web_url_index";

    /**
     * -1 equals Activity.RESULT_OK, so every outcome is returned as OK and the caller tells
     * success from cancel only by the ERROR_CODE_KEY extra (0 or -2 below).
     */
    private static final int RESULT_OK_CODE = -1;
    private static final int PAY_SUCCESS = 0;
    private static final int PAY_CANCELED = -2;

    private String payUrl;
    private String jsBindName;
    private WebView webView;
    private Res res;
    private ProgressBar progressBar;
    private FrameLayout webViewContainer;
    private TextView errorMessageView;
    /**
     * Set once an external app is launched; back handling then reports success instead of cancel.
     */
    private boolean payStarted;
    /**
     * Non-null once payResult has run at least once.
     */
    private Intent resultIntent;
    private BackForWeixin jsBridge;

    /**
     * Count of external launches; openExternalUrl does nothing while it is above 0.
     */
    private int urlIndex = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restoring the count stops a recreated activity from launching the external app a
            // second time.
            urlIndex = savedInstanceState.getInt(WEB_URL_INDEX_KEY, urlIndex);
        }
        res = Res.getInstance(getApplicationContext());
        Log.d("tag",BadamSdk.getInstance()+"");
        setContentView(res.getLayout("activity_web_pay"));
        payUrl = getIntent().getStringExtra(EXTRA_PAY_URL);
        jsBindName = getIntent().getStringExtra(EXTRA_JS_BIND);
        // Throws if either extra is missing or empty, before any WebView is built.
        if (TextUtils.isEmpty(payUrl) || TextUtils.isEmpty(jsBindName)) {
            throw new RuntimeException("Pay url can't be empty.");
        }
        progressBar = (ProgressBar) findViewById(res.getId("load_progress_bar"));
        webViewContainer = (FrameLayout) findViewById(res.getId("webView_container"));
        errorMessageView = (TextView) findViewById(res.getId("error_msg"));
        initWebView();
        Map<String, String> headers = new HashMap<>();
        // The Referer header is the pay URL itself and goes only with this first request, not with
        // later navigation.
        headers.put("Referer", payUrl);
        webView.loadUrl(payUrl, headers);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState == null) {
            outState = new Bundle();
        }
        outState.putInt(WEB_URL_INDEX_KEY, urlIndex);
    }

    @SuppressLint("NewApi")
    private void initWebView() {
        if (getApplicationContext() == null) {
            return;
        }
        // Built from the application context and added to the layout's container in code rather
        // than declared in XML.
        webView = new WebView(getApplicationContext());
        webViewContainer.addView(webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(false);
        webSettings.setDatabaseEnabled(false);
        // Every load goes to the network, so a revisited page is never served from cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);
        webSettings.setMinimumFontSize(16);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden; the call needs API 11.
        if (Build.VERSION.SDK_INT >= 11) {
            webSettings.setDisplayZoomControls(false);
        }
        String userAgent = webSettings.getUserAgentString();
        // Appends a marker and the language constant to the default agent string, so the server
        // sees both on every request.
        webSettings.setUserAgentString(userAgent + " For FenteNix; lang=" + InnerConsts.LANG);
        webSettings.setAllowContentAccess(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        jsBridge = new BackForWeixin();
        // Only the @JavascriptInterface methods, backKeydown and payResult, are callable from the
        // page under jsBindName.
        webView.addJavascriptInterface(jsBridge, jsBindName);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true consumes the navigation, so an empty URL loads nothing.
                if (TextUtils.isEmpty(url)) {return true;}
                // non-http schemes are handed to an external app
                if (url.startsWith("http") || url.startsWith("https")) {
                    // Loading here and returning true keeps the page in this WebView instead of
                    // the system browser.
                    view.loadUrl(url);
                } else {
                    openExternalUrl(url);
                }
                return true;
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                Log.d("tag", url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                progressBar.setVisibility(View.GONE);
                webViewContainer.setVisibility(View.GONE);
                errorMessageView.setVisibility(View.VISIBLE);
                errorMessageView.setText(description + "\n请返回重新尝试!");
                jsBridge.payResult(RESULT_OK_CODE, description);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling aborts the load on any certificate error, with no prompt.
                handler.cancel();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress runs from 0 to 100.
                if (progressBar != null) {
                    progressBar.setProgress(newProgress);
                }
            }
        });
    }

    private void openExternalUrl(String url) {
        try {
            // Any non-http URL after the first launch is ignored.
            if (urlIndex > 0) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
            // Counted only if startActivity does not throw; when no app can handle the URL, a
            // toast is shown and the count stays 0, so a later link can still try.
            urlIndex++;
            payStarted = true;
        } catch (Exception e) {
            Utils.showToast(this, "请检查是否安装最新版应用");
        }
    }

    /**
     * Methods called from JavaScript run on a WebView thread, not the UI thread.
     */
    private class BackForWeixin {
        @JavascriptInterface
        public void backKeydown() {
            // Success if an external app was launched, otherwise cancel.
            payResult(payStarted ? PAY_SUCCESS : PAY_CANCELED, "fetch service!");
        }

        @JavascriptInterface
        public void payResult(int errorCode, String message) {
            // Each call builds a new result intent and replaces any earlier result before
            // finishing.
            resultIntent = new Intent();
            resultIntent.putExtra(ERROR_CODE_KEY, errorCode);
            resultIntent.putExtra(RESULT_MSG_KEY, message);
            setResult(RESULT_OK_CODE, resultIntent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView history; only at its start does the activity return
        // a result.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // Success if a result was already set or an external app was launched; otherwise the
            // user is treated as having cancelled.
            if (resultIntent != null || payStarted) {
                jsBridge.payResult(PAY_SUCCESS, "succeed payment!");
            } else {
                jsBridge.payResult(PAY_CANCELED, "user canceled");
            }
            finish();
        }
    }


}
