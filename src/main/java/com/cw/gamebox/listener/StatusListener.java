package com.cw.gamebox.listener;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Told when a game's state (reserved, installed...) changed outside the lists showing it.
 * register() adds it to the listeners of this kind, unregister() removes it.
 */
public abstract class StatusListener {

    private static final List<StatusListener> LISTENERS = new CopyOnWriteArrayList<StatusListener>();

    protected final Context context;

    public StatusListener(Context context) {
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

    public abstract void onStatusChanged(int appId);

    public static void notifyStatusChanged(Context context, int appId) {
        for (StatusListener listener : LISTENERS) {
            listener.onStatusChanged(appId);
        }
    }
}
