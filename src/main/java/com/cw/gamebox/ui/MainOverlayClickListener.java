/*
 * Closes the floating menu when the blank overlay area is tapped, passing false to toggleBuoyMenu.
 */
package com.cw.gamebox.ui;

import android.view.View;

class MainOverlayClickListener implements View.OnClickListener {
	final MainActivity mainActivity;

	MainOverlayClickListener(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void onClick(View v) {
		// 点击浮层空白区域时关闭menu浮层
		mainActivity.toggleBuoyMenu(false);
	}
}
