package com.cw.gamebox.listener;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Told when the user's moderator state has changed.
 * register() adds it to the listeners of this kind, unregister() removes it.
 */
public abstract class AutoRefreshHelper {

    private static final List<AutoRefreshHelper> LISTENERS = new CopyOnWriteArrayList<AutoRefreshHelper>();

    protected final Context context;

    public AutoRefreshHelper(Context context) {
        this.context = context;
    }

    public void register() {
        if (!LISTENERS.contains(this)) {
            LISTENERS.add(this);
        }
    }

    public void unregister() {
        LISTENERS.remove(this);
    }

    public abstract void onStateChanged();

    public static void notifyChanged(Context context) {
        for (AutoRefreshHelper listener : LISTENERS) {
            listener.onStateChanged();
        }
    }
}
