package com.cw.gamebox.adapter.listener;

import com.cw.gamebox.model.Article;

/**
 * An article row holder kept as the row view's holder tag, so a page can update the row when
 * its article changes elsewhere.
 */
public abstract class ArticleItemHolder {

    public Article article;

    public abstract void updateLikeState(Article article);

    public abstract void updateContent(Article article);

    /** Redraws the row from its article. */
    public abstract void refresh();

    public abstract void restoreState();
}
