package com.cw.gamebox.listener;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Told when the list of downloads has changed.
 * register() adds it to the listeners of this kind, unregister() removes it.
 */
public abstract class DownloadListWatcher {

    private static final List<DownloadListWatcher> LISTENERS = new CopyOnWriteArrayList<DownloadListWatcher>();

    protected final Context context;

    public DownloadListWatcher(Context context) {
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
}
