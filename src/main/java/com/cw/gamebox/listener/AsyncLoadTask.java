package com.cw.gamebox.listener;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Told when the follow data a page shows has changed, so it can reload it.
 * register() adds it to the listeners of this kind, unregister() removes it.
 */
public abstract class AsyncLoadTask {

    private static final List<AsyncLoadTask> LISTENERS = new CopyOnWriteArrayList<AsyncLoadTask>();

    protected final Context context;

    public AsyncLoadTask(Context context) {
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

    public abstract void onChanged();

    public static void notifyChanged(Context context) {
        for (AsyncLoadTask listener : LISTENERS) {
            listener.onChanged();
        }
    }
}
