package com.cw.gamebox.listener;

import android.content.Context;

import com.cw.gamebox.model.UserUpdateEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Told when the signed-in user's data has been updated.
 * register() adds it to the listeners of this kind, unregister() removes it.
 */
public abstract class UserUpdateListener {

    private static final List<UserUpdateListener> LISTENERS = new CopyOnWriteArrayList<UserUpdateListener>();

    protected final Context context;

    public UserUpdateListener(Context context) {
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

    public abstract void onUserUpdated(UserUpdateEvent event);
}
