package com.cw.gamebox.listener;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Told when the game lists held by a page should be redrawn from their data.
 * register() adds it to the listeners of this kind, unregister() removes it.
 */
public abstract class AdapterRefreshListener {

    private static final List<AdapterRefreshListener> LISTENERS = new CopyOnWriteArrayList<AdapterRefreshListener>();

    protected final Context context;

    public AdapterRefreshListener(Context context) {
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

    /** Tells every registered listener that the data behind its list changed. */
    public static void notifyDataChanged() {
        for (AdapterRefreshListener listener : LISTENERS) {
            listener.onDataChanged();
        }
    }

    public abstract void onDataChanged();
}
