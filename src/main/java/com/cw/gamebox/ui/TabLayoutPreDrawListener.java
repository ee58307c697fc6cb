/*
 * Sizes and places the tab slider once, just before a draw, after the tabs have been measured.
 */
package com.cw.gamebox.ui;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RadioButton;

class TabLayoutPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

	final GameInfoActivity activity;

	TabLayoutPreDrawListener(GameInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreDraw() {
		// pending is set to true after the first pass, so later draws skip the work, and every
		// branch returns true so drawing is never cancelled.
		if (!activity.pending) {
			int tabWidth = activity.moduleRadioGroup.getChildAt(0).getWidth();
			// 修正标签滑块尺寸
			((LinearLayout.LayoutParams) activity.currentIndicatorView
					.getLayoutParams()).width = tabWidth;
			for (int i = 0; i < activity.moduleRadioGroup.getChildCount(); i++) {
				RadioButton tab = (RadioButton) activity.moduleRadioGroup
						.getChildAt(i);
				if (tab.isChecked()) {
					// 修正标签滑块位置
					((View) (activity.currentIndicatorView.getParent()))
							.scrollTo(-i * tabWidth, 0);
					break;
				}
			}
			activity.pending = true;
			return true;
		}
		return true;
	}
}
