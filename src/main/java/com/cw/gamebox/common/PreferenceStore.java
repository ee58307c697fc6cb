/*
 * Wraps one private SharedPreferences file, opened by name, with string get and put. Each get call
 * builds a new wrapper.
 */
package com.cw.gamebox.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按名字打开的一份 SharedPreferences，用于保存页面自己的小数据（如搜索历史）。
 */
public class PreferenceStore {
    private final SharedPreferences prefs;

    private PreferenceStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static PreferenceStore get(Context context, String name) {
        return new PreferenceStore(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    /** 没有这个键时返回 defaultValue 的第一个值，没给默认值则为空串。 */
    public String getString(String key, String... defaultValue) {
        // The varargs parameter makes the default optional. Only its first value is used, and with
        // no values the fallback is "".
        return prefs.getString(key, defaultValue.length > 0 ? defaultValue[0] : "");
    }

    public void putString(String key, String value) {
        // apply writes to disk asynchronously. A getString right after it already sees the new
        // value in memory.
        prefs.edit().putString(key, value).apply();
    }
}
