/*
 * Shows a payment page in a WebView and routes the links it opens: pay-scheme URLs and most others
 * go to external activities, while one host keeps loading in place. showWebView must run first,
 * because it stores the handler and installs PayWebViewClient. That client's callbacks share state
 * with the static timer helpers and TimeoutTask through currentUrl, timeoutTimer and timedOut. A
 * resource load that repeats currentUrl arms a single 25-second timer. A different URL or a
 * finished page cancels that timer, and if it fires, TimeoutTask sends message 1. A spinner dialog
 * is shown when each page starts and dismissed when it finishes or fails.
 */
package com.brivirix.wa5.sdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivirix.wa5.sdk.common.utils.AppCheckUtils;

import java.io.InputStream;
import java.util.Timer;

public class WebViewManager {

	public Context context;
	public WebView webView;
	private ProgressDialog loadingDialog = null;
	private Boolean loadingEnabled = true;
	public static final String STARTSUCCESS = "success";
	public static final String STARTSFAIL = "fail";
	public String payUrl = null; // showWebView传入的原始支付地址
	/**
	 * Holds at most one armed timer; every path that replaces or cancels it first cancels the old
	 * one, so only one TimeoutTask can be pending.
	 */
	Timer timeoutTimer;
	public String currentUrl; // 记录webview正在加载的页面，为加载完毕时，清除定时器
	/**
	 * Delay in milliseconds before TimeoutTask runs, so 25 seconds.
	 */
	long timeoutMillis = 25000L;
	/**
	 * Set only by showWebView; until then sendMsg does nothing.
	 */
	Handler mHandler ;
	private StartPayStateListener stateListener;
	/**
	 * Reset to false on each page start; onPageFinished will not reveal a GONE WebView while it is
	 * true.
	 */
	public boolean timedOut;

	public WebViewManager(Context context, Boolean loadingEnabled) {
		this.loadingEnabled = loadingEnabled;
		this.context = context;
		webView = new WebView(context);
	}

	public WebViewManager(Context context, Boolean loadingEnabled, StartPayStateListener stateListener) {
		this.loadingEnabled = loadingEnabled;
		this.context = context;
		webView = new WebView(context);
		this.stateListener = stateListener;
	}

	public WebViewManager(Context context) {
		// Loading dialogs are enabled by default and no state listener is set.
		this(context, true);
	}

