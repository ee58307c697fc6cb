/*
 * Asynchronous result handler for the default share image requested by ShareImageLoader. A
 * non-null bitmap is saved to ImageFileCache under its URL and becomes AppConfig.shareBitmap, the
 * same field ShareImageLoader sets when displayImage returns the image at once; a null bitmap
 * changes nothing.
 */
package com.example.ewansocialsdk.share;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.example.ewansocialsdk.api.ImageFileCache;
import com.example.ewansocialsdk.response.ImageLoadCallback;
import com.example.ewansocialsdk.util.AppConfig;

import cn.mibetia.common.utility.LogUtil;

class ShareImageCallback implements ImageLoadCallback {

	final ShareImageLoader loader;
	private final String defaultImageUrl;

	ShareImageCallback(ShareImageLoader paramShareImageLoader, String url) {
		loader = paramShareImageLoader;
		defaultImageUrl = url;
	}

	@Override
	public void onImageLoaded(final Bitmap paramBitmap, ImageView iv,
			long cacheTime) {
		if (paramBitmap != null) {
			ImageFileCache.getInstance().saveBitmap(paramBitmap,
					defaultImageUrl, 3);
			AppConfig.shareBitmap = paramBitmap;
			LogUtil.d(ShareManager.TAG, "ImageCallback111111111111111");
		}
	}
}
