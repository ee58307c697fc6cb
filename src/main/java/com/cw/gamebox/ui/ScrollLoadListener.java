package com.cw.gamebox.ui;

import android.widget.AbsListView;

/**
 * Loads the next page of GiftPackListActivity when the list is scrolled to its end.
 */
class ScrollLoadListener implements AbsListView.OnScrollListener {

    final GiftPackListActivity activity;

    ScrollLoadListener(GiftPackListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // hasMore true means there is nothing more to load
        if (!activity.refreshing && !activity.loadingMore && !activity.hasMore && totalItemCount > 1
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            activity.loadMore();
        }
    }
}
