/*
 * Holds one app's lifecycle timestamps together with its app id and package name. It maps them to
 * and from the record_models table and an Android Parcel. The nested table class supplies the
 * create statement and converts between rows and models by column name, so the constructor's
 * parameter order need not match the column order. The parcel constructor must read fields in
 * exactly the order writeToParcel writes them.
 */
package com.lorrelix.apkmanager.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class RecordModel implements Parcelable{
    private int appId;
    private String packageName;

    /**
     * Times left unset, for example through the two-argument constructor, stay 0 and are stored as
     * 0 rather than NULL.
     */
    private long installTime;// 安装的时间
    private long installedSucceedTime;// 安装成功的时间
    private long startDownloadTime;// 开始下载的时间
    private long finishDownloadTime;// 完成下载的时间
    private long lastOpenTime;// 最后一次打开的时间
    private long lastUninstallTime;// 最后一次卸载的时间

    /**
     * Sets only identity; every timestamp starts at 0 until a setter assigns it.
     */
    public RecordModel(int appId, String packageName) {
        this.appId = appId;
        this.packageName = packageName;
    }

    /**
     * Takes the install times before the download times, which is not the column order; fromCursor
     * relies on this exact parameter order.
     */
    public RecordModel(int appId, String packageName, long installTime, long installedSucceedTime,
                       long startDownloadTime, long finishDownloadTime, long lastOpenTime,
                       long lastUninstallTime) {
        this.appId = appId;
        this.packageName = packageName;
        this.installTime = installTime;
        this.installedSucceedTime = installedSucceedTime;
        this.startDownloadTime = startDownloadTime;
        this.finishDownloadTime = finishDownloadTime;
        this.lastOpenTime = lastOpenTime;
        this.lastUninstallTime = lastUninstallTime;
    }

    public int getAppId() {
        return appId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getInstallTime() {
        return installTime;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    public long getInstalledSucceedTime() {
        return installedSucceedTime;
    }

    public void setInstalledSucceedTime(long installedSucceedTime) {
        this.installedSucceedTime = installedSucceedTime;
    }

    public long getStartDownloadTime() {
        return startDownloadTime;
    }

    public void setStartDownloadTime(long startDownloadTime) {
        this.startDownloadTime = startDownloadTime;
    }

    public long getFinishDownloadTime() {
        return finishDownloadTime;
    }

    public void setFinishDownloadTime(long finishDownloadTime) {
        this.finishDownloadTime = finishDownloadTime;
    }

    public long getLastOpenTime() {
        return lastOpenTime;
    }

    public void setLastOpenTime(long lastOpenTime) {
        this.lastOpenTime = lastOpenTime;
    }

    public long getLastUninstallTime() {
        return lastUninstallTime;
    }

    public void setLastUninstallTime(long lastUninstallTime) {
        this.lastUninstallTime = lastUninstallTime;
    }

    public static class RecordModelTable implements ModelTable<RecordModel> {
        @Override
        public String table() {
            return "record_models";
        }

        @Override
        public String tableCreator() {
            // app_id is unique, so inserting a second record for the same app fails at the
            // database; _id is an internal autoincrement key.
            return "create table if not exists " + table() + " " +
                    "(_id integer primary key autoincrement," +
                    "app_id integer unique, " +
                    "package_name text not null, " +
                    "start_download_time integer, " +
                    "finish_download_time integer, " +
                    "install_time integer, " +
                    "install_succeed_time integer, " +
                    "last_open_time integer, " +
                    "last_uninstall_time integer);";
        }

        @Override
        public ContentValues modelToValue(RecordModel model) {
            return toContentValues(model);
        }

        @Override
        public RecordModel cursorToModel(Cursor cursor) throws Exception {
            return fromCursor(cursor);
        }

        /**
         * Looks up each column by name, then passes the values in constructor order: install_time
         * becomes installTime and install_succeed_time becomes installedSucceedTime.
         */
        public RecordModel fromCursor(Cursor cursor) throws Exception {
            try {
                int appId = cursor.getInt(cursor.getColumnIndex("app_id"));
                String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                long startDownloadTime = cursor.getLong(cursor.getColumnIndex("start_download_time"));
                long finishDownloadTime = cursor.getLong(cursor.getColumnIndex("finish_download_time"));
                long installedTime = cursor.getLong(cursor.getColumnIndex("install_time"));
                long installedSucceedTime = cursor.getLong(cursor.getColumnIndex("install_succeed_time"));
                long lastOpenTime = cursor.getLong(cursor.getColumnIndex("last_open_time"));
                long lastUninstallTime = cursor.getLong(cursor.getColumnIndex("last_uninstall_time"));
                RecordModel model = new RecordModel(appId, packageName, installedTime, installedSucceedTime,
                        startDownloadTime, finishDownloadTime, lastOpenTime, lastUninstallTime);
                return model;
            } catch (Exception e) {
                // Any failure surfaces as an unchecked RuntimeException that wraps the cause, even
                // though the method declares Exception.
                throw new RuntimeException(e);
            }
        }

        /**
         * Puts all eight columns, including app_id and package_name, so an update built from these
         * values also rewrites those two columns.
         */
        public ContentValues toContentValues(RecordModel model) {
            ContentValues result = new ContentValues();
            result.put("app_id", model.appId);
            result.put("package_name", model.packageName);
            result.put("start_download_time", model.startDownloadTime); // 开始下载的时间
            result.put("finish_download_time", model.finishDownloadTime);// 完成下载的时间
            result.put("install_time", model.installTime);// 安装的时间
            result.put("install_succeed_time", model.installedSucceedTime);// 安装成功的时间
            result.put("last_open_time", model.lastOpenTime);// 最后一次打开的时间
            result.put("last_uninstall_time", model.lastUninstallTime);// 最后一次卸载的时间

            return result;
        }
    }

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is id, package, then the six times in field order. The parcel constructor
        // below must read in this same sequence, or values shift into the wrong fields.
        dest.writeInt(this.appId);
        dest.writeString(this.packageName);
        dest.writeLong(this.installTime);
        dest.writeLong(this.installedSucceedTime);
        dest.writeLong(this.startDownloadTime);
        dest.writeLong(this.finishDownloadTime);
        dest.writeLong(this.lastOpenTime);
        dest.writeLong(this.lastUninstallTime);
    }

    /**
     * Called by CREATOR to rebuild a record from a parcel that writeToParcel produced.
     */
    protected RecordModel(Parcel in) {
        this.appId = in.readInt();
        this.packageName = in.readString();
        this.installTime = in.readLong();
        this.installedSucceedTime = in.readLong();
        this.startDownloadTime = in.readLong();
        this.finishDownloadTime = in.readLong();
        this.lastOpenTime = in.readLong();
        this.lastUninstallTime = in.readLong();
    }

    /**
     * Android's Parcelable contract requires this public static field to recreate records and
     * typed arrays of them from parcels.
     */
    public static final Creator<RecordModel> CREATOR = new Creator<RecordModel>() {
        @Override
        public RecordModel createFromParcel(Parcel source) {
            return new RecordModel(source);
        }

        @Override
        public RecordModel[] newArray(int size) {
            return new RecordModel[size];
        }
    };
}
