/*
 * Tracks one app's current status code and byte progress (sofar out of total), along with its
 * package name. It maps these to the status_models table and to a Parcel. The fields are volatile,
 * so a value written on one thread is seen on another, but the five fields are not updated
 * together atomically. Equality and hashing use all five fields.
 */
package com.lorrelix.apkmanager.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class StatusModel implements Parcelable{

    /**
     * Leaves every field at its default; fromCursor fills them in afterwards.
     */
    public StatusModel() {
    }

    public StatusModel(int appId, int status, long sofar, long total, String packageName) {
        this.appId = appId;
        this.status = status;
        this.sofar = sofar;
        this.total = total;
        this.packageName = packageName;
    }

    /**
     * Each constant is a distinct single bit from 1 to 128, so any combination of them fits in the
     * low eight bits of an int.
     */
    public interface StatusFlags {

        int FLAG_1 = 0x01;
        int FLAG_2 = 0x02;
        int FLAG_4 = 0x04;
        int FLAG_8 = 0x08;
        int FLAG_16 = 0x10;
        int FLAG_32 = 0x20;
        int FLAG_64 = 0x40;
        int FLAG_128= 0x80;

    }

    private volatile int appId;// 这个是应用的id
    private volatile int status;// 保存当前状态
    private volatile String packageName;
    private volatile long sofar;
    private volatile long total;

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getSofar() {
        return sofar;
    }

    public void setSofar(long sofar) {
        this.sofar = sofar;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public static class StatusModelTable implements ModelTable<StatusModel> {
        @Override
        public String table() {
            return "status_models";
        }

        @Override
        public String tableCreator() {
            // The table name is written out here rather than taken from table(), so both must
            // change together. app_id is unique, so only one status row exists per app, and a
            // second insert for the same app fails.
            return "create table if not exists status_models (" +
                    "_id integer primary key autoincrement, " +
                    "app_id integer unique, " +
                    "package_name text not null, " +
                    "status integer, " +
                    "sofar integer, " +
                    "total integer);";
        }

        @Override
        public ContentValues modelToValue(StatusModel model) {
            return toContentValues(model);
        }

        @Override
        public StatusModel cursorToModel(Cursor cursor) throws Exception {
            return fromCursor(cursor);
        }

        /**
         * Sets the private fields directly by column name; any exception from the cursor is
         * rethrown unchanged.
         */
        public StatusModel fromCursor(Cursor cursor) throws Exception {
            try {
                StatusModel s = new StatusModel();
                s.appId = cursor.getInt(cursor.getColumnIndex("app_id"));
                s.packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                s.status = cursor.getInt(cursor.getColumnIndex("status"));
                s.sofar = cursor.getLong(cursor.getColumnIndex("sofar"));
                s.total = cursor.getLong(cursor.getColumnIndex("total"));
                return s;
            } catch (Exception e) {
                throw e;
            }
        }

        public ContentValues toContentValues(StatusModel model) {
            ContentValues result = new ContentValues();
            result.put("app_id", model.appId);
            result.put("package_name", model.packageName);
            result.put("status", model.status);
            result.put("sofar", model.sofar);
            result.put("total", model.total);

            return result;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StatusModel that = (StatusModel) o;

        if (appId != that.appId) return false;
        if (status != that.status) return false;
        if (sofar != that.sofar) return false;
        if (total != that.total) return false;
        return packageName.equals(that.packageName);

    }

    @Override
    public int hashCode() {
        int result = appId;
        result = 31 * result + status;
        // Folds each long into an int by XORing its high and low halves, as Long.hashCode does.
        // For example, sofar = 4294967297 (2^32 + 1) gives 2^32 after the XOR, which becomes 0
        // when cast to int.
        result = 31 * result + (int) (sofar ^ (sofar >>> 32));
        result = 31 * result + (int) (total ^ (total >>> 32));
        result = 31 * result + packageName.hashCode();
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes appId, status, sofar, total, then packageName. The parcel constructor reads in
        // the same order, which differs from the public constructor's parameter order.
        dest.writeInt(this.appId);
        dest.writeInt(this.status);
        dest.writeLong(this.sofar);
        dest.writeLong(this.total);
        dest.writeString(this.packageName);
    }

    protected StatusModel(Parcel in) {
        this.appId = in.readInt();
        this.status = in.readInt();
        this.sofar = in.readLong();
        this.total = in.readLong();
        this.packageName = in.readString();
    }

    /**
     * Required by Parcelable to rebuild statuses, and arrays of them, from a parcel.
     */
    public static final Creator<StatusModel> CREATOR = new Creator<StatusModel>() {
        public StatusModel createFromParcel(Parcel source) {
            return new StatusModel(source);
        }

        public StatusModel[] newArray(int size) {
            return new StatusModel[size];
        }
    };
}
