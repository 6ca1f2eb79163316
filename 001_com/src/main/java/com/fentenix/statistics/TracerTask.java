package com.fentenix.statistics;

/**
 * 统计启动时在后台清理以往会话留下的日志
 */
public class TracerTask implements Runnable {
	@Override
	public void run() {
		StatisticsManager.deleteStaleFiles();
		StatisticsManager.cleanLogDirectory();
	}
}
