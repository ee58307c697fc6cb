/*
 * Runs 500 ms after an activity starts and reports entering the foreground only when isUserAway
 * returns true, meaning the app is on top and the screen is unlocked.
 */
package com.cw.gamebox.ui.base;

import com.cw.gamebox.GameBoxApplication;

class ForegroundOnRunnable implements Runnable {

	private final String pageId;

	ForegroundOnRunnable(String pageId) {
		this.pageId = pageId;
	}

	@Override
	public void run() {
		// 如果落在了前台，并且没有被锁屏，那么算作返回前台
		if (ForegroundMonitor.isUserAway(GameBoxApplication.getInstance())) {
			ForegroundMonitor.reportForegroundChange(
					GameBoxApplication.getInstance(), true, pageId);
		}
	}
}
