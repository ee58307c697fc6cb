package com.cw.gamebox.ui;

import a.a.b.b.f_2;

class GiftPackInfoLoader implements Runnable {
	final GiftPackInfoActivity giftPackInfoActivity;

	GiftPackInfoLoader(GiftPackInfoActivity giftPackInfoActivity) {
		this.giftPackInfoActivity = giftPackInfoActivity;
	}

	@Override
	public void run() {
		// giftPackInfo must be non-null. The result for its image URL is kept in shareBitmap.
		giftPackInfoActivity.shareBitmap = f_2.a().a(giftPackInfoActivity.giftPackInfo.getImageUrl());
	}
}
