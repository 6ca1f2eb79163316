/*
 * Central object of the download library: a Builder checks and collects the database, network
 * strategy, interceptors and storage, and the manager then creates DownloadCall objects through
 * newCall. Each call reads the manager's callbacks, interceptors, handlers and Dispatcher, so
 * these are shared by every call it creates. A HandlerThread named lorrelix is started in the
 * constructor and exposed through getWorkerHandler.
 */
package com.lorrelix.apkmanager.download;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.lorrelix.apkmanager.common.NetStrategy;
import com.lorrelix.apkmanager.db.AppModel;
import com.lorrelix.apkmanager.db.AppStore;
import com.lorrelix.apkmanager.task.HttpStreamOpener;
import com.lorrelix.apkmanager.task.TaskManager;
import com.lorrelix.apkmanager.task.TaskScheduler;
import com.lorrelix.apkmanager.util.FileUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadManager implements Call.Factory {
    public final Context context;
    private final AppStore database;
    private final Handler workerHandler;
    private final Handler mainHandler;
    private final NetStrategy netStrategy;
    /**
     * Global response callbacks; each DownloadCall copies this list when it is enqueued.
     */
    private final List<ResponseCallback> tasks;
    private final Dispatcher dispatcher;
    /**
     * The same list object as the builder's, not a copy.
     */
    private final ArrayList<Interceptor> interceptors;
    private final TaskScheduler storage;

    private DownloadManager(Builder builder) {
        this.context = builder.context;
        this.database = builder.database;
        this.interceptors = builder.interceptors;
        this.netStrategy = builder.netStrategy;
        this.storage = builder.storage;
        // Uses the lazily created default pool.
        this.dispatcher = new Dispatcher();
        this.tasks = new ArrayList<>();
        HandlerThread worker = new HandlerThread("lorrelix");
        worker.start();
        this.workerHandler = new Handler(worker.getLooper());
        // Handler() binds to the looper of the thread calling build, so build has to run on a
        // thread that has a Looper, such as the main thread.
        this.mainHandler = new Handler();
    }

    @Override
    public Call newCall(Request request) {
        return new DownloadCall(this, request);
    }

    public AppStore getDatabase() {
        return database;
    }

    public NetStrategy getNetStrategy() {
        return netStrategy;
    }

    /**
     * Only calls enqueued after this see the change; the list is a plain ArrayList with no
     * locking.
     */
    public void addCallback(ResponseCallback callback) {
        tasks.add(callback);
    }

    public void removeCallback(ResponseCallback callback) {
        tasks.remove(callback);
    }

    public Handler getWorkerHandler() {
        return workerHandler;
    }

    public TaskScheduler getStorage() {
        return storage;
    }

    public static class Builder {
        private Context context;
        private AppStore database;
        private NetStrategy netStrategy;
        private ArrayList<Interceptor> interceptors;
        private TaskScheduler storage;
        /**
         * Used only when no storage is set: build passes it to the default TaskManager.
         */
        public int retryLimit;

        public Builder(Context context) {
            this.context = context;
            this.interceptors = new ArrayList<>();
            this.retryLimit = 5;
        }

        public Builder setDatabase(AppStore database) {
            this.database = database;
            return this;
        }

        public Builder setNetStrategy(NetStrategy strategy) {
            this.netStrategy = strategy;
            return this;
        }

        public Builder addInterceptor(Interceptor interceptor) {
            this.interceptors.add(interceptor);
            return this;
        }

        public Builder setStorage(TaskScheduler storage) {
            this.storage = storage;
            return this;
        }

        public Builder setRetryLimit(int limit) {
            this.retryLimit = limit;
            return this;
        }

        /**
         * Database and network strategy are required and throw if missing; storage defaults to a
         * TaskManager over HttpStreamOpener with retryLimit, so setRetryLimit has no effect once
         * setStorage was used.
         */
        public DownloadManager build() {
            if (database == null) {
                throw new RuntimeException("must custom define yourself database.");
            }
            if (netStrategy == null) {
                throw new RuntimeException("must set net work strategy");
            }
            if (storage == null) {
                storage = new TaskManager(new HttpStreamOpener(), retryLimit);
            }
            return new DownloadManager(this);
        }
    }

    /**
     * Delegates to FileUtils2.install with this manager's storage and database; its exceptions
     * propagate.
     */
    public int installPackage(AppModel model, String fileName) throws Exception {
        return FileUtils2.install(context, model, new File(fileName), storage, database);
    }

    Handler getMainHandler() {
        return mainHandler;
    }

    List<ResponseCallback> getCallbacks() {
        return tasks;
    }

    Dispatcher getDispatcher() {
        return dispatcher;
    }

    ArrayList<Interceptor> getInterceptors() {
        return interceptors;
    }
}
