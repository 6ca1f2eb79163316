/*
 * Keeps two FIFO queues of DownloadCall: enqueue starts a call at once while fewer than
 * maxRequests run and otherwise parks it, and finished frees the call's slot and promotes waiting
 * calls in order. Every queue access happens under the Dispatcher lock, since promoteCalls is
 * reached only from the synchronized finished.
 */
package com.lorrelix.apkmanager.download;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs download calls, at most maxRequests at the same time;
 * the rest wait until a running call finishes.
 */
public final class Dispatcher {
    /**
     * Fixed at 16 running calls.
     */
    private int maxRequests = 16;

    private ExecutorService executorService;

    private final Deque<DownloadCall> waitingCalls = new ArrayDeque<>();
    private final Deque<DownloadCall> runningCalls = new ArrayDeque<>();

    public Dispatcher(ExecutorService executorService) {
        this.executorService = executorService;
    }

    Dispatcher() {}

    private synchronized ExecutorService executorService() {
        if (executorService == null) {
            // Core size 0, unbounded maximum and a SynchronousQueue give each execute an idle or
            // new thread, so no task queues inside the pool; idle threads end after 60 seconds.
            executorService = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                    60, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(), new ThreadFactory() {
                @Override public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "badam softcenter");
                    thread.setDaemon(false);
                    return thread;
                }
            });
        }
        return executorService;
    }


    synchronized void enqueue(DownloadCall call) {
        if (runningCalls.size() < maxRequests) {
            runningCalls.add(call);
            executorService().execute(call);
        } else {
            waitingCalls.add(call);
        }
    }

    synchronized void finished(DownloadCall call) {
        // Each call must finish exactly once; a second finished, or one for a call that never
        // started, throws.
        if (!runningCalls.remove(call)) throw new RuntimeException("can't remove actions");
        promoteCalls();
    }

    /**
     * Example: 16 running and 3 waiting; one finishes and 15 run, the first waiting call starts,
     * 16 run again and the other 2 keep waiting.
     */
    private void promoteCalls() {
        if (runningCalls.size() >= maxRequests) return; // Already running max capacity.
        if (waitingCalls.isEmpty()) return; // No ready calls to promote.

        for (Iterator<DownloadCall> i = waitingCalls.iterator(); i.hasNext(); ) {
            DownloadCall call = i.next();
            i.remove();
            runningCalls.add(call);
            executorService().execute(call);

            if (runningCalls.size() >= maxRequests) return; // Reached max capacity.
        }
    }
}
