/*
 * Spreads the four header icons evenly across contentWidthView once both have been measured, and
 * waits while either width is 0. The gap is (total − 4 × first icon width) / 3; for example, (1000
 * − 4 × 160) / 3 = 120. It becomes the left margin of the second icon and the right margin of the
 * third. The listener then removes itself and sets layoutAdjusted, so it adjusts only once.
 */
package com.cw.gamebox.ui.home;

import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * 调整刷选游戏图标间距的监听
 */
class PreDrawLayoutListener implements ViewTreeObserver.OnPreDrawListener {
	final GiftPackFragment fragment;
	
	PreDrawLayoutListener(GiftPackFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onPreDraw() {
		if (!fragment.layoutAdjusted) {
			int totalWidth = fragment.contentWidthView.getWidth();
			int iconWidth = fragment.icons[0].getWidth() * 4;
			
			if (totalWidth != 0 && iconWidth != 0) {
				int margin = (totalWidth - iconWidth) / 3;
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fragment.icons[1].getLayoutParams();
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height);
				// The new params start with only width and height, so each rule is copied across
				// to keep the icon anchored.
				for (int i = 0; i < layoutParams.getRules().length; i++) {
					params.addRule(i, layoutParams.getRules()[i]);
				}
				params.setMargins(margin , 0, 0, 0);
				fragment.icons[1].setLayoutParams(params);
				
				layoutParams = (RelativeLayout.LayoutParams) fragment.icons[2].getLayoutParams();
				params = new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height);
				for (int i = 0; i < layoutParams.getRules().length; i++) {
					params.addRule(i, layoutParams.getRules()[i]);
				}
				params.setMargins(0 , 0, margin, 0);
				fragment.icons[2].setLayoutParams(params);
				
				fragment.contentWidthView.getViewTreeObserver().removeOnPreDrawListener(this);
				fragment.layoutAdjusted = true;
			}
		}
		
		return true;
	}

}
