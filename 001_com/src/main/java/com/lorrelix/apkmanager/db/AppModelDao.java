/*
 * Reads and writes app rows through the AppModelTable that the shared DbHelper supplies, so the
 * table name, the columns and the row mapping all come from that schema. Writes open the writable
 * database and reads open the readable one. Each read closes its cursor in a finally block.
 * Lookups return null rather than an empty result when nothing matches.
 */
package com.lorrelix.apkmanager.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorrelix.apkmanager.exception.CursorException;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO used for table app.
 */
public class AppModelDao extends BaseDao {
    /**
     * Taken from the helper so that this DAO and the helper's onCreate use the same table
     * definition.
     */
    private AppModel.AppModelTable schema;

    public AppModelDao(Context context, DbHelper dbHelper) {
        super(context, dbHelper);
        this.schema = dbHelper.getAppModelTable();
    }

    /**
     * SQLiteDatabase.insert returns -1 on failure, such as a unique constraint violation, so the
     * result is true only when a row id comes back.
     */
    boolean insertApp(AppModel app) {
        long id = -1;
        SQLiteDatabase db = getWritableDb();
        id = db.insert(schema.table(), null, schema.modelToValue(app));
        return id != -1;
    }

    /**
     * Matches on app_id, not _id. Returns true when at least one row changed and false when no row
     * has that id.
     */
    boolean updateApp(AppModel app) {
        int N = 0;
        SQLiteDatabase db = getWritableDb();
        N = db.update(schema.table(), schema.modelToValue(app), "app_id=?", new String[]{app.getAppId() + ""});
        return 0 != N;
    }

    /**
     * Returns the first matching row as mapped by the schema, or null when none matches. A null
     * cursor becomes a CursorException, and a mapping error is rethrown after the cursor is
     * closed.
     */
    AppModel getApp(int id) throws Exception {
        AppModel retApp = null;
        SQLiteDatabase db = getReadableDb();
        Cursor cursor = db.query(schema.table(), null, "app_id=?", new String[]{id + ""}, null, null, null);

        if (null == cursor) {
            throw new CursorException("query a null cursor in " + schema.table() + " and app_id is " + id);
        }
        try {
            if (cursor.moveToFirst()) {
                AppModel qa = schema.cursorToModel(cursor);
                retApp = qa;
            }
        } catch (Exception e) {
            throw e;
        } finally {
            cursor.close();
        }
        return retApp;
    }

    /**
     * getAppsByPackage sorts by _id descending, so this yields the most recently inserted row for
     * the package.
     */
    AppModel getAppByPackage(String packageName) throws Exception {
        List<AppModel> list = getAppsByPackage(packageName);
        if (list == null || list.size() == 0) return null;
        return list.get(0);
    }

    /**
     * @return 如果找不到返回值为null，否则返回该应用的所有数据，按ID从大到小
     */
    List<AppModel> getAppsByPackage(String packageName) throws Exception {
        // Stays null unless the cursor has at least one row, so callers must check for null rather
        // than for an empty list.
        List<AppModel> retList = null;
        SQLiteDatabase db = getReadableDb();
        Cursor cursor = db.query(schema.table(), null, "package_name=?", new String[]{packageName}, null, null, "_id desc");

        if (null == cursor) {
            throw new CursorException("query a null cursor in " + schema.table()
                    + " and packageName is " + packageName);
        }
        try {
            if (cursor.moveToFirst()) {
                retList = new ArrayList<>();
                do {
                    AppModel qa = schema.cursorToModel(cursor);
                    retList.add(qa);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            throw e;
        } finally {
            cursor.close();
        }
        return retList;
    }

    List<AppModel> getAllApps() throws Exception {
        List<AppModel> retList = null;
        SQLiteDatabase db = getReadableDb();
        // An empty table makes this method return null; CursorException is thrown only when the
        // query returns no cursor at all.
        Cursor cursor = db.query(schema.table(), null, null, null, null, null, "_id desc");

        if (null == cursor) {
            throw new CursorException("table " + schema.table() + " is empty!");
        }
        try {
            if (cursor.moveToFirst()) {
                retList = new ArrayList<>();
                do {
                    AppModel qa = schema.cursorToModel(cursor);
                    retList.add(qa);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            throw e;
        } finally {
            cursor.close();
        }
        return retList;
    }

    boolean deleteApp(int appId) {
        boolean ret = false;
        int N = 0;
        SQLiteDatabase db = getWritableDb();
        // Returns true only if at least one row with that app_id was removed.
        N = db.delete(schema.table(), "app_id=?", new String[]{appId + ""});
        if (0 != N) {
            ret = true;
        }
        return ret;
    }
}
