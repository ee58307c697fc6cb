package com.cw.gamebox.listener;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Told when the user has signed out.
 * register() adds it to the listeners of this kind, unregister() removes it.
 */
public abstract class LoginStateListener {

    private static final List<LoginStateListener> LISTENERS = new CopyOnWriteArrayList<LoginStateListener>();

    protected final Context context;

    public LoginStateListener(Context context) {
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

    public abstract void onLogout();
}
