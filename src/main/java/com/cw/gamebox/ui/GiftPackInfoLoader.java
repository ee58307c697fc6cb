/*
 * Loads the gift pack's share icon synchronously and stores the bitmap on the activity;
 * loadImageSync blocks, so this runnable belongs off the main thread.
 */
package com.cw.gamebox.ui;

import com.nostra13.universalimageloader.core.ImageLoader;

class GiftPackInfoLoader implements Runnable {
	final GiftPackInfoActivity giftPackInfoActivity;

	GiftPackInfoLoader(GiftPackInfoActivity giftPackInfoActivity) {
		this.giftPackInfoActivity = giftPackInfoActivity;
	}

	@Override
	public void run() {
		giftPackInfoActivity.shareBitmap = ImageLoader.getInstance().loadImageSync(giftPackInfoActivity.giftPackInfo.getShareIconUrl());
	}
}
