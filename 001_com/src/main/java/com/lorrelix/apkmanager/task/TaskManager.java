/*
 * Schedules download tasks keyed by task id. It runs up to maxRunning at once and queues the rest
 * in FIFO order. enqueue, cancel and finishTask all update the running deque, the waiting deque
 * and the id map under the manager's monitor, keeping them consistent. finishTask removes a task
 * and moves waiting tasks to running until the limit is reached again.
 */
package com.lorrelix.apkmanager.task;

import android.util.SparseArray;

import com.lorrelix.apkmanager.download.AppRequest;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 执行任务的高级控制器。
 * <p> 用于控制请求的并发情况
 * </p>
 */
public class TaskManager implements TaskScheduler {

    private final ExecutorService executor;
    /**
     * Cap on runningTasks; further tasks go to waitingTasks.
     */
    private final int maxRunning;
    /**
     * Only stored and returned by getSessionLimit; the manager itself does not apply it.
     */
    private final int sessionLimit;
    private final Deque<DownloadTask> runningTasks = new ArrayDeque<DownloadTask>();
    private final Deque<DownloadTask> waitingTasks = new ArrayDeque<DownloadTask>();
    /**
     * Every tracked task, running or waiting, by id; removal here means the task is no longer
     * tracked.
     */
    private final SparseArray<DownloadTask> tasksById = new SparseArray<DownloadTask>();
    private final HttpConnector opener;

    public TaskManager(HttpConnector opener, int sessionLimit) {
        this.maxRunning = 16;
        this.sessionLimit = sessionLimit;
        this.opener = opener;

        // 自定义线程池防止默认命名
        executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "badam softcenter");
                        // Non-daemon threads keep the process alive while a download runs.
                        thread.setDaemon(false);
                        return thread;
                    }
                });


    }

    public TaskManager(HttpConnector opener, ExecutorService executor, int maxRunning, int sessionLimit) {
        this.opener = opener;
        this.executor = executor;
        this.maxRunning = maxRunning;
        this.sessionLimit = sessionLimit;
    }

    @Override
    public synchronized int enqueue(AppRequest request, DownloadListener client) {
        DownloadTask task = new DownloadTask(this,request, opener, client);
        final int taskId = task.getTaskId();

        // A task with an id already tracked wins; the new task object is dropped and the existing
        // id is returned.
        DownloadTask overlap = tasksById.get(taskId);
        if (overlap != null) {
            return overlap.getTaskId();
        } else {
            if (runningTasks.size() >= maxRunning) {
                waitingTasks.add(task);
            } else {
                runningTasks.add(task);
                executor.execute(task);
            }

            tasksById.put(taskId, task);
            return taskId;
        }
    }


    @Override
    public boolean cancel(int taskId, boolean mayInterrupt) {
        synchronized (this) {
            DownloadTask task = tasksById.get(taskId);
            if (task != null) {
                // Cancels the task and removes it from both deques and the map; an unknown id
                // returns false with no change.
                task.cancel(mayInterrupt);
                runningTasks.remove(task);
                waitingTasks.remove(task);
                tasksById.remove(taskId);
                return true;
            } else {
                return false;
            }
        }

    }

    // 选择空闲的线程，开始下一个执行周期
    void finishTask(int taskId) {
        // An unknown id still triggers promotion, so it can be used just to fill free slots.
        synchronized (this) {
            DownloadTask task = tasksById.get(taskId);
            if (task != null) {
                runningTasks.remove(task);
                waitingTasks.remove(task);
                tasksById.remove(taskId);
            }

            if (runningTasks.size() >= maxRunning) {
                return;
            }
            if (waitingTasks.isEmpty()) {
                return;
            }
            DownloadTask chosen;
            // Example: with maxRunning 2, one task running and three waiting, the first waiting
            // task starts and the loop stops at two running.
            for (Iterator<DownloadTask> iterator = waitingTasks.iterator(); iterator.hasNext(); ){
                chosen = iterator.next();
                iterator.remove();
                runningTasks.add(chosen);

                executor.execute(chosen);
                if (runningTasks.size() >= maxRunning) {
                    break;
                }
            }
        }

    }

    @Override
    public int findTaskIdByRequestId(int requestId) {
        synchronized (this){
            final int size = tasksById.size();
            DownloadTask task;
            for(int i = 0; i < size; i++){
                int key = tasksById.keyAt(i);
                task = tasksById.get(key);
                // Linear scan matching the task model's app id; returns -1 when no tracked task
                // matches.
                if(task.getModel().getAppId() == requestId){
                    return key;
                }
            }
           return -1;
        }
    }

    @Override
    public int findTaskId(AppRequest request) {
        return findTaskIdByRequestId(request.getAppId());
    }

    @Override
    public boolean isRunning(int taskId) {
        synchronized (this) {
            DownloadTask task = tasksById.get(taskId);
            return task != null && runningTasks.contains(task);
        }
    }

    @Override
    public boolean isWaiting(int taskId) {
        synchronized (this) {
            DownloadTask task = tasksById.get(taskId);
            return task != null && waitingTasks.contains(task);
        }
    }

    @Override
    public boolean isTracked(int taskId) {
        synchronized (this) {
            return tasksById.get(taskId) != null;
        }
    }

    public int getSessionLimit() {
        return sessionLimit;
    }
}
