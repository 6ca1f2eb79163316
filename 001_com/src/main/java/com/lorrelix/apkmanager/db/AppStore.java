/*
 * Declares the data operations over apps, install records and download statuses that
 * DefaultAppStore implements. Apps have insert, update, lookups by id or package, a full listing
 * and delete. Records have the same set except delete. Statuses have only insert and lookup by app
 * id. Query methods may throw.
 */
package com.lorrelix.apkmanager.db;

import java.util.List;

/**
 * A generic data access method collector for apps, records and statuses.
 */
public interface AppStore {
    boolean insertApp(AppModel app);

    boolean updateApp(AppModel app);

    AppModel getApp(int appId) throws Exception;

    AppModel getAppByPackage(String packageName) throws Exception;

    List<AppModel> getAppsByPackage(String packageName) throws Exception;

    List<AppModel> getAllApps() throws Exception;

    boolean deleteApp(int appId);

    boolean insertRecord(RecordModel model);

    boolean updateRecord(RecordModel model);

    RecordModel getRecord(int appId) throws Exception;

    RecordModel getRecordByPackage(String packageName) throws Exception;

    List<RecordModel> getRecordsByPackage(String packageName) throws Exception;

    List<RecordModel> getAllRecords()  throws Exception;

    boolean insertStatus(StatusModel statusModel);

    StatusModel getStatus(int appId) throws Exception;
}
