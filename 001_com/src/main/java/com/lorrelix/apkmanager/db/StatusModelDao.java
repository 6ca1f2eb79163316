package com.lorrelix.apkmanager.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorrelix.apkmanager.exception.CursorException;

/**
 * DAO used for table status: one row per app, replaced on every change.
 */
public class StatusModelDao extends BaseDao {
    private StatusModel.StatusModelTable schema;

    public StatusModelDao(Context context, DbHelper dbHelper) {
        super(context, dbHelper);
        this.schema = dbHelper.getStatusTable();
    }

    boolean insertStatus(StatusModel model) {
        SQLiteDatabase db = getWritableDb();
        return db.insertWithOnConflict(schema.table(), null, schema.modelToValue(model),
                SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    StatusModel getStatus(int appId) throws Exception {
        SQLiteDatabase db = getReadableDb();
        Cursor cursor = db.query(schema.table(), null, "app_id=?", new String[]{appId + ""}, null, null, null);
        if (null == cursor) {
            throw new CursorException("query a null cursor in " + schema.table() + " and app_id is " + appId);
        }
        try {
            return cursor.moveToFirst() ? schema.cursorToModel(cursor) : null;
        } finally {
            cursor.close();
        }
    }
}
