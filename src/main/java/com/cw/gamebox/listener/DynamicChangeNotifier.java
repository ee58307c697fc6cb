package com.cw.gamebox.listener;

import android.content.Context;

import com.cw.gamebox.model.Dynamic;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Told when a dynamic (feed post) has changed, e.g. liked or commented on its own page.
 * register() adds it to the listeners of this kind, unregister() removes it.
 */
public abstract class DynamicChangeNotifier {

    private static final List<DynamicChangeNotifier> LISTENERS = new CopyOnWriteArrayList<DynamicChangeNotifier>();

    protected final Context context;

    public DynamicChangeNotifier(Context context) {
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

    public abstract void onDynamicChanged(Dynamic dynamic);

    public static void notifyChanged(Context context, Dynamic dynamic) {
        for (DynamicChangeNotifier listener : LISTENERS) {
            listener.onDynamicChanged(dynamic);
        }
    }
}
