/*
 * Gives DAO subclasses the context and the shared DbHelper. It opens the writable or readable
 * database through the helper on each call, and SQLiteOpenHelper keeps the opened database and
 * hands it back on later calls.
 */
package com.lorrelix.apkmanager.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class BaseDao {
    protected Context context;
    private DbHelper dbHelper;

    public BaseDao(Context context, DbHelper dbHelper) {
        this.context = context;
        this.dbHelper = dbHelper;
    }

    protected DbHelper getDbHelper() {
        return dbHelper;
    }

    protected SQLiteDatabase getWritableDb() {
        return getDbHelper().getWritableDatabase();
    }

    protected SQLiteDatabase getReadableDb() {
        return getDbHelper().getReadableDatabase();
    }
}
