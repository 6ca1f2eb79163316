/*
 * Shows a plain web page or an OrderBean-described payment page and reports payment outcomes to
 * SdkMainPayHub. With a non-empty pay param, onCreate parses the target URL, method and form body
 * from JSON. It then hands a non-http URL to another app by intent, or loads it in the WebView by
 * GET or POST. On the payment page, shouldOverrideUrlLoading maps loopback result URLs to result
 * codes, routes non-http links through handleAliPayUrl and tracks redirects for the loading
 * dialog. Every payment result goes through callback, which finishes the activity; returns from an
 * external app are settled in onActivityResult and onPostResume through three boolean flags.
 */
package com.fentenix.sdk.main;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentenix.interfaces.activity.BaseActivity;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.log.Logger2;
import com.fentenix.ui.ui.ResourceUtil;
import com.fentenix.ui.widget.IPayLoadingDialog;
import com.fentenix.ui.widget.IpayCommonDialog;
import com.fentenix.utils.PackageUtils;
import com.fentenix.utils.PayTypeChecks;
import com.fentenix.utils.ToastUtil2;

import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

public class WebActivity extends BaseActivity implements View.OnClickListener {

    private static final String logTag = WebActivity.class.getSimpleName();

    private String payTypeKey = "";
    /**
     * Starts as the PARAM_URL extra; for payment pages, parseOrderParams replaces it with the JSON
     * "url" field, which is empty when that field is absent.
     */
    private String url = "";
    /**
     * Only the exact value "POST" switches loading to postUrl with postData; any other value,
     * including an empty one, loads by GET.
     */
    private String requestType = "";
    public static final String PARAM_URL = "PARAM_URL";
    public static final String PARAM_TITLE = "PARAM_TITLE";
    public static final String PARAM_ORDER_BEAN = "PARAM_ORDER_BEAN";
    public static final int WEB_PAY_SUCCESS = 0;//支付成功
    public static final int WEB_PAY_FAIL = 1;//支付失败/交易失败/支付访问参数异常
    public static final int WEB_PAY_CANCEL = 2;//支付取消/交易已取消
    public static final int WEB_PAY_ERROR = 3;//支付状态未知(如APP跳转支付异常)
    public static final int WEB_PAY_APP_ERROR = 4;//支付APP不存在错误码
    public static final int WEB_PAY_WEIXIN_ERROR = 5;//微信支付错误
    private WebView webView; // WebView组件
    private OrderBean orderBean;
    /**
     * Form body built by buildPostData; it stays null when the type is not POST or when encoding
     * failed.
     */
    private byte[] postData;
    private String payOrderChannel;

    /**
     * Defaults to true; handleAliPayUrl may clear it for some channels, and onPostResume then
     * makes no report.
     */
    private boolean queryResultOnResume = true;//是否刷新查询
    /**
     * Set by onActivityResult for any request code, and consumed once by onPostResume.
     */
    private boolean resultReturned = false;//回调返回标记
    /**
     * Set when launchIntentUrl fails; while it is true, onPostResume reports nothing, so the
     * launch failure's own callback (if any) stands as the result.
     */
    private boolean payError = false;//支付异常错误回调标记

    /**
     * pageFinished and urlRedirected together tell a redirect apart from a finished load; see the
     * WebViewClient in loadWebPage.
     */
    private boolean pageFinished = true;//网页加载标记
    private boolean urlRedirected = false;//网页地址重定向标记

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance whose saved state has isCreated set returns before any layout or
        // WebView is set up, so webView stays null and clearWebViewResource skips it.
        if (savedInstanceState != null && savedInstanceState.getBoolean("isCreated")) {
            Logger2.debug(logTag, logTag + "=======Memory recovery==========");
            return;
        }

        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        int idActivity = ResourceUtil.getLayoutId(WebActivity.this,
                "ipay_common_webview_layout");
        setContentView(idActivity);
        LinearLayout webView_bg = (LinearLayout) findViewById(ResourceUtil.getId(
                WebActivity.this, "webView_bg"));
        TextView tv_title = (TextView) findViewById(ResourceUtil.getId(
                WebActivity.this, "activity_title_bar_middle"));
        ImageView iv_cancel = (ImageView) findViewById(ResourceUtil.getId(
                WebActivity.this, "activity_title_bar_left"));
        iv_cancel.setOnClickListener(this);
        TextView tv_right = (TextView) findViewById(ResourceUtil.getId(
                WebActivity.this, "activity_title_bar_right"));
        tv_right.setVisibility(View.INVISIBLE);
        FrameLayout fl_webView = (FrameLayout) findViewById(ResourceUtil.getId(
                WebActivity.this, "fl_webView"));
        // The WebView is built with the application context and added to the frame in code, not
        // inflated from the layout.
        webView = new WebView(WebActivity.this.getApplicationContext());
        fl_webView.addView(webView);

