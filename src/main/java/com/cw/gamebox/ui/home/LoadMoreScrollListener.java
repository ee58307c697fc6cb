/*
 * Loads the game gift pack fragment's next page when the list reaches its last item.
 */
package com.cw.gamebox.ui.home;

import android.widget.AbsListView;

class LoadMoreScrollListener implements AbsListView.OnScrollListener {

	final GameGiftPackFragment fragment;

	LoadMoreScrollListener(GameGiftPackFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 滑到底部（底部状态条可见）后自动加载下一页
		if (fragment.getView() != null && totalItemCount > 1
				&& firstVisibleItem + visibleItemCount >= totalItemCount
				&& !fragment.refreshing && !fragment.loadingMore && !fragment.noMore) {
			// totalItemCount must exceed 1, so a list holding a single row never asks for more;
			// the flags stop overlapping or needless requests.
			fragment.loadMore();
		}
	}
}
