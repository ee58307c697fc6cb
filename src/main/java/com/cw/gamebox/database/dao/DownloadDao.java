/*
 * Maps DownloadInfo objects to rows of download_info through DownloadTable, using the download url
 * as the record key. Inserts are refused for a url that already exists, updates and deletes match
 * by url, and the two list methods read back every row with finish state 1 or 2, newest update
 * first. Add and update times are written here but not read back into DownloadInfo.
 */
package com.cw.gamebox.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cw.download.manager.DownloadInfo;
import com.cw.gamebox.database.DownloadTable;

import java.util.ArrayList;

public final class DownloadDao {
    private static DownloadDao instance;
    protected Context context;
    private DownloadTable table;

    private DownloadDao(Context context) {
        this.context = context;
        table = DownloadTable.getInstance(context);
    }

    public static synchronized DownloadDao getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadDao(context);
        }
        return instance;
    }

    /** Inserts the record unless one with the same url already exists. */
    public boolean insert(DownloadInfo info) {
        boolean inserted = true;
        // A duplicate url returns false without touching the table; so does an insert that yields
        // no positive row id.
        if (!exists(info.getUrl())) {
            ContentValues values = toContentValues(info, true);
            if (table.insert(values) <= 0L) {
                inserted = false;
            }
        } else {
            inserted = false;
        }
        return inserted;
    }

    /** Records with finish state 1. */
    public ArrayList getCompletedList() {
        ArrayList list = new ArrayList<>();
        // Only state 1 is read here and only state 2 in getIncompleteList, so rows with any other
        // state appear in neither list.
        Cursor cursor = table.queryByFinishState(1);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
            cursor.close();
            return list;
        }
        return list;
    }

    /** Records with finish state 2. */
    public ArrayList getIncompleteList() {
        ArrayList list = new ArrayList<>();
        Cursor cursor = table.queryByFinishState(2);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
            cursor.close();
            return list;
        }
        return list;
    }

    public boolean update(DownloadInfo info) {
        ContentValues values = toContentValues(info, false);
        // Overwrites every mapped column of rows with this url, but not app_AddTime, because
        // toContentValues leaves it out for updates.
        return table.updateByUrl(values, info.getUrl()) > 0;
    }

    public boolean delete(DownloadInfo info) {
        return table.deleteByUrl(info.getUrl()) > 0;
    }

    public boolean exists(String url) {
        Cursor cursor = table.queryByUrl(url);
        if (cursor == null) {
            return false;
        }
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

    private DownloadInfo fromCursor(Cursor cursor) {
        DownloadInfo info = new DownloadInfo();
        // An IllegalArgumentException stops the filling early; the partly filled DownloadInfo is
        // still returned, so the remaining fields keep their defaults.
        try {
            info.setAppId(cursor.getInt(cursor.getColumnIndex("app_id")));
            info.setName(cursor.getString(cursor.getColumnIndex("app_name")));
            info.setIcon(cursor.getString(cursor.getColumnIndex("app_icon")));
            info.setUrl(cursor.getString(cursor.getColumnIndex("app_Final_url")));
            info.setPackageName(cursor.getString(cursor.getColumnIndex("app_packName")));
            info.setSize(cursor.getLong(cursor.getColumnIndex("app_size")));
            info.setScore(cursor.getInt(cursor.getColumnIndex("app_score")));
            info.setType(cursor.getString(cursor.getColumnIndex("app_type")));
            info.setVersion(cursor.getString(cursor.getColumnIndex("app_version")));
            info.setFinishState(cursor.getInt(cursor.getColumnIndex("app_finsh")));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return info;
    }

    /** Builds the row values; the add time is only set for new rows. */
    private ContentValues toContentValues(DownloadInfo info, boolean isNew) {
        ContentValues values = new ContentValues();
        values.put("app_id", Integer.valueOf(info.getAppId()));
        values.put("app_name", info.getName());
        values.put("app_icon", info.getIcon());
        values.put("app_Final_url", info.getUrl());
        values.put("app_packName", info.getPackageName());
        values.put("app_size", Long.valueOf(info.getSize()));
        values.put("app_score", Integer.valueOf(info.getScore()));
        values.put("app_type", info.getType());
        values.put("app_version", info.getVersion());
        values.put("app_finsh", Integer.valueOf(info.getFinishState()));
        // One timestamp serves both columns: a new row at time t gets AddTime and UpdateTime t,
        // and a later update at t2 sets only UpdateTime to t2, which moves the row first in
        // queryByFinishState's order.
        long currentTimeMillis = System.currentTimeMillis();
        if (isNew) {
            values.put("app_AddTime", Long.valueOf(currentTimeMillis));
        }
        values.put("app_UpdateTime", Long.valueOf(currentTimeMillis));
        return values;
    }
}
