package com.cw.gamebox.listener;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Told about topic messages: one received (its JSON content), or the topic state changed.
 * register() adds it to the listeners of this kind, unregister() removes it.
 */
public abstract class TopicListener {

    private static final List<TopicListener> LISTENERS = new CopyOnWriteArrayList<TopicListener>();

    protected final Context context;

    public TopicListener(Context context) {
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

    public abstract void onTopicReceived(String content);

    public abstract void onTopicChanged();
}
