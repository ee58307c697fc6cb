package com.cw.gamebox.listener;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Told when the user's balance should be reloaded.
 * register() adds it to the listeners of this kind, unregister() removes it.
 */
public abstract class BalanceRefreshListener {

    private static final List<BalanceRefreshListener> LISTENERS = new CopyOnWriteArrayList<BalanceRefreshListener>();

    protected final Context context;

    public BalanceRefreshListener(Context context) {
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
