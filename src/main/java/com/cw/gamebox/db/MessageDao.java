/*
 * Keeps the latest message of each topic in the messages table. The receive time sits in its own
 * column for sorting, and the whole MsgModel is serialized into data. save replaces a row by its
 * primary key, while update and updateAll rewrite only rows that already exist. Reads deserialize
 * each blob and treat unreadable rows as absent.
 */
package com.cw.gamebox.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cw.gamebox.model.gson.MsgModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表的本地存储: 每个话题只存最新的一条消息(含未读状态), 按接收时间倒序读出。
 */
public class MessageDao {

    public static MsgModel findByTopicId(int topicId) {
        Cursor c = AppDatabase.db().query(AppDatabase.TABLE_MESSAGE, new String[]{"data"}, "topicid=?",
                new String[]{String.valueOf(topicId)}, null, null, null);
        try {
            // This returns null both when no row exists and when the blob cannot be deserialized;
            // the finally closes the cursor even if the cast throws.
            return c.moveToFirst() ? (MsgModel) AppDatabase.fromBytes(c.getBlob(0)) : null;
        } finally {
            c.close();
        }
    }

    public static List<MsgModel> queryAll() {
        List<MsgModel> list = new ArrayList<MsgModel>();
        Cursor c = AppDatabase.db().query(AppDatabase.TABLE_MESSAGE, new String[]{"data"}, null, null, null, null,
                "receivetime DESC");
        try {
            while (c.moveToNext()) {
                MsgModel msg = (MsgModel) AppDatabase.fromBytes(c.getBlob(0));
                // Unreadable rows are skipped, so the list can be shorter than the table.
                if (msg != null) {
                    list.add(msg);
                }
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** 存入话题的最新消息, 替换该话题原有的一条 */
    public static void save(MsgModel msg) {
        // replace deletes the row that conflicts on topicid and then inserts. For example, topic 5
        // holding a message received at 100 and then saved at 200 ends with one row at 200.
        AppDatabase.db().replace(AppDatabase.TABLE_MESSAGE, null, values(msg));
    }

    /** 改写已存的消息(如标记已读), 话题没有存过时不写 */
    public static void update(MsgModel msg) {
        AppDatabase.db().update(AppDatabase.TABLE_MESSAGE, values(msg), "topicid=?",
                new String[]{String.valueOf(msg.getTopicid())});
    }

    public static void updateAll(List<MsgModel> messages) {
        SQLiteDatabase db = AppDatabase.db();
        // Each nested update() fetches the same cached handle and so joins this transaction. If
        // any update throws, setTransactionSuccessful is skipped and endTransaction rolls back all
        // of them.
        db.beginTransaction();
        try {
            for (MsgModel msg : messages) {
                update(msg);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static void deleteByTopic(int topicId) {
        AppDatabase.db().delete(AppDatabase.TABLE_MESSAGE, "topicid=?", new String[]{String.valueOf(topicId)});
    }

    private static ContentValues values(MsgModel msg) {
        ContentValues values = new ContentValues();
        values.put("topicid", msg.getTopicid());
        values.put("receivetime", msg.getReceivetime());
        values.put("data", AppDatabase.toBytes(msg));
        return values;
    }
}
