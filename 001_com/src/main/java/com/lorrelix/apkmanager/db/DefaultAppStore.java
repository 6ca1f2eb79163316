/*
 * Builds one DbHelper from a caller-supplied app table plus fixed record and status tables, and
 * hands it to three DAOs that share it. Each public method forwards to its DAO while holding that
 * DAO's monitor. Calls on one table therefore run one at a time, while calls on different tables
 * may run together. Instances come only from DefaultAppStoreBuilder, which defaults the database
 * version to 1.
 */
package com.lorrelix.apkmanager.db;

import android.content.Context;

import java.util.List;

public class DefaultAppStore implements AppStore {
    /**
     * Final fields, set once in the constructor; the DAOs are never replaced.
     */
    private final Context context;
    private final AppModelDao appDao;
    private final RecordModelDao recordDao;
    private final StatusModelDao statusDao;

    /**
     * Fails with a RuntimeException when setAppModelTable was never called, because only the
     * record and status tables have built-in definitions.
     */
    private DefaultAppStore(DefaultAppStoreBuilder builder) {
        this.context = builder.context;
        AppModel.AppModelTable am = builder.appModelTable;
        if (null == am) {
            throw new RuntimeException("must custom define yourself app Model.");
        }
        RecordModel.RecordModelTable recordTable = new RecordModel.RecordModelTable();
        StatusModel.StatusModelTable statusTable = new StatusModel.StatusModelTable();
        // The same helper backs all three DAOs, so they read and write one database file.
        DbHelper dbHelper = new DbHelper(this.context, builder.version, am, recordTable, statusTable);
        this.appDao = new AppModelDao(this.context, dbHelper);
        this.recordDao = new RecordModelDao(this.context, dbHelper);
        this.statusDao = new StatusModelDao(this.context, dbHelper);
    }

    /**
     * Collects the context, the version and the app table; nothing is checked until build runs.
     */
    public static class DefaultAppStoreBuilder {
        private int version;
        private Context context;
        private AppModel.AppModelTable appModelTable;

        public DefaultAppStoreBuilder(Context context) {
            this.context = context;
            version = 1;
        }

        public DefaultAppStoreBuilder setAppModelTable(AppModel.AppModelTable appModelTable) {
            this.appModelTable = appModelTable;
            return this;
        }

        /**
         * Setting this to a value other than the one the database was created with makes DbHelper
         * drop and recreate all tables on the next open.
         */
        public DefaultAppStoreBuilder setVersion(int version) {
            this.version = version;
            return this;
        }

        public DefaultAppStore build() {
            return new DefaultAppStore(this);
        }
    }

    @Override
    public boolean insertApp(AppModel app) {
        // The DAO object is the lock, so every app operation in this class is serialized with the
        // other app operations.
        synchronized (appDao) {
            return appDao.insertApp(app);
        }
    }

    @Override
    public boolean updateApp(AppModel app) {
        synchronized (appDao) {
            return appDao.updateApp(app);
        }
    }

    @Override
    public AppModel getApp(int appId) throws Exception {
        synchronized (appDao) {
            return appDao.getApp(appId);
        }
    }

    @Override
    public AppModel getAppByPackage(String packageName) throws Exception{
        synchronized (appDao) {
            return appDao.getAppByPackage(packageName);
        }
    }

    @Override
    public List<AppModel> getAppsByPackage(String packageName) throws Exception{
        synchronized (appDao) {
            return appDao.getAppsByPackage(packageName);
        }
    }

    @Override
    public List<AppModel> getAllApps() throws Exception {
        synchronized (appDao) {
            return appDao.getAllApps();
        }
    }

    @Override
    public boolean deleteApp(int appId) {
        synchronized (appDao) {
            return appDao.deleteApp(appId);
        }
    }

    @Override
    public boolean insertRecord(RecordModel model) {
        // Record operations lock recordDao, which is independent of the app lock.
        synchronized (recordDao) {
            return recordDao.insertRecord(model);
        }
    }

    @Override
    public boolean updateRecord(RecordModel model) {
        synchronized (recordDao) {
            return recordDao.updateRecord(model);
        }
    }

    @Override
    public RecordModel getRecord(int appId) throws Exception{
        synchronized (recordDao) {
            return recordDao.getRecord(appId);
        }
    }

    @Override
    public RecordModel getRecordByPackage(String packageName) throws Exception {
        synchronized (recordDao) {
            return recordDao.getRecordByPackage(packageName);
        }
    }

    @Override
    public List<RecordModel> getRecordsByPackage(String packageName) throws Exception {
        synchronized (recordDao) {
            return recordDao.getRecordsByPackage(packageName);
        }
    }

    @Override
    public List<RecordModel> getAllRecords() throws Exception {
        synchronized (recordDao) {
            return recordDao.getAllRecords();
        }
    }

    @Override
    public boolean insertStatus(StatusModel statusModel) {
        // Status operations lock statusDao; this store has no update or delete path for statuses.
        synchronized (statusDao) {
            return statusDao.insertStatus(statusModel);
        }
    }

    @Override
    public StatusModel getStatus(int appId) throws Exception {
        synchronized (statusDao) {
            return statusDao.getStatus(appId);
        }
    }
}
