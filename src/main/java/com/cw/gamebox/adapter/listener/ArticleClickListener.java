package com.cw.gamebox.adapter.listener;

import android.view.View;

/**
 * A click on a view of an article row; the view carries the article (and its holder) as tags.
 */
public interface ArticleClickListener {

    void onItemClick(View view);
}
