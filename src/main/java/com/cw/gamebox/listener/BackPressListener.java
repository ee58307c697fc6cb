package com.cw.gamebox.listener;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * A page's back handling, registered under a key unique to that page. {@link #recordLeave}
 * runs the handling of the page registered under the key, so closing a page from code goes the
 * same way as the back key.
 */
public abstract class BackPressListener {

    private static final Map<String, BackPressListener> REGISTERED = new HashMap<String, BackPressListener>();

    protected final Activity activity;
    private String key;

    public BackPressListener(Activity activity) {
        this.activity = activity;
    }

    public abstract void onBackPressed();

    public void register(String key) {
        unregister();
        this.key = key;
        REGISTERED.put(key, this);
    }

    public void unregister() {
        if (key != null && REGISTERED.get(key) == this) {
            REGISTERED.remove(key);
        }
        key = null;
    }

    /** Leaves the page registered under key through its back handling, or finishes it. */
    public static void recordLeave(Activity activity, String key) {
        BackPressListener listener = REGISTERED.get(key);
        if (listener != null) {
            listener.onBackPressed();
        } else if (activity != null) {
            activity.finish();
        }
    }
}
