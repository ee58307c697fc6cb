/*
 * Sizes the six game-choice buttons of the gift-pack module into a three-column, two-row grid once
 * the button container has a measured width. It runs as a pre-draw callback and shares the
 * module's layoutDone flag, so the resize happens only once. Until the container reports a
 * non-zero width, each pass does nothing and waits for a later one.
 */
package com.cw.gamebox.ui.module;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.cw.gamebox.R;

class GiftPackLayoutListener implements ViewTreeObserver.OnPreDrawListener {
	final GiftPackModule module;
	private final View parent;

	GiftPackLayoutListener(GiftPackModule module, View view) {
		this.module = module;
		this.parent = view;
	}

	@Override 
	public boolean onPreDraw() { 
		// layoutDone is set only after a resize, so passes before layout, when the width is still
		// 0, are skipped and retried.
		if(!module.layoutDone) {
			int width = parent.getWidth();

			if(width != 0) {
				// Each column gets a third of the container, e.g. 1000 px gives 333 px per column.
				width = (width)/3;

				int height = module.activity.getResources().getDimensionPixelSize(R.dimen.module_choice_game_btn_height);

				RelativeLayout.LayoutParams oldParams;
				RelativeLayout.LayoutParams newParams;

				for(int i = 0; i < module.choiceButtons.length; i++) { 
					oldParams = (RelativeLayout.LayoutParams)module.choiceButtons[i].getLayoutParams();

					// 根据布局设置最终宽度
					if(i == 1 || i == 4) { // 中间列宽度
						newParams= new RelativeLayout.LayoutParams(width, height);
					} else { // 两侧列宽度多1像素
						// Indices 0, 2, 3 and 5 are the outer columns and get one extra pixel,
						// e.g. 334 px next to a 333 px middle.
						newParams= new RelativeLayout.LayoutParams(width+1, height);
					}

					// 继承所有对齐设置
					for(int j = 0; j < oldParams.getRules().length; j++){
						// getRules() is indexed by rule verb, so copying each slot keeps the
						// button's alignment and anchors from the XML.
						newParams.addRule(j, oldParams.getRules()[j]);
					}

					// 底排按钮设置上边距
					if(i >= module.choiceButtons.length/2)
						newParams.setMargins(0, height-1, 0, 0);

					module.choiceButtons[i].setLayoutParams(newParams);

				}

				module.layoutDone = true;
			}
		}

		// Returning true lets the current frame draw either way.
		return true; 
	} 
}
