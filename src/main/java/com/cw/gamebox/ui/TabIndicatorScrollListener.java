/*
 * Keeps the tab slider lined up with the pager while a page is dragged.
 */
package com.cw.gamebox.ui;

import android.view.View;

import com.cw.gamebox.adapter.PageChangeCallback;

class TabIndicatorScrollListener implements PageChangeCallback {

	final GameInfoActivity activity;
	// 标签滑块视图
	private final View indicator;

	TabIndicatorScrollListener(GameInfoActivity activity, View indicator) {
		this.activity = activity;
		this.indicator = indicator;
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// The offset is the tab width times the fractional page. For example, width 200, position
		// 1 and offset 0.5 give scrollTo(-300, 0), and the negative x shifts the slider 300 px to
		// the right.
		indicator.scrollTo(
				-(int) (activity.currentIndicatorView.getWidth() * (position + positionOffset)),
				0);
	}

	@Override
	public void onScrollStateChanged(int state) {
	}
}
