/*
 * Runs 500 ms after an activity stops and reports leaving the foreground only when isUserAway
 * returns false, meaning the app is not on top or the screen is locked.
 */
package com.cw.gamebox.ui.base;

import com.cw.gamebox.GameBoxApplication;

class ForegroundOffRunnable implements Runnable {

	private final String pageId;

	ForegroundOffRunnable(String pageId) {
		this.pageId = pageId;
	}

	@Override
	public void run() {
		// 如果没有落在前台，或者被锁屏，那么算作离开前台
		if (!ForegroundMonitor.isUserAway(GameBoxApplication.getInstance())) {
			ForegroundMonitor.reportForegroundChange(
					GameBoxApplication.getInstance(), false,
					pageId);
		}
	}
}
