package com.cw.gamebox.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-thread side of a GalleryView's auto play: each message from ScrollTask moves the gallery to
 * its next item.
 */
class ScrollHandler extends Handler {

	private final GalleryView galleryView;

	ScrollHandler(GalleryView galleryView) {
		super(Looper.getMainLooper());
		this.galleryView = galleryView;
	}

	@Override
	public void handleMessage(Message msg) {
		galleryView.scrollToNext();
	}
}
