/*
 * Handles taps on the floating menu items. It closes the menu, maps the tapped item to a module
 * tag, and scrolls the home fragment to that module.
 */
package com.cw.gamebox.ui;

import android.view.View;

import com.cw.gamebox.R;

class MainBuoyMenuClickListener implements View.OnClickListener {
	final MainActivity mainActivity;

	MainBuoyMenuClickListener(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void onClick(View v) {
		// 点击menu上的链接后，关闭menu浮层
		mainActivity.toggleBuoyMenu(true);
		// 切换tab
		String tag = "3";
		if (v.getId() == R.id.btn_home_buoy_menu_item_home) {
			tag = "3";
		} else if (v.getId() == R.id.btn_home_buoy_menu_item_game) {
			tag = "2";
		} else if (v.getId() == R.id.btn_home_buoy_menu_item_gift) {
			tag = "4";
		} else if (v.getId() == R.id.btn_home_buoy_menu_item_raiders) {
			tag = "5";
		} else if (v.getId() == R.id.btn_home_buoy_menu_item_hot) {
			tag = "1";
		}
		mainActivity.homeFragment.scrollToModule(tag);
	}
}
