package com.fentenix.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 收银台后台任务线程池, 收银台关闭时清空
 */
public class TaskManager {

	private static TaskManager instance;
	private ExecutorService executor;

	public static synchronized TaskManager getInstance() {
		if (instance == null) {
			instance = new TaskManager();
		}
		return instance;
	}

	public synchronized void execute(Runnable task) {
		if (executor == null) {
			executor = Executors.newCachedThreadPool();
		}
		executor.execute(task);
	}

	public synchronized void clearTasks() {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
		instance = null;
	}

	public void release() {
		clearTasks();
	}
}
