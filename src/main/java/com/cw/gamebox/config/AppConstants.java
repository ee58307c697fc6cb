/*
 * Holds process-wide message state in static fields: cached notification messages for each topic,
 * plus two time marks. Every accessor is synchronized on the class, so calls from any thread see a
 * consistent state. The state exists only in memory and starts empty with zeroed marks in each
 * process.
 */
package com.cw.gamebox.config;

import android.util.SparseArray;

import com.cw.gamebox.model.gson.MsgModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行期间的消息状态：各话题（topicid）已收到的通知消息缓存、动态页最近一次刷新和消息列表最近一次阅读的时间。
 */
public class AppConstants {

    /**
     * Keyed by topic id. A topic with no entry and a cleared topic read the same way.
     */
    private static final SparseArray<List<MsgModel>> topicMessages = new SparseArray<List<MsgModel>>();
    private static long lastRefreshMark = 0;
    private static long messageReadTime = 0;

    /** 当前时间（毫秒），用作刷新/阅读时间标记 */
    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /** 话题已缓存的通知消息（副本），没有时为空列表 */
    public static synchronized List<MsgModel> getMessages(int topicId) {
        List<MsgModel> list = topicMessages.get(topicId);
        // Returns a copy, so callers can change the result without touching the cache or racing
        // another thread.
        return list == null ? new ArrayList<MsgModel>() : new ArrayList<MsgModel>(list);
    }

    /** 删除话题的通知消息缓存 */
    public static synchronized void clearMessages(int topicId) {
        topicMessages.remove(topicId);
    }

    public static synchronized void setLastRefreshMark(long mark) {
        lastRefreshMark = mark;
    }

    public static synchronized void setMessageReadTime(long time) {
        messageReadTime = time;
    }
}
