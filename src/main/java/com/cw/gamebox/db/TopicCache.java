/*
 * Stores one JSON text per topic together with a millisecond timestamp taken at write time; get
 * returns both as a CachedTopic, or null when there is no row. insert is for a new topic and
 * update for a stored one. An insert on an existing topicid conflicts on the primary key and adds
 * nothing, and an update on a missing topic changes nothing, so the caller must pick by whether
 * get found a row.
 */
package com.cw.gamebox.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.cw.gamebox.model.CachedTopic;

/**
 * 订阅号菜单(服务器返回的 JSON 文本)的本地缓存, 带缓存时间。
 */
public class TopicCache {

    public static CachedTopic get(int topicId) {
        Cursor c = AppDatabase.db().query(AppDatabase.TABLE_TOPIC_CACHE, new String[]{"content", "updatetime"},
                "topicid=?", new String[]{String.valueOf(topicId)}, null, null, null);
        try {
            return c.moveToFirst() ? new CachedTopic(c.getString(0), c.getLong(1)) : null;
        } finally {
            c.close();
        }
    }

    public static void insert(int topicId, String content) {
        ContentValues values = values(content);
        values.put("topicid", topicId);
        AppDatabase.db().insert(AppDatabase.TABLE_TOPIC_CACHE, null, values);
    }

    public static void update(int topicId, String content) {
        AppDatabase.db().update(AppDatabase.TABLE_TOPIC_CACHE, values(content), "topicid=?",
                new String[]{String.valueOf(topicId)});
    }

    /** 清空话题的缓存, 下次打开聊天界面时重新获取 */
    public static void clear(int topicId) {
        AppDatabase.db().delete(AppDatabase.TABLE_TOPIC_CACHE, "topicid=?", new String[]{String.valueOf(topicId)});
    }

    private static ContentValues values(String content) {
        ContentValues values = new ContentValues();
        values.put("content", content);
        // The timestamp is set here, so both insert and update refresh it to the current
        // wall-clock time.
        values.put("updatetime", System.currentTimeMillis());
        return values;
    }
}
