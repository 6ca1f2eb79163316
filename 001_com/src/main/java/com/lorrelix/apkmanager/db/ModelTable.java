package com.lorrelix.apkmanager.db;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * a table abstraction
 */
public interface ModelTable<T> {
    /**
     * name of the table
     */
    String table();

    /**
     * sql of the creation sql
     */
    String tableCreator();

    /**
     * ContentValues for inserting or updating
     */
    ContentValues modelToValue(T model);

    /**
     * parse the record into as Model
     */
    T cursorToModel(Cursor cursor) throws Exception;
}
