/*
 * A static registry of article listeners: each registered instance gets the added, updated or
 * deleted call from the matching notify method, in registration order and on the caller's thread.
 * The list is copy-on-write, so a listener may register or unregister during a notify without
 * breaking the loop, which walks the list as it was when the loop began.
 */
package com.cw.gamebox.listener;

import android.content.Context;

import com.cw.gamebox.model.Article;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Told when an article was published, changed (liked, followed, pinned...) or deleted.
 * register() adds it to the listeners of this kind, unregister() removes it.
 */
public abstract class ArticleActionListener {

    /**
     * The static list holds each listener and its context strongly until unregister is called.
     */
    private static final List<ArticleActionListener> LISTENERS = new CopyOnWriteArrayList<ArticleActionListener>();

    protected final Context context;

    public ArticleActionListener(Context context) {
        this.context = context;
    }

    public void register() {
        // The contains check keeps a second register from causing double calls.
        if (!LISTENERS.contains(this)) {
            LISTENERS.add(this);
        }
    }

    public void unregister() {
        LISTENERS.remove(this);
    }

    public abstract void onArticleAdded(Article article);

    public abstract void onArticleUpdated(Article article);

    public abstract void onArticleDeleted(Article article);

    public static void notifyArticlePublished(Context context, Article article) {
        for (ArticleActionListener listener : LISTENERS) {
            listener.onArticleAdded(article);
        }
    }

    public static void notifyChanged(Context context, Article article) {
        for (ArticleActionListener listener : LISTENERS) {
            listener.onArticleUpdated(article);
        }
    }

    public static void notifyDeleted(Context context, Article article) {
        for (ArticleActionListener listener : LISTENERS) {
            listener.onArticleDeleted(article);
        }
    }
}
