package com.cw.gamebox.listener;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Told when the member (VIP) data shown by a page has changed.
 * register() adds it to the listeners of this kind, unregister() removes it.
 */
public abstract class DataListener {

    private static final List<DataListener> LISTENERS = new CopyOnWriteArrayList<DataListener>();

    protected final Context context;

    public DataListener(Context context) {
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

    public abstract void onDataChanged();
}
