/*
 * Forwards touches on the first pager page to the info fragment's horizontal image strip when the
 * touch lands inside that strip's on-screen area, so the strip scrolls instead of the outer view.
 */
package com.cw.gamebox.ui;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

class TabTouchListener implements View.OnTouchListener {

	final GameInfoActivity activity;

	TabTouchListener(GameInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (activity.contentPager.getCurrentItem() == 0) {
			// 将事件交给详情信息碎片的水平滚动图片视图
			if (activity.infoFragment != null
					&& activity.infoFragment.getImageScrollView() != null) {
				HorizontalScrollView scrollView = activity.infoFragment
						.getImageScrollView();
				try {
					Rect rect = new Rect();
					scrollView.getLocalVisibleRect(rect);
					int[] location = new int[2];
					scrollView.getLocationOnScreen(location);
					// Undoing the scroll offset and adding the screen location puts the rect in
					// screen coordinates, matching getRawX and getRawY.
					rect.offset(location[0] - scrollView.getScrollX(), location[1] - scrollView.getScrollY());
					if (rect.contains((int) event.getRawX(),
							(int) event.getRawY())) {
						return scrollView.dispatchTouchEvent(event);
					}
				} catch (IllegalArgumentException e) {
					// 不处理
				}
			}
		}
		// Returning false here, and also after an ignored IllegalArgumentException, lets the
		// touched view handle the event itself.
		return false;
	}
}
