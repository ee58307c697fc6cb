/*
 * Serves bitmaps for URLs from two in-memory maps or, on a miss, from the network. displayImage
 * works under the shared lock: it checks the hard map only when cacheToHard is true, then checks
 * the soft map. A hit is returned at once and no callback follows. A miss queues a DownloadTask on
 * a five-thread pool and returns null. The bitmap later arrives through an ImageHandler callback,
 * and the same flag decides which map DownloadTask fills.
 */
package com.example.ewansocialsdk.image;

import cn.mibetia.common.utility.LogUtil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.example.ewansocialsdk.response.ImageLoadCallback;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

	protected final static String logTag = ImageLoader.class
					.getSimpleName();

	private static ImageLoader instance;

	public static synchronized Object createLock() {
		return UUID.randomUUID().toString();
	}

	static final Object lock = ImageLoader.createLock();
	/**
	 * The values here are SoftReferences that the garbage collector may clear, so a hit can still
	 * yield null, while hardCache holds Bitmaps strongly.
	 */
	HashMap softCache = new HashMap();
	HashMap hardCache = new HashMap();

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}

		return instance;
	}

	private ImageLoader() {
	}

	private ExecutorService executor = Executors.newFixedThreadPool(5);

	public Bitmap displayImage(ImageView imageView, String url, long requestId,
					boolean cacheToHard,
					ImageLoadCallback imageLoadCallback) {
		synchronized (lock) {

			Bitmap bitmap = null;
			if (cacheToHard) {
				LogUtil.d(logTag, "从硬缓存里拿图片="
								+ url);
				bitmap = (Bitmap) hardCache.get(url);
				if (bitmap != null) {
					LogUtil.d(logTag, "从硬缓存里拿到图片="
									+ url);
					return bitmap;
				}
			}
			if (softCache.get(url) != null) {
				LogUtil.d(logTag, "从缓存里拿图片="
								+ url);
				SoftReference srbitmap = (SoftReference) softCache
								.get(url);
				bitmap = (Bitmap) srbitmap.get();
			}
			// A miss returns null right away and the result comes later through the callback. Two
			// calls for the same URL made before the first download finishes each start their own
			// download.
			if (bitmap == null) {
				try {
					ImageHandler handler = new ImageHandler(this,
									imageLoadCallback, imageView,
									requestId);
					DownloadTask downloadTask = new DownloadTask(this, url,
									cacheToHard,
									handler);
					executor.execute(downloadTask);
				} catch (Exception e) {
					return null;
				}

			}

			return bitmap;
		}
	}

	/**
	 * Blocks on the network, so it is meant for pool threads. It returns null on any exception,
	 * and it also returns null when decodeStream cannot decode the data.
	 */
	public Bitmap downloadBitmap(String url) {
		Bitmap bitmap = null;
		try {
			LogUtil.i(logTag, "请求图片地址="
							+ url);
			URL iconUrl = new URL(url);
			
			HttpURLConnection conn = (HttpURLConnection) iconUrl.openConnection();
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.connect();
			InputStream is = conn.getInputStream();

			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			LogUtil.i(logTag, "请求图片地址出错="
							+ e.getMessage());
			return null;
		}

		return bitmap;
	}

}
