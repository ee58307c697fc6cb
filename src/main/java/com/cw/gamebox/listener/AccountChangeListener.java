package com.cw.gamebox.listener;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Told when the user signs in or out, or the signed-in user's profile changes. Each hook does nothing unless overridden.
 * register() adds it to the listeners of this kind, unregister() removes it.
 */
public abstract class AccountChangeListener {

    private static final List<AccountChangeListener> LISTENERS = new CopyOnWriteArrayList<AccountChangeListener>();

    protected final Context context;

    public AccountChangeListener(Context context) {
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

    public void onLogin() {
    }

    public void onLogout() {
    }

    public void onUserInfoChanged() {
    }

    /** Called after a sign-in (by password, SMS code or a new registration). */
    public static void notifyLogin(Context context) {
        for (AccountChangeListener listener : LISTENERS) {
            listener.onLogin();
        }
    }
}
