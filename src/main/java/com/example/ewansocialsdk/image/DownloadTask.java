/*
 * Runs one image download on a pool thread. It asks the loader to fetch the bitmap, stores a
 * successful result in the loader's hard or soft map under the shared lock, and posts the bitmap
 * to the handler, whose thread passes it on to the callback.
 */
package com.example.ewansocialsdk.image;

import cn.mibetia.common.utility.LogUtil;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;

class DownloadTask implements Runnable {
	final ImageLoader loader;
	private final String url;
	private final boolean cacheToHard;
	private final Handler handler;

	DownloadTask(ImageLoader loader, String strUrl, boolean useCache,
					Handler handler) {
		this.loader = loader;
		this.url = strUrl;
		this.cacheToHard = useCache;
		this.handler = handler;
	}

	@Override
	public void run() {
		Bitmap bitmap = null;

		bitmap = loader.downloadBitmap(url);

		if (bitmap != null) {
			LogUtil.d(ImageLoader.logTag, "从网络里拿图片="
							+ url);
			if (cacheToHard) {
				LogUtil.d(ImageLoader.logTag, "从硬缓存里设置图片="
								+ url);
				// The same lock guards displayImage's lookups, so a put never overlaps a read of
				// the unsynchronized HashMap.
				synchronized (ImageLoader.lock) {
					loader.hardCache.put(url, bitmap);
				}
			} else {
				synchronized (ImageLoader.lock) {
					loader.softCache.put(url, new SoftReference(
									bitmap));
				}
			}

			Message message = handler.obtainMessage(0, bitmap);

			handler.sendMessage(message);

		}
	}
}
