package com.lorrelix.apkmanager.db;

import android.os.Parcelable;

/**
 * Row type for the app table; Parcelable so instances can travel in a Parcel.
 */
public interface AppModel extends Parcelable {
    /**
     * This id is used for the table of the app detail.
     */
    int getAppId();

    String getPackageName();
    String getAppName();
    int getVersionCode();
    String getDownloadUrl();
    long getSize();
    String getMd5();

    /**
     * To judge whether an exists record should be updated in the database.
     *
     * @param otherExist another app record.
     * @return true if need to update db
     */
    boolean requestUpdateDb(AppModel otherExist);

    /**
     * Supplies table name, schema SQL and row mapping; DefaultAppStore refuses to build without
     * one.
     */
    interface AppModelTable extends ModelTable<AppModel> {
    }
}
