package com.lorrelix.pay.sdk.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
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

@SuppressLint("SetJavaScriptEnabled")
public class WebPayActivity extends Activity {

    // 支付是否成功的错误码
    private static final int CODE_SUCCESS = 0;
    private static final int CODE_ERROR = -1;
    private static final int CODE_CANCELED = -2;

    // 支付结果的信息
    private static final String ERROR_CODE_KEY = "error_code";
    private static final String RESULT_MSG_KEY = "result_msg";

    // 需要传递的数据
    private static final String EXTRA_PAY_URL = "extra_pay_url";
    public static final String EXTRA_JS_BIND = "extra_js_bind";

    // 注册 js 交互的接口名
    public static final String JS_INTERFACE_NAME = "AndroidFunction";
    // js 绑定回调结果的 key
    public static final String JS_BIND_OBJECT_KEY = "js_bind_object_key";

    private String payUrl;
    private String jsBindName;
    private WebView webView;
    private FrameLayout webContainer;
    private boolean hasStartedPayApp;
    private Intent resultIntent;
    private TextView errorMsg;
    private ProgressBar progressBar;

    private Res res;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        res = Res.getInstance(this);

        Log.d("tag",""+BadamSdk.getInstance());
        setContentView(res.getLayout("activity_web_pay"));
        payUrl = getIntent().getStringExtra(EXTRA_PAY_URL);
        jsBindName = getIntent().getStringExtra(EXTRA_JS_BIND);
        if (TextUtils.isEmpty(payUrl) || TextUtils.isEmpty(jsBindName)) {
            throw new RuntimeException("Pay url can't be empty.");
        }

        progressBar = (ProgressBar) findViewById(res.getId("load_progress_bar"));
        webContainer = (FrameLayout) findViewById(res.getId("webView_container"));
        errorMsg = (TextView) findViewById(res.getId("error_msg"));

        initWebView();

        final Map<String,String > header=new HashMap<>();
        header.put("Referer",payUrl);
            webView.loadUrl(payUrl,header);
    }

    @SuppressLint("NewApi")
    private void initWebView() {
        webView = new WebView(this.getApplicationContext());
        webContainer.addView(webView);
        WebSettings settings = webView.getSettings();
        settings.setAppCacheEnabled(false);
        settings.setDomStorageEnabled(false);
        settings.setDatabaseEnabled(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置是否允许WebView使用File协议
        settings.setAllowFileAccess(true);
        //设置最小字号为16
        settings.setMinimumFontSize(16);

        //开启js
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //设置是否支持缩放
        settings.setSupportZoom(true);
        //设置是否使用内置的缩放机制
        settings.setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= 11) {
            settings.setDisplayZoomControls(false);
        }
        String userAgent = settings.getUserAgentString();
        settings.setUserAgentString(userAgent + " For FenteNix");

        settings.setAllowContentAccess(true);
        settings.setDefaultTextEncodingName("utf-8");
        /**
         * 启用js的调用和交互，第一个参数是Java代码里的对象，第二个是映射到js中的对象名称，即传入的jsBindName.
         */
        bridge =new BackForWeixin();
        webView.addJavascriptInterface(bridge, jsBindName);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!TextUtils.isEmpty(url)) {
                    if (!url.startsWith("http") && !url.startsWith("https")) {
                        openExternalUrl(url);
                    } else {
                        view.loadUrl(url);
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                Log.d("tag",url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                progressBar.setVisibility(View.GONE);
                webContainer.setVisibility(View.GONE);
                errorMsg.setVisibility(View.VISIBLE);
                errorMsg.setText(description + "\n" + "请返回重新尝试!");
                bridge.payResult(CODE_ERROR,description);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (progressBar != null) {
                    progressBar.setProgress(newProgress);
                }
            }

        });
    }

    /**
     * 打开第三方APP
     */
    private void openExternalUrl(String url) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            startActivity(intent);
            hasStartedPayApp = true;
        } catch (Exception e) {
            Utils.showToast(this,"请检查是否安装最新版应用");
        }
    }
    private BackForWeixin bridge;
    private class BackForWeixin{
        /* ----------js绑定的方法，用于捕获js中的方法调用---------------- */
        @JavascriptInterface
        public void backKeydown()
        {
            payResult(hasStartedPayApp ? CODE_SUCCESS : CODE_CANCELED, "fetch service!");
        }

        @JavascriptInterface
        public void payResult(int errorCode, String resultMsg) {
            resultIntent = new Intent();
            resultIntent.putExtra(ERROR_CODE_KEY, errorCode);
            resultIntent.putExtra(RESULT_MSG_KEY, resultMsg);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
        /* ----------js绑定的方法，用于捕获js中的方法调用--------- */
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
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            if (resultIntent != null || hasStartedPayApp) {
                bridge.payResult(CODE_SUCCESS, "succeed payment!");
            } else {
                bridge.payResult(CODE_CANCELED, "user canceled");
            }
            finish();
        }
    }
}
