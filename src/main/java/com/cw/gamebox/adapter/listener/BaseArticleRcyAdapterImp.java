package com.cw.gamebox.adapter.listener;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cw.gamebox.model.Article;

/**
 * An article row holder: binds its article and follows whether the row is on screen.
 * The bound article is kept in {@link #article} so lists can find the rows showing one article.
 */
public abstract class BaseArticleRcyAdapterImp extends RecyclerView.ViewHolder {

    public Article article;

    public BaseArticleRcyAdapterImp(View itemView) {
        super(itemView);
    }

    public void setArticle(Article article) {
        this.article = article;
    }

    public abstract void bindArticle(Article article);

    /** Binds the parts that change after loading (likes, comments, follow state). */
    public abstract void bindArticleExtra(Article article);

    public abstract void onShow();

    public abstract void onHide();
}
