package com.cw.gamebox.listener;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Told when the page's data should be reloaded: all of it, or only the user part.
 * register() adds it to the listeners of this kind, unregister() removes it.
 */
public abstract class ReloadListener {

    private static final List<ReloadListener> LISTENERS = new CopyOnWriteArrayList<ReloadListener>();

    protected final Context context;

    public ReloadListener(Context context) {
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

    public abstract void onReload();

    public abstract void onUserReload();
}
