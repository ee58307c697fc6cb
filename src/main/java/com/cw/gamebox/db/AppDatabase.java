/*
 * Opens one SQLite database with three tables, each keyed by topic id, and serializes objects to
 * blobs for the DAOs in this package. getInstance builds a single helper on the application
 * context. db() gives the DAOs a writable handle without needing a Context, by going through the
 * application object. toBytes and fromBytes form a Java serialization round trip: a write failure
 * is thrown, and a read failure gives null.
 */
package com.cw.gamebox.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cw.gamebox.GameBoxApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 本地消息库: 每个话题最新的一条通知消息(messages)、订阅号资料(topics)和订阅号菜单的缓存(topic_cache)。
 * 消息和订阅号资料按序列化后的字节存放。
 */
public class AppDatabase extends SQLiteOpenHelper {
    private static final String DB_NAME = "gamebox_message.db";
    private static final int DB_VERSION = 1;

    static final String TABLE_MESSAGE = "messages";
    static final String TABLE_TOPIC = "topics";
    static final String TABLE_TOPIC_CACHE = "topic_cache";

    private static AppDatabase instance;

    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AppDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /** DAO 用: 应用的库 */
    static SQLiteDatabase db() {
        // SQLiteOpenHelper opens or creates the file on the first call and then returns the same
        // cached database, so every DAO call and transaction shares one handle.
        return getInstance(GameBoxApplication.getInstance()).getWritableDatabase();
    }

    private AppDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * This only runs when the database file does not exist yet, so a table added here reaches
     * existing installs only through a raised DB_VERSION.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because topicid is the primary key there is at most one row per topic, which
        // MessageDao.save relies on when it replaces rows.
        db.execSQL("CREATE TABLE " + TABLE_MESSAGE + " (topicid INTEGER PRIMARY KEY, receivetime INTEGER, data BLOB)");
        db.execSQL("CREATE TABLE " + TABLE_TOPIC + " (topicid INTEGER PRIMARY KEY, data BLOB)");
        db.execSQL("CREATE TABLE " + TABLE_TOPIC_CACHE + " (topicid INTEGER PRIMARY KEY, content TEXT, updatetime INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    static byte[] toBytes(Serializable object) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            oos.close();
            return bos.toByteArray();
        } catch (Exception e) {
            // The checked exception is wrapped, so callers need no throws clause; an object graph
            // with a non-serializable field fails here.
            throw new IllegalStateException(e);
        }
    }

    static Object fromBytes(byte[] data) {
        try {
            // A NULL blob arrives as a null array, throws here and is caught, so it also reads
            // back as null.
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
            return ois.readObject();
        } catch (Exception e) {
            // 旧版本存的对象读不出来时当作没有
            return null;
        }
    }
}
