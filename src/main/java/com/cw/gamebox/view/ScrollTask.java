package com.cw.gamebox.view;

import java.util.TimerTask;

/**
 * Auto play tick of a GalleryView. It runs on the Timer's thread, so it only posts a message to the
 * gallery's handler, which scrolls on the main thread.
 */
class ScrollTask extends TimerTask {

	private final GalleryView galleryView;

	ScrollTask(GalleryView galleryView) {
		this.galleryView = galleryView;
	}

	@Override
	public void run() {
		galleryView.handler.sendEmptyMessage(0);
	}
}