        url = intent.getStringExtra(PARAM_URL);
        String title = intent.getStringExtra(PARAM_TITLE);
        orderBean = (OrderBean) intent.getSerializableExtra(PARAM_ORDER_BEAN);

        // Payment mode needs both an OrderBean and a non-empty pay param. Otherwise the PARAM_URL
        // extra is shown as a plain page, even when an OrderBean is present.
        if (orderBean != null && !TextUtils.isEmpty(orderBean.getPayParam())) {
            title = orderBean.getPayTypeName();
            payTypeKey = orderBean.getPayTypeKey();
            payOrderChannel = orderBean.getPayOrderChannel();
            // Must run before the URL check below, because it overwrites url, requestType and
            // postData from the pay param JSON.
            parseOrderParams(orderBean.getPayParam());

            // An empty URL here, for example from a pay param without a "url" field, ends the
            // activity with WEB_PAY_FAIL.
            if (TextUtils.isEmpty(url)) {
                callback(WEB_PAY_FAIL);
                return;
            }

            if (orderBean.isHidden()) {
                webView_bg.setVisibility(View.INVISIBLE);
            }
            if (isNotHttpUrl(url)) {
                launchIntentUrl(url);
            } else {
                loadWebPage(url);
            }
        } else {
            loadPlainPage(url);
        }
        tv_title.setText(title);
    }

    /**
     * Malformed JSON is only logged; url then keeps the intent extra and requestType stays empty,
     * so the page loads by GET.
     */
    private void parseOrderParams(String payParam) {
        try {
            JSONObject paramJsonObject = new JSONObject(payParam);
            url = paramJsonObject.optString("url");
            requestType = paramJsonObject.optString("type");

            // The same charset name is used both to URL-encode each value and to turn the finished
            // body into bytes.
            String encode = paramJsonObject.optString("charset", "");

            if ("POST".equals(requestType)) {
                JSONObject params = paramJsonObject.optJSONObject("params");
                postData = buildPostData(params, encode);
            }

        } catch (Exception e) {
            Logger2.debug(logTag, e.toString());
        }
    }

    /**
     * Turns every entry of params into key=value pairs joined by '&', URL-encoding only the values
     * with encodeSet, and returns the bytes in the same charset. For {"a":"1 2","b":"x"} in UTF-8
     * the body is a=1+2&b=x, with key order following the JSONObject iterator. Any exception,
     * including null params, empty params or an unsupported charset, is logged and yields null.
     */
    private byte[] buildPostData(JSONObject params, String encodeSet) {
        StringBuffer urlEncodeData = new StringBuffer();
        try {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object param = params.get(key);
                urlEncodeData.append(key).append("=").append(URLEncoder.encode(param.toString(), encodeSet)).append("&");
            }
            String dataStr = urlEncodeData.toString();
            Logger2.debug(logTag, "postDataStr :" + dataStr);
            // Drops the trailing '&' left by the loop; with no keys the string is empty and this
            // call throws.
            String substring = dataStr.substring(0, dataStr.length() - 1);
            return substring.getBytes(encodeSet);
        } catch (Exception e) {
            Logger2.error(logTag, "json ---> byte[] exception:" + e.toString());
            e.printStackTrace();
        }
        return null;
    }

    private void loadWebPage(String url) {

        // Payment pages get JavaScript, DOM storage, zoom and popup windows, but no file access
        // and no saved passwords.
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDomStorageEnabled(true);
        String ua = settings.getUserAgentString();
        // Keeps the default user agent and appends an SDK token after a space.
        settings.setUserAgentString(ua + " FenteNixSDK/" + "4.0.1_1.1");

        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Raises the minimum font size by 8 over the WebView's current value.
        settings.setMinimumFontSize(settings.getMinimumFontSize() + 8);
        settings.setAllowFileAccess(false);
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        // 设置WebChromeClient对象
        webView.setWebChromeClient(new WebChromeClient());

        // 设置WebViewClient对象
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A load that was overridden before it finished has set urlRedirected, so its
                // onPageFinished only clears that flag. For example, if A redirects to B,
                // onPageFinished(A) sees urlRedirected and resets it, and onPageFinished(B) then
                // sets pageFinished and dismisses the loading dialog.
                if (!urlRedirected) {
                    pageFinished = true;
                }
                if (pageFinished && !urlRedirected) {
                    // Dismissal waits for the next global layout, so the dialog stays up until the
                    // page is laid out. The listener removes itself after one run, using the
                    // pre-API-16 method name on older devices.
                    final ViewTreeObserver observer = view.getViewTreeObserver();
                    if (observer == null) {
                        IPayLoadingDialog.dismissDialog();
                        return;
                    }
                    observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            IPayLoadingDialog.dismissDialog();
                            if (Build.VERSION.SDK_INT < 16) {
                                observer.removeGlobalOnLayoutListener(this);
                            } else {
                                observer.removeOnGlobalLayoutListener(this);
                            }
                        }
                    });
                } else {
                    urlRedirected = false;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageFinished = false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // A navigation requested while the current page is still loading counts as a
                // redirect; every navigation marks the page as unfinished.
                if (!pageFinished) {
                    urlRedirected = true;
                }
                pageFinished = false;

                Logger2.debug(logTag, url);

                if (url == null) {
                    callback(WEB_PAY_FAIL);
                    return false;
                }

                // Non-http schemes are delegated, and the returned value decides whether the
                // WebView skips loading the URL itself (true) or loads it (false).
                if (isNotHttpUrl(url)) {
                    return handleAliPayUrl(url);
                } else if (url.startsWith("http://127.0.0.1/")) {
                    if (url.endsWith("SUCCESS") || url.endsWith("UNKNOWN")) {
                        callback(WEB_PAY_SUCCESS);
                    } else if (url.endsWith("CANCEL")) {
                        callback(WEB_PAY_CANCEL);
                    } else {
                        callback(WEB_PAY_FAIL);
                    }
                    return false;
                }
                return false;
            }

        });
        if ("POST".equals(requestType)) {
            webView.postUrl(url, postData);
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * Decides how a non-http link is opened and whether onPostResume reports after the return. For
     * pay types that fail the isAlipay check, it launches the intent and returns true. For
     * matching types without the checked package installed, the aliwap channel lets the WebView
     * handle the link, and other channels launch the intent but still return false. With the
     * package installed, aliweb and aliwap_qr set queryResultOnResume, aliwap or devices below
     * Android 6.0 clear it, and other channels keep the current value.
     */
    private boolean handleAliPayUrl(String url) {
        if (PayTypeChecks.isAlipay(payTypeKey)) {
            boolean appInstalled = PackageUtils.isAppInstalled(this, "com.eg.android.AlipayGphone");

            //未安装支付宝客户端且渠道为aliwap时，不拦截
            if (!appInstalled && "aliwap".equals(payOrderChannel)) {
                return false;
            }
            //其他的支付渠道+未安装支付宝的，不直接拦截
            if (!appInstalled) {
                launchIntentUrl(url);
                return false;
            }

            if (appInstalled) {
                //aliweb/aliwap_qr渠道 + 安装支付宝客户端，需要刷新查询结果
                if ("aliweb".equals(payOrderChannel) || "aliwap_qr".equals(payOrderChannel)) {
                    queryResultOnResume = true;
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || "aliwap".equals(payOrderChannel)) {
                    //Android6.0以下或aliwap渠道，不需要刷新查询结果
                    queryResultOnResume = false;
                }
            }
        }
        launchIntentUrl(url);
        return true;
    }

    /**
     * Opens url with ACTION_VIEW; onActivityResult handles the return whatever the request code.
     */
    private void launchIntentUrl(String url) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivityForResult(intent, 987123);
        } catch (ActivityNotFoundException e) {
            if (!"aliwap".equals(payOrderChannel)) {
                payError = true;
                callback(WEB_PAY_APP_ERROR);
            }
        } catch (Exception e) {
            // Any other failure picks a code by pay type; a key that passes the isAlipay check
            // reports nothing, so the activity stays open with payError set.
            Logger2.debug(logTag, "loadAppPay exception: " + e.toString());
            payError = true;
            if (orderBean != null) {
                String payTypeKey = orderBean.getPayTypeKey();
                if (PayTypeChecks.isAppPayType(payTypeKey)) {
                    callback(WEB_PAY_APP_ERROR);
                } else if (PayTypeChecks.isWeixin(payTypeKey)) {
                    callback(WEB_PAY_WEIXIN_ERROR);
                } else if (PayTypeChecks.isAlipay(payTypeKey)) {
                    // do nothing
                } else {
                    callback(WEB_PAY_ERROR);
                }
            } else {
                callback(WEB_PAY_ERROR);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Marks any return from a launched activity, whatever the request and result codes; the
        // report itself waits for onPostResume.
        resultReturned = true;
        //收到返回时关闭当前loading dialog
        IPayLoadingDialog.dismissDialog();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Acts only after an external return with no launch error. Both flags are cleared before
        // queryResultOnResume is checked, so each return is handled once.
        if (!resultReturned || payError) {
            return;
        }
        resultReturned = false;
        payError = false;
        //需要刷新查询时，回调查询支付结果
        if (!queryResultOnResume) {
            return;
        }

        Logger2.debug(logTag, "===WEB===start query result===");
        // The external app's result code is never read; reaching this point with the query flag
        // set is reported as WEB_PAY_SUCCESS.
        callback(WEB_PAY_SUCCESS);
        finish();
    }

    public void callback(int code) {
        // Every payment result path ends here: the hub is given this activity and the code, and
        // then the activity finishes.
        SdkMainPayHub.getInstance().onWebPayCallback(this, code);
        finish();
    }

    /**
     * 加载普通网页
     */
    private void loadPlainPage(String url) {
        // Plain mode uses no cache and loads every link inside the same WebView. An empty URL
        // shows a network-error toast and closes without any callback.
        if (!TextUtils.isEmpty(url)) {
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
            webView.loadUrl(url);
        } else {
            ToastUtil2.show(this, getString(ResourceUtil.getStringId(WebActivity.this, "ipay_tips_network_error")));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Any OrderBean, even one whose empty pay param led to a plain page, makes back ask for
        // confirmation first.
        if (orderBean == null) {
            finish();
        } else {
            showBackDialog();
        }
    }

    /**
     * 点击返回的提示
     */
    public void showBackDialog() {
        String message = getString(ResourceUtil.getStringId(WebActivity.this,
                "ipay_tips_exit_pay"));
        String ok = getString(ResourceUtil.getStringId(WebActivity.this,
                "ipay_common_alert_dialog_ensure"));
        String cancel = getString(ResourceUtil.getStringId(WebActivity.this,
                "ipay_common_alert_dialog_cancel"));
        new IpayCommonDialog.Builder(WebActivity.this)
                .setMessageCenter(true)
                .setMessage(message)
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming the exit reports WEB_PAY_CANCEL, which also finishes the
                        // activity.
                        callback(WEB_PAY_CANCEL);
                        dialog.dismiss();
                        dialog.cancel();
                    }
                }).setNegativeButton(cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 返回继续支付
                dialog.dismiss();
                dialog.cancel();
            }
        }).show();
    }

    @Override
    public void onClick(View v) {
        // The title bar's left image works as the back button and follows the same confirmation
        // rules.
        if (v.getId() == ResourceUtil.getId(WebActivity.this,
                "activity_title_bar_left")) {
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy; webView is null when onCreate returned early, and the method
        // then skips it.
        clearWebViewResource();
    }

    /**
     * 清除WebView相关的资源
     */
    public void clearWebViewResource() {
        if (webView != null) {
            // Detaches the WebView from its parent before stopping, clearing and destroying it.
            ViewGroup parent = ((ViewGroup) ((WebView) webView).getParent());
            if (parent != null) {
                parent.removeView((WebView) webView);
            }
            ((WebView) webView).setVisibility(View.GONE);
            ((WebView) webView).stopLoading();
            ((WebView) webView).getSettings().setJavaScriptEnabled(false);
            ((WebView) webView).setTag(null);
            ((WebView) webView).clearHistory();
            ((WebView) webView).clearCache(true);
            ((WebView) webView).clearView();
            ((WebView) webView).removeAllViews();
            ((WebView) webView).destroy();
            // Nulling the field makes any later call do nothing.
            webView = null;
        }
    }

    private boolean isNotHttpUrl(String url) {
        return !url.startsWith("http") && !url.startsWith("https") && !url.startsWith("jsbridge:");
    }
}
