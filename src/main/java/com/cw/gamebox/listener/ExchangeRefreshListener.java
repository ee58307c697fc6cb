package com.cw.gamebox.listener;

import android.content.Context;

import com.cw.gamebox.model.TicketInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Told when a ticket has changed (claimed, exchanged, received).
 * register() adds it to the listeners of this kind, unregister() removes it.
 */
public abstract class ExchangeRefreshListener {

    private static final List<ExchangeRefreshListener> LISTENERS = new CopyOnWriteArrayList<ExchangeRefreshListener>();

    protected final Context context;

    public ExchangeRefreshListener(Context context) {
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

    public abstract void onTicketChanged(TicketInfo ticket);

    public static void notifyChanged(Context context, TicketInfo ticket) {
        for (ExchangeRefreshListener listener : LISTENERS) {
            listener.onTicketChanged(ticket);
        }
    }
}
