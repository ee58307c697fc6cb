package com.cw.gamebox.listener;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Told when the signed-in user's profile should be shown again.
 * register() adds it to the listeners of this kind, unregister() removes it.
 */
public abstract class UserInfoListener {

    private static final List<UserInfoListener> LISTENERS = new CopyOnWriteArrayList<UserInfoListener>();

    protected final Context context;

    public UserInfoListener(Context context) {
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
