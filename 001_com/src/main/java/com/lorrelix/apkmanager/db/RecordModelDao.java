package com.lorrelix.apkmanager.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorrelix.apkmanager.exception.CursorException;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO used for table record.
 */
public class RecordModelDao extends BaseDao {
    private RecordModel.RecordModelTable schema;

    public RecordModelDao(Context context, DbHelper dbHelper) {
        super(context, dbHelper);
        this.schema = dbHelper.getRecordTable();
    }

    boolean insertRecord(RecordModel model) {
        SQLiteDatabase db = getWritableDb();
        return db.insert(schema.table(), null, schema.modelToValue(model)) != -1;
    }

    boolean updateRecord(RecordModel model) {
        SQLiteDatabase db = getWritableDb();
        return 0 != db.update(schema.table(), schema.modelToValue(model), "app_id=?", new String[]{model.getAppId() + ""});
    }

    RecordModel getRecord(int appId) throws Exception {
        List<RecordModel> list = query("app_id=?", new String[]{appId + ""});
        return list == null ? null : list.get(0);
    }

    RecordModel getRecordByPackage(String packageName) throws Exception {
        List<RecordModel> list = getRecordsByPackage(packageName);
        return list == null ? null : list.get(0);
    }

    /**
     * @return 如果找不到返回值为null，否则返回该应用的所有记录，按ID从大到小
     */
    List<RecordModel> getRecordsByPackage(String packageName) throws Exception {
        return query("package_name=?", new String[]{packageName});
    }

    List<RecordModel> getAllRecords() throws Exception {
        return query(null, null);
    }

    private List<RecordModel> query(String selection, String[] args) throws Exception {
        List<RecordModel> retList = null;
        SQLiteDatabase db = getReadableDb();
        Cursor cursor = db.query(schema.table(), null, selection, args, null, null, "_id desc");
        if (null == cursor) {
            throw new CursorException("query a null cursor in " + schema.table() + " where " + selection);
        }
        try {
            if (cursor.moveToFirst()) {
                retList = new ArrayList<>();
                do {
                    retList.add(schema.cursorToModel(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return retList;
    }
}
