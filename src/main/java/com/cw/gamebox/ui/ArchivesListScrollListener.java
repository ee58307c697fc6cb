/*
 * Watches list scrolling on ArchivesListActivity and asks the activity for the next page when the
 * user nears the bottom; scroll state changes are ignored.
 */
package com.cw.gamebox.ui;

import android.widget.AbsListView;

class ArchivesListScrollListener implements AbsListView.OnScrollListener {

    final ArchivesListActivity activity;

    ArchivesListScrollListener(ArchivesListActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {

    }

    /**
     * No request starts while a load-more or a refresh is running, which keeps a page from being
     * requested twice, and a list whose total is exactly 1 item is skipped. Example: 20 items,
     * first visible 14 and 3 visible leave 3 below the view, which is under the limit, so a page
     * is requested.
     */
    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        // load the next page when fewer than 5 items remain below the visible ones
        if (!activity.loadingMore && !activity.refreshing && !activity.hasMore && totalItemCount != 1
                && totalItemCount - firstVisibleItem - visibleItemCount < 5) {
            activity.onLoadMore();
        }
    }
}
