package com.cw.gamebox.ui;

import android.widget.AbsListView;

/**
 * Loads the next page of GameListActivity when the list is scrolled near its end.
 */
class GameListScrollListener implements AbsListView.OnScrollListener {

    final GameListActivity activity;

    GameListScrollListener(GameListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // hasMore true means the last page has been reached
        if (!activity.isLoadingMore && !activity.isRefreshing && !activity.hasMore && totalItemCount > 1
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            activity.loadMore();
        }
    }
}
