/*
 * While the floating menu is open, any touch closes it and is consumed. When the menu is closed,
 * touches pass on to other handlers.
 */
package com.cw.gamebox.ui;

import android.view.MotionEvent;
import android.view.View;

class MainTouchListener implements View.OnTouchListener {
	final MainActivity mainActivity;

	MainTouchListener(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 无论buoyMenu浮层上有任何点击动作，都关闭buoyMenu浮层
		if (mainActivity.buoyMenuOpen) {
			mainActivity.toggleBuoyMenu(true);
			return true;
		}
		return false;
	}
}
