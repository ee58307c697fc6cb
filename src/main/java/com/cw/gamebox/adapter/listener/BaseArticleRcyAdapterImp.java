package com.cw.gamebox.adapter.listener;

import com.cw.gamebox.model.Article;

/**
 * An article row holder: binds its article and follows whether the row is on screen.
 */
public interface BaseArticleRcyAdapterImp {

    void setArticle(Article article);

    void bindArticle(Article article);

    /** Binds the parts that change after loading (likes, comments, follow state). */
    void bindArticleExtra(Article article);

    void onShow();

    void onHide();
}
