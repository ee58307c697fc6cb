/*
 * Delivers a downloaded bitmap back to the caller. DownloadTask posts a message whose obj is the
 * bitmap, and handleMessage hands it, with the stored view and request id, to the callback on this
 * handler's thread.
 */
package com.example.ewansocialsdk.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.example.ewansocialsdk.response.ImageLoadCallback;

class ImageHandler extends Handler {
	final ImageLoader loader;
	private final ImageLoadCallback callback;
	private final ImageView imageView;
	private final long requestId;

	ImageHandler(ImageLoader loader, 
					final ImageLoadCallback callback,
					final ImageView imageView, final long requestId) {
		// The no-argument Handler constructor binds to the calling thread's Looper, so
		// displayImage must run on a thread that has one.
		super();
		this.loader = loader;
		this.callback = callback;
		this.imageView = imageView;
		this.requestId = requestId;
	}

	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);
		callback.onImageLoaded((Bitmap) message.obj,
						imageView, requestId);
	}
}
