/*
 * Stores each subscription's FollowedUser serialized, keyed by its id, with the same split as
 * TopicCache. insert adds nothing for an id that is already stored, and update changes nothing for
 * an id that is not. get returns null for a missing row and for one that can no longer be
 * deserialized.
 */
package com.cw.gamebox.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.cw.gamebox.model.FollowedUser;

/**
 * 订阅号资料的本地存储, 资料里带着它从服务器取到的时间(getUpdateTime), 由页面判断是否过期。
 */
public class TopicStore {

    public static FollowedUser get(int topicId) {
        Cursor c = AppDatabase.db().query(AppDatabase.TABLE_TOPIC, new String[]{"data"}, "topicid=?",
                new String[]{String.valueOf(topicId)}, null, null, null);
        try {
            return c.moveToFirst() ? (FollowedUser) AppDatabase.fromBytes(c.getBlob(0)) : null;
        } finally {
            c.close();
        }
    }

    public static void insert(FollowedUser topic) {
        AppDatabase.db().insert(AppDatabase.TABLE_TOPIC, null, values(topic));
    }

    public static void update(FollowedUser topic) {
        AppDatabase.db().update(AppDatabase.TABLE_TOPIC, values(topic), "topicid=?",
                new String[]{String.valueOf(topic.getId())});
    }

    private static ContentValues values(FollowedUser topic) {
        ContentValues values = new ContentValues();
        // The key comes from getId, the same value update matches on.
        values.put("topicid", topic.getId());
        values.put("data", AppDatabase.toBytes(topic));
        return values;
    }
}
