/*
 * Opens a single database file and builds or rebuilds its three tables from the table objects
 * passed in. Creation runs the three create statements in order. If one fails, it logs, shows a
 * toast and rethrows, so opening the database fails. Any version change, up or down, drops all
 * three tables and recreates them, so stored data is not carried across versions.
 */
package com.lorrelix.apkmanager.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorrelix.apkmanager.util.Logger2;
import com.lorrelix.pay.sdk.library.utils.ToastUtil;

public class DbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "lorrelix_softcenter.db";
    private static final boolean DEBUG = true;
    private Context context;
    private AppModel.AppModelTable appModelTable;
    private RecordModel.RecordModelTable recordTable;
    private StatusModel.StatusModelTable statusTable;

    /**
     * The version passed here decides when onUpgrade or onDowngrade runs against an existing file.
     */
    DbHelper(Context context, int dbVersion, AppModel.AppModelTable appModelTable,
                    RecordModel.RecordModelTable recordTable, StatusModel.StatusModelTable statusTable) {
        super(context, DATABASE_NAME, null, dbVersion);
        this.context = context;
        this.appModelTable = appModelTable;
        this.recordTable = recordTable;
        this.statusTable = statusTable;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        try {
            db.execSQL(appModelTable.tableCreator());
            db.execSQL(recordTable.tableCreator());
            db.execSQL(statusTable.tableCreator());
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.log("lorrelix", e.getMessage());
            ToastUtil.showShortToast(context, e.getMessage());
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Unlike onCreate, failures during the drop and recreate are logged and toasted but
            // not rethrown.
            db.execSQL("DROP TABLE IF EXISTS " + appModelTable.table() + ";");
            db.execSQL("DROP TABLE IF EXISTS " + recordTable.table() + ";");
            db.execSQL("DROP TABLE IF EXISTS " + statusTable.table() + ";");
            this.onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.log("lorrelix", e.getMessage());
            ToastUtil.showShortToast(context, e.getMessage());
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // onUpgrade ignores the version numbers, so a downgrade drops and recreates the tables
        // instead of failing as SQLiteOpenHelper does by default.
        onUpgrade(db, 0, 0);
    }

    AppModel.AppModelTable getAppModelTable() {
        return appModelTable;
    }

    RecordModel.RecordModelTable getRecordTable() {
        return recordTable;
    }

    StatusModel.StatusModelTable getStatusTable() {
        return statusTable;
    }

}
