/*
 * Drives the gift pack list: pull-to-refresh is enabled only at the top, and the next page loads
 * at the bottom.
 */
package com.cw.gamebox.ui.home;

import android.widget.AbsListView;

class GiftPackScrollListener implements AbsListView.OnScrollListener {

	final GiftPackFragment fragment;

	GiftPackScrollListener(GiftPackFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Top is judged by the first visible row index, so a first row scrolled partly out of view
		// still counts as top.
		if (fragment.refreshLayout != null) {
			// 只有列表在顶部时才允许下拉刷新
			fragment.refreshLayout.setEnabled(firstVisibleItem == 0);
		}
		// 滑到底部（底部状态条可见）后自动加载下一页；hasMore 为 true 表示已没有更多
		if (fragment.getView() != null && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount
				&& !fragment.refreshing && !fragment.loadingMore && !fragment.hasMore) {
			fragment.loadMore();
		}
	}
}
