/*
 * Runs the payment WebView owned by a WebViewManager. It catches every navigation and decides
 * where each URL goes. It shows and hides the manager's loading indicator around page loads, and
 * it destroys the WebView on a load error or a certificate error. It shares currentUrl, timedOut
 * and webView with the manager: onPageStarted records the URL, onLoadResource compares against it
 * to start or stop the timer, and onPageFinished shows the view only if no timeout was flagged.
 */
package com.brivirix.pay.sdk;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivirix.wa5.sdk.WebViewManager;
import com.brivirix.wa5.sdk.common.utils.AppCheckUtils;

final class PayWebViewClient extends WebViewClient {

	final WebViewManager manager;
	
	PayWebViewClient(WebViewManager webViewManager) {
		this.manager = webViewManager;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		super.shouldOverrideUrlLoading(view, url);
		
		// Branches are tested in order and the first match wins. Every branch returns true, so the
		// WebView never loads a URL by itself; only the api.ulopay.com branch loads it back into
		// the same view.
		if (url.startsWith("weixin://wap/pay?")) {
			WebViewManager.openUrl(this.manager, url);
			return true;
			
		} else if (url.startsWith("alipays://platformapi/startApp")) {
			// If the package check fails, payUrl is opened instead. If payUrl is empty, nothing
			// opens, but the navigation is still consumed.
			if(AppCheckUtils.checkApp(this.manager.context,"com.eg.android.AlipayGphone")){
				WebViewManager.openUrl(this.manager, url);
			}else{
				if(!TextUtils.isEmpty(this.manager.payUrl)){
					WebViewManager.openUrl(this.manager, this.manager.payUrl);
				}
			}
			return true;
		}
		else if (url.contains("https://payh5.bbnpay.com")) {
			WebViewManager.openUrl(this.manager, url);
			return true;
		}else if (url.contains("https://openapi.alpay.com")) {
			WebViewManager.openUrl(this.manager, url);
			return true;
		}else if (url.startsWith("https://api.ulopay.com/")) {
			this.manager.webView.loadUrl(url);
			return true;
		} else {
			WebViewManager.openUrl(this.manager, url);
			return true;
		}
	}
	
	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		this.manager.showLoading(manager.context, "加载...");
		this.manager.currentUrl = url;
		this.manager.timedOut = false;
	}
	
	@Override
	public final void onReceivedSslError(WebView view,
			SslErrorHandler handler, SslError error) {
		super.onReceivedSslError(view, handler, error);
		handler.cancel();
		this.manager.dismissMyLoading();
		this.manager.webView.destroy();
	}
	
	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		WebViewManager.stopTimer(manager);
		this.manager.webView.getSettings().setBlockNetworkImage(false);
		if (!this.manager.timedOut && this.manager.webView.getVisibility() == View.GONE) {
			this.manager.webView.setVisibility(View.VISIBLE);
		}
		this.manager.webView.clearCache(true);
		this.manager.webView.clearHistory();
		this.manager.dismissMyLoading();
	}
	
	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		this.manager.dismissMyLoading();
		this.manager.webView.destroy();
	}

	@Override
	public final void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
		// A resource whose URL differs from the page URL stops the timer, and the page URL itself
		// starts it. With currentUrl "a", loading "a" starts the timer and "a/logo.png" stops it.
		if(null != this.manager.currentUrl&&!this.manager.currentUrl.equals(url)){//如果与加载url不相等，说明当前url变化了，关闭锁定。
			WebViewManager.stopTimer(manager);
		}
		if(null != this.manager.currentUrl&&this.manager.currentUrl.equals(url)){
			WebViewManager.startTimer(manager);
		}
	}
}
