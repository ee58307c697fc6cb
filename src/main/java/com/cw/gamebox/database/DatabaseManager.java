/*
 * Lazily created process-wide holder of the download database: getInstance returns the single
 * manager, ensureOpen opens the database through DatabaseOpenHelper when it is not open, and
 * getDatabase hands out the handle. getDatabase returns null until an ensureOpen call has
 * succeeded, and DownloadTable uses it without checking, so ensureOpen must run first.
 */
package com.cw.gamebox.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cw.gamebox.common.LogUtil;

public class DatabaseManager {
    private static volatile DatabaseManager instance;
    private Context context = null;
    private SQLiteDatabase database = null;
    private DatabaseOpenHelper helper = null;

    private DatabaseManager(Context context) {
        this.context = context;
    }

    public static DatabaseManager getInstance(Context context) {
        // Double-checked locking on the volatile field; only the first caller's context is kept
        // and later ones are ignored.
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    instance = new DatabaseManager(context);
                }
            }
        }
        return instance;
    }

    /** Opens the database if it is not open yet. */
    public boolean ensureOpen() {
        return database != null && database.isOpen() ? true : openDatabase();
    }

    private boolean openDatabase() {
        helper = new DatabaseOpenHelper(this, context, "EWGameDownLoadTwo.db", null, 100);
        boolean opened;
        try {
            database = helper.getWritableDatabase();
            opened = true;
            // LogUtil methods are empty, so these messages go nowhere; the boolean result is the
            // only failure signal.
            LogUtil.debug(DatabaseOpenHelper.class.toString(), "======\u6570\u636e\u5e93\u5df2\u7ecf\u6253\u5f00\u4e86======");
        } catch (Exception e) {
            LogUtil.error(DatabaseOpenHelper.class.toString(), "======\u6570\u636e\u5e93\u6253\u5f00\u51fa\u9519======");
            e.printStackTrace();
            opened = false;
        }
        return opened;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }
}
