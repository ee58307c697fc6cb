package com.cw.gamebox.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.cw.gamebox.R;
import com.cw.gamebox.adapter.listener.ArticleClickListener;
import com.cw.gamebox.adapter.listener.ArticleItemHolder;
import com.cw.gamebox.adapter.listener.BaseArticleRcyAdapterImp;
import com.cw.gamebox.model.Article;
import com.cw.gamebox.ui.view.EssayImagesViewInList;
import com.cw.gamebox.view.EwJzvdStdNew;

import java.util.List;

/**
 * 帖子列表(ListView)的Adapter。
 * Each row is the essay row of {@link ArticleRcyAdapter}, made and bound by it. The row view keeps
 * its {@link ArticleItemHolder} under R.id.holder_tag and its position under R.id.position_tag, so
 * the page can update the rows on screen when an article changes elsewhere.
 */
public class ArticleListAdapter extends BaseAdapter {

    private List<Article> items;
    /** Makes and binds the essay rows; it shares the list and the listeners of this adapter. */
    private ArticleRcyAdapter rows;

    public ArticleListAdapter(Activity activity, List<Article> items,
                              ArticleClickListener listener,
                              EwJzvdStdNew.VideoClickListener videoClickListener) {
        this.items = items;
        this.rows = new ArticleRcyAdapter(activity, items, listener, videoClickListener);
    }

    /**
     * The extra (region code) of the last list reply; links opened from a row carry it. Rows
     * already on screen keep the old one until they are bound again.
     */
    public void setServerExtra(String serverExtra) {
        rows.setKeyword(serverExtra);
    }

    /**
     * The user started dragging the list: a video that kept playing through the detail page
     * (ignoreDetach) follows the list again, so it stops once its row scrolls away.
     */
    public void onTouchScroll(AbsListView view) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View essayImages = view.getChildAt(i).findViewById(R.id.item_essay_images);
            if (essayImages instanceof EssayImagesViewInList) {
                EwJzvdStdNew videoPlayer = ((EssayImagesViewInList) essayImages).videoPlayer;
                if (videoPlayer != null) {
                    videoPlayer.ignoreDetach = false;
                }
            }
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object tag = convertView == null ? null : convertView.getTag(R.id.holder_tag);
        Row row;
        if (tag instanceof Row) {
            row = (Row) tag;
        } else {
            row = new Row((BaseArticleRcyAdapterImp) rows.onCreateViewHolder(parent, 0));
            // Replaces the essay holder that the row view carried, so the page finds this one.
            row.essay.itemView.setTag(R.id.holder_tag, row);
        }
        row.article = items.get(position);
        rows.onBindViewHolder(row.essay, position);
        row.essay.itemView.setTag(R.id.position_tag, position);
        return row.essay.itemView;
    }

    /**
     * A row of the list: the essay row and the article it shows.
     */
    private static class Row extends ArticleItemHolder {

        private BaseArticleRcyAdapterImp essay;

        Row(BaseArticleRcyAdapterImp essay) {
            this.essay = essay;
        }

        /** Likes: count, colour and icon. */
        @Override
        public void updateLikeState(Article article) {
            essay.bindArticle(article);
        }

        /** The row now shows this article; comment count and comment preview follow it. */
        @Override
        public void updateContent(Article article) {
            this.article = article;
            essay.bindArticleExtra(article);
        }

        @Override
        public void refresh() {
            essay.setArticle(article);
        }

        /** Back from the detail page: the row's video goes back to its cover. */
        @Override
        public void restoreState() {
            essay.onHide();
        }
    }
}
