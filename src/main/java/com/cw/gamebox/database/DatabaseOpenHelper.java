/*
 * SQLiteOpenHelper for the download database, created by DatabaseManager: on first creation it
 * builds the download_info table inside a transaction, and upgrades do nothing.
 */
package com.cw.gamebox.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class DatabaseOpenHelper extends SQLiteOpenHelper {
    final DatabaseManager manager;

    public DatabaseOpenHelper(DatabaseManager manager, Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // The name, factory and version arguments are not used; the file name and version 100 are
        // fixed here.
        super(context, "EWGameDownLoadTwo.db", null, 100);
        this.manager = manager;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        if (database == null) {
            throw new NullPointerException();
        }
        database.beginTransaction();
        try {
            database.execSQL(DownloadTable.CREATE_TABLE_SQL);
            Log.i("DatabaseCreater", "\u521b\u5efa\u6570\u636e\u8868\u6210\u529f");
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e("DatabaseCreater", "Datebase create error.");
            e.printStackTrace();
            // Rethrowing skips setTransactionSuccessful, so endTransaction in the finally block
            // rolls the work back. The error is rethrown so the open fails.
            throw e;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {}
}
