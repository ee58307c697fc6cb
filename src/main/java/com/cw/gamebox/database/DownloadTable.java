/*
 * Thin SQL layer over the download_info table: it holds the CREATE statement run by
 * DatabaseOpenHelper and runs insert, query, update and delete against the database from
 * DatabaseManager. Query, update and delete find rows by app_Final_url. Each method is
 * synchronized on the single instance, and each needs DatabaseManager.ensureOpen to have succeeded
 * first.
 */
package com.cw.gamebox.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class DownloadTable {
    private static DownloadTable instance;
    private static final String TAG = DownloadTable.class.getSimpleName();
    /**
     * download_id is the autoincrement key; the column names, including app_finsh, must match
     * those DownloadDao reads and writes.
     */
    public static String CREATE_TABLE_SQL = new StringBuffer().append("CREATE TABLE IF NOT EXISTS ").append("download_info")
            .append("(").append("download_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,").append("app_id")
            .append(" INTEGER,").append("app_name").append(" TEXT,").append("app_icon").append(" TEXT,")
            .append("app_Final_url").append(" TEXT,").append("app_packName").append(" TEXT,").append("app_size")
            .append(" INTEGER,").append("app_score").append(" INTEGER,").append("app_type").append(" TEXT,")
            .append("app_version").append(" TEXT,").append("app_finsh").append(" INTEGER,").append("app_AddTime")
            .append(" INTEGER,").append("app_UpdateTime").append(" INTEGER)").toString();
    private Context context;

    private DownloadTable(Context context) {
        this.context = context;
    }

    public static synchronized DownloadTable getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadTable(context);
        }
        return instance;
    }

    public synchronized long insert(ContentValues values) {
        // Returns the new row id, or -1 when the insert fails; download_id is only the null-column
        // hack for an empty values set.
        return DatabaseManager.getInstance(context).getDatabase().insert("download_info", "download_id", values);
    }

    /** Rows with the given finish state, newest update first. */
    public synchronized Cursor queryByFinishState(int finishState) {
        StringBuffer buffer = new StringBuffer();
        // The state is bound as a string argument; rows updated most recently come first.
        buffer.append("SELECT * FROM ").append("download_info").append(" WHERE ").append("app_finsh").append(" =? ")
                .append(" ORDER BY ").append("app_UpdateTime").append(" DESC ");
        return DatabaseManager.getInstance(context).getDatabase().rawQuery(buffer.toString(), new String[]{String.valueOf(finishState)});
    }

    public synchronized Cursor queryByUrl(String url) {
        return DatabaseManager.getInstance(context).getDatabase().rawQuery("SELECT * FROM download_info where app_Final_url=?", new String[]{url});
    }

    public synchronized int updateByUrl(ContentValues values, String url) {
        // Returns the number of rows changed, 0 when no row has the url.
        return DatabaseManager.getInstance(context).getDatabase().update("download_info", values, "app_Final_url=?", new String[]{url});
    }

    public synchronized int deleteByUrl(String url) {
        return DatabaseManager.getInstance(context).getDatabase().delete("download_info", "app_Final_url=?", new String[]{url});
    }
}
