/*
 * Writes each event name and its JSON data as one debug log line. track itself never checks the
 * enabled flag.
 */
package com.cw.gamebox.common;

import android.util.Log;

import org.json.JSONObject;

/**
 * 行为统计事件。enabled 为 1 时调用方才上报；应用里没有接入统计平台，
 * 事件只写到日志里。
 */
public class Analytics {
    private static final String TAG = "Analytics";

    /** 统计开关，1 为开；默认关。 */
    public static int enabled = 0;

    public static void track(String event, JSONObject data) {
        Log.d(TAG, event + " " + data);
    }
}
