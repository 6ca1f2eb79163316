/*
 * Timer task that, once the load timeout fires, clears the manager's current URL and timer, sets
 * timedOut and sends message 1 to the manager's handler.
 */
package com.brivirix.wa5.sdk;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask {
	final WebViewManager manager;

	TimeoutTask(WebViewManager manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {
		this.manager.currentUrl = null;
		// 加载超时 取消计时器
		if (manager.timeoutTimer != null) {
			manager.timeoutTimer.cancel();
			manager.timeoutTimer.purge();
			manager.timeoutTimer = null;
		}
		this.manager.timedOut = true;
		manager.mHandler.sendEmptyMessage(1);
	}
}
