package com.cw.gamebox.listener;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Told when the red dot on the settings entry should be refreshed.
 * register() adds it to the listeners of this kind, unregister() removes it.
 */
public abstract class SettingRedPointListener {

    private static final List<SettingRedPointListener> LISTENERS = new CopyOnWriteArrayList<SettingRedPointListener>();

    protected final Context context;

    public SettingRedPointListener(Context context) {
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