	/**
	 * 展现正在加载View
	 * 
	 * @param context
	 * @param message
	 */
	public void showLoading(Context context, String message) {
		try {
			if (!loadingEnabled) {
				return;
			}

			// The dialog is built lazily and made non-cancelable, so the user cannot dismiss it;
			// dismissMyLoading nulls it, so the next call builds a fresh one.
			if (loadingDialog == null) {
				loadingDialog = new ProgressDialog(context,
						ProgressDialog.STYLE_SPINNER);
				loadingDialog.setCancelable(false);
			}

			// With loadingEnabled false, neither showLoading nor dismissMyLoading touches the
			// dialog, and any exception is only printed.
			loadingDialog.show();
			loadingDialog.setMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取消正在加载的View.
	 */
	public void dismissMyLoading() {
		try {
			if (!loadingEnabled) {
				return;
			}

			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				// Dropping the reference makes the next showLoading create a new dialog rather
				// than reuse a dismissed one.
				loadingDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendMsg(int index){
		if(mHandler!=null){
			mHandler.sendEmptyMessage(index);
		}
	}

	/**
	 * Stores the handler and the untouched URL in payUrl, then loads a copy in which every "ret=0"
	 * becomes "ret=1"; payUrl is the fallback used below.
	 */
	public void showWebView(String strHtml, Handler handler) {
		mHandler = handler;
		payUrl = strHtml;
		strHtml = strHtml.replaceAll("ret=0", "ret=1");
		
		WebSettings webSettings = webView.getSettings();
		// Network images stay blocked until onPageFinished unblocks them.
		webSettings.setBlockNetworkImage(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		
		// 设置应用缓存大小(设置8MB)
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);  
        webSettings.setAppCacheMaxSize(8*1024*1024);  
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        
        // This second call replaces the LOAD_DEFAULT set above, so the cache mode in effect is
        // LOAD_NO_CACHE.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        
		webView.loadUrl(strHtml);
		// The client is set after loadUrl is called, so callbacks for the first page go to it only
		// if the load has not begun dispatching yet.
		webView.setWebViewClient(new PayWebViewClient());
	}

	/**
	 * Reads the whole asset in one read of available() bytes and decodes it as GB2312; any failure
	 * is printed and the empty result is returned.
	 */
	public static String getFromAssets(Context context, String fileName) {
		String result = "";
		try {
			InputStream in = context.getResources().getAssets().open(fileName);
			// 获取文件的字节数
			int lenght = in.available();
			// 创建byte数组
			byte[] buffer = new byte[lenght];
			// 将文件中的数据读到byte数组中
			in.read(buffer);

			result = new String(buffer, "GB2312");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 外部浏览器/应用打开地址
	public static void openUrl(WebViewManager manager, String url) {
		try {
			manager.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 页面地址变化，取消超时计时
	public static void stopTimer(WebViewManager manager) {
		manager.currentUrl = null;
		if (manager.timeoutTimer != null) {
			manager.timeoutTimer.cancel();
			manager.timeoutTimer.purge();
			manager.timeoutTimer = null;
		}
	}

	// 页面停在同一地址，开始超时计时
	public static void startTimer(WebViewManager manager) {
		// Cancels any armed timer before scheduling a new TimeoutTask, so repeated calls restart
		// the 25-second countdown instead of stacking tasks.
		if (manager.timeoutTimer != null) {
			manager.timeoutTimer.cancel();
		}
		manager.timeoutTimer = new Timer();
		manager.timeoutTimer.schedule(new TimeoutTask(manager), manager.timeoutMillis);
	}

	public interface StartPayStateListener {
		void onSateChange(String state);
	}

	/**
	 * Every URL is intercepted and true is returned, so the WebView itself never follows a link
	 * except where this code calls loadUrl.
	 */
	private class PayWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			super.shouldOverrideUrlLoading(webView, url);
			if (url.startsWith("weixin://wap/pay?")) {
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (url.startsWith("alipays://platformapi/startApp")) {
				boolean install = AppCheckUtils.checkApp(context,
						"com.eg.android.AlipayGphone");
				if (install) {
					try {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// When the checked package reports absent, the original payUrl, not the
					// intercepted URL, is handed to an external viewer; nothing happens if payUrl
					// is empty.
					if (!TextUtils.isEmpty(payUrl)) {
						try {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(payUrl));
							context.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else if(url.contains("https://payh5.bbnpay.com")){
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(url.contains("https://openapi.alpay.com")){
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(url.startsWith("https://api.ulopay.com/")){
				// Only this prefix stays in the same WebView; it re-enters
				// shouldOverrideUrlLoading only for later navigations.
				WebViewManager.this.webView.loadUrl(url);
			}else {
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return true;
		}
		
		@Override
		public void onPageStarted(WebView view, String URL, Bitmap favicon) {
			super.onPageStarted(view, URL, favicon);
			// Shows the spinner and records the page URL as currentUrl, which onLoadResource
			// compares against each loaded resource.
			showLoading(context, "加载...");
			// 每次页面开始加载的时候，将timedout设置为false。
			currentUrl = URL;
			timedOut = false;
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
			// The SSL error cancels the load; the dialog is dismissed and the WebView destroyed,
			// so this manager's WebView cannot be reused afterwards.
			handler.cancel();
			dismissMyLoading();
			webView.destroy();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// 加载完毕，取消计时器
			currentUrl = null;
			if (timeoutTimer != null) {
				timeoutTimer.cancel();
				timeoutTimer.purge();
				timeoutTimer = null;
			}
			webView.getSettings().setBlockNetworkImage(false);
			// The WebView is made visible only if the timeout has not fired and it is currently
			// GONE; a VISIBLE or INVISIBLE view is left as is.
			if (!timedOut && webView.getVisibility() == View.GONE) {
				webView.setVisibility(View.VISIBLE);

			}
			// Cache and history are cleared after every finished page.
			webView.clearCache(true);
			webView.clearHistory();
			dismissMyLoading();
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
								String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			dismissMyLoading();
			webView.destroy();
		}


		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			// Example: the page starts at A and a resource B loads, so currentUrl is cleared and
			// the timer is cancelled. Later resources then match neither branch until the next
			// page start.
			if (currentUrl != null && !currentUrl.equals(url)) {
				currentUrl = null;
				if (timeoutTimer != null) {
					timeoutTimer.cancel();
					timeoutTimer.purge();
					timeoutTimer = null;
				}
			}
			// A resource equal to currentUrl restarts the countdown. Each repeat of A pushes the
			// timeout 25 seconds past the latest repeat.
			if (currentUrl != null && currentUrl.equals(url)) {
				TimeoutTask task = new TimeoutTask(WebViewManager.this);
				if (timeoutTimer != null) {
					timeoutTimer.cancel();
				}
				timeoutTimer = new Timer();

				timeoutTimer.schedule(task, timeoutMillis);
			}
		}
	}

}
