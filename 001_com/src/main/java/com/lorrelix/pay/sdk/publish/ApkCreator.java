/*
 * Describes the download-history table for AppModel records: the SQL that creates it, its name,
 * the conversion of a model to ContentValues, and the conversion of a cursor row back to an
 * ApkModel. The column constants are shared by all of these, so renaming one changes the schema
 * and both mappings together.
 */
package com.lorrelix.pay.sdk.publish;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.lorrelix.apkmanager.db.AppModel;

class ApkCreator implements AppModel.AppModelTable {
    private static final String TABLE_NAME = "badam_down_history", COL_ID = "app_id", COL_SIZE = "size",
            COL_NAME = "app_name", COL_PKG = "pkg_name", COL_URL = "download_url",
            COL_MD5 = "md5", COL_VERSION = "version_code";

    @Override
    public String tableCreator() {
        // app_id is unique, so a second row with the same app id violates the constraint; the
        // version, MD5 and URL columns must not be null.
        return "create table if not exists " + TABLE_NAME + " ("
                + BaseColumns._ID + " integer primary key autoincrement,"
                + COL_ID + " integer unique,"
                + COL_SIZE + " integer,"
                + COL_VERSION + " text not null,"
                + COL_MD5 + " text not null,"
                + COL_NAME + " text,"
                + COL_PKG + " text,"
                + COL_URL + " text not null"
                + ");";
    }

    @Override
    public String table() {
        return TABLE_NAME;
    }

    @Override
    public AppModel cursorToModel(Cursor c) throws Exception {
        ApkModel apk = new ApkModel();
        // A null cursor gives an empty model with zero numbers and null strings instead of an
        // exception.
        if (c == null) return apk;
        apk.appid = c.getInt(c.getColumnIndex(COL_ID));
        apk.size = c.getLong(c.getColumnIndex(COL_SIZE));
        apk.appName = c.getString(c.getColumnIndex(COL_NAME));
        apk.pkgName = c.getString(c.getColumnIndex(COL_PKG));
        apk.downloadUrl = c.getString(c.getColumnIndex(COL_URL));
        apk.md5 = c.getString(c.getColumnIndex(COL_MD5));
        apk.versionCode = c.getInt(c.getColumnIndex(COL_VERSION));
        return apk;
    }

    @Override
    public ContentValues modelToValue(AppModel model) {
        // The _ID column is left out because autoincrement fills it.
        ContentValues values = new ContentValues();
        values.put(COL_ID, model.getAppId());
        values.put(COL_SIZE, model.getSize());
        values.put(COL_MD5, model.getMd5());
        values.put(COL_NAME, model.getAppName());
        values.put(COL_PKG, model.getPackageName());
        values.put(COL_VERSION, model.getVersionCode());
        values.put(COL_URL, model.getDownloadUrl());
        return values;
    }
}
