package com.cw.gamebox.listener;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Told when the user's asset summary should be reloaded.
 * register() adds it to the listeners of this kind, unregister() removes it.
 */
public abstract class AssetRefreshListener {

    private static final List<AssetRefreshListener> LISTENERS = new CopyOnWriteArrayList<AssetRefreshListener>();

    protected final Context context;

    public AssetRefreshListener(Context context) {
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

    public abstract void onRefresh();
}
