package com.lorrelix.pay.sdk.publish.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.abc.def.ghi.BadamUserListener;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.lorrelix.pay.sdk.library.utils.FileUtils;
import com.lorrelix.pay.sdk.library.utils.HttpDownloader;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.jsbridge.SdkJsBridge;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class X5WebView extends WebView {

    protected ProtocolHandler protocolHandler;
    protected ProgressListener progressListener = null;

    /**
     * Passed to the JS bridge in initSettings, so it must be assigned before that call; the
     * AttributeSet constructor leaves it null.
     */
    private BadamUserListener userListener;

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    public X5WebView(Context context) {
        this(context, (BadamUserListener) null);
    }

    /**
     * The client fields below are set by their initializers after super(context) returns and
     * before this body runs, so setWebViewClient and setWebChromeClient receive non-null objects.
     * userListener is stored before initSettings so the bridge gets it.
     */
    public X5WebView(Context context, BadamUserListener listener) {
        super(context);
        userListener = listener;
        setWebViewClient(webViewClient);
        setWebChromeClient(webChromeClient);
        this.initSettings();
        getView().setClickable(true);
    }

    public void setProtocolHandle(ProtocolHandler handler) {
        this.protocolHandler = handler;

    }

    /**
     * No user listener is available here, so the bridge is created with a null listener.
     */
    public X5WebView(Context context, AttributeSet attr) {
        super(context, attr);
        setWebViewClient(webViewClient);
        setWebChromeClient(webChromeClient);
        this.initSettings();
        Logger.debug("user_init x5webview");
        getView().setClickable(true);
    }


    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (url != null && !url.isEmpty()) {
                if (url.startsWith("zp://")) {
                    if (protocolHandler != null) {
                        return !protocolHandler.handleProtocol(url);
                    }
                    return false;
                } else {
                    webView.loadUrl(url);
                    return true;
                }
            }
            return false;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            HttpDownloader dataTool = new HttpDownloader();
            String url = request.getUrl().toString();
            String path = dataTool.getPath(url);
            if ((path.contains("pay-cdn.example") && path.contains("sdk/cache"))) {
                String fileName = "badam" + File.separator + dataTool.getFileName(url);
                Logger.debug(fileName);
                String dataPath = "x5";
                if (dataTool.exist(dataPath, fileName)) {
                    try {
                        File file = dataTool.getFile(dataPath, fileName);
                        FileInputStream inputStream = new FileInputStream(file);
                        return createResponse(fileName, inputStream);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        InputStream open = dataTool.assets(getContext(), fileName);
                        if (open != null) {
                            return createResponse(fileName, open);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // A result of 0 or 1 means the saved file is read and served; any other value
                    // skips to the default handling.
                    int result = dataTool.downloadFiles(url, dataPath, fileName);
                    if (result == 1 || result == 0) {
                        try {
                            File file = dataTool.getFile(dataPath, fileName);
                            FileInputStream inputStream = new FileInputStream(file);
                            return createResponse(fileName, inputStream);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError sslError) {
            handler.cancel();
        }
    };

    /**
     * The MIME type comes from the file name via FileUtils, and the encoding is always reported as
     * utf-8 whatever the content.
     */
    private WebResourceResponse createResponse(String fileName, InputStream inputStream) {
        String contentType = getMimeType(fileName);
        return new WebResourceResponse(contentType, "utf-8", inputStream);
    }

    private String getMimeType(String fileName) {
        return FileUtils.getContentType(fileName);
    }

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView webView, int i) {
            // Progress 100 hides the indicator and every other value is shown. progressListener is
            // used without a null check, so one must be set before a page loads.
            if (i == 100) {
                progressListener.hideProgress();
            } else {
                progressListener.showProgress(i);
            }
            super.onProgressChanged(webView, i);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Logger.debug("[" + consoleMessage.messageLevel() + "-" + consoleMessage.lineNumber() + "] " + consoleMessage.message());
            return super.onConsoleMessage(consoleMessage);
        }


    };

    private void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setSupportMultipleWindows(true);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath("x5web");
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        // 104857600 bytes is 100 × 1024 × 1024, a 100 MB app cache limit.
        settings.setAppCacheMaxSize(104857600L);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setCacheMode(-1);
        // The suffix is appended, so the default user agent string stays in front of it.
        String userAgent = settings.getUserAgentString();
        settings.setUserAgentString(userAgent + " For FenteNix");
        // If the view was created with a non-Activity context, the bridge receives a null
        // activity.
        Activity activity = null;
        if (getContext() instanceof Activity) {
            activity = ((Activity) getContext());
        }
        // Page scripts reach the bridge through the global object "android".
        addJavascriptInterface(new SdkJsBridge(activity, userListener), "android");
    }

    /**
     * Implemented by the host. showProgress receives every value except 100, and hideProgress is
     * called when progress reaches 100.
     */
    public interface ProgressListener {
        void showProgress(int progress);

        void hideProgress();
    }

    /**
     * Returning true makes shouldOverrideUrlLoading return false, so the WebView still loads the
     * URL.
     */
    public interface ProtocolHandler {
        boolean handleProtocol(String url);
    }

    /**
     * 同步一下cookie
     */
    public void syncCookies() {

        CookieManager cookieManager = CookieManager.getInstance();

        cookieManager.setAcceptCookie(true);

        CookieSyncManager csm = CookieSyncManager.createInstance(getContext());

        // Before Lollipop, cookies are written through CookieSyncManager.sync; from Lollipop on,
        // CookieManager.flush persists them. startSync runs in both cases.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            csm.sync();

        } else {

            cookieManager.flush();

        }

        csm.startSync();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the syncing that syncCookies started.
        CookieSyncManager.createInstance(getContext()).stopSync();
    }


}
