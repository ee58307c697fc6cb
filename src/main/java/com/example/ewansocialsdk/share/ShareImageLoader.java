/*
 * Background thread started by ShareAuthCallback after a successful init. It installs the
 * ImageLoader singleton into the manager, fetches the default share image named by the stored init
 * info, and loads resource ids while the screen size is still unknown. The image reaches
 * AppConfig.shareBitmap either straight from displayImage or later through ShareImageCallback.
 */
package com.example.ewansocialsdk.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.example.ewansocialsdk.api.InitInfoStore;
import com.example.ewansocialsdk.image.ImageLoader;
import com.example.ewansocialsdk.util.AppConfig;
import com.example.ewansocialsdk.util.ResourceIdLoader;
import com.example.ewansocialsdk.util.ScreenInfo;
import com.example.ewansocialsdk.util.StringUtils;

import cn.mibetia.common.utility.LogUtil;

class ShareImageLoader extends Thread {

	final ShareAuthCallback callback;
	private final Context context;

	ShareImageLoader(ShareAuthCallback callback, Context context) {
		super();
		this.callback = callback;
		this.context = context;
	}

	@Override
	public void run() {
		// No Runnable was given to the constructor, so this call does nothing.
		super.run();
		callback.manager.api = ImageLoader.getInstance();

		// 获取分享默认图片
		String defaultImageUrl = InitInfoStore.getInitInfo(context).getShareImgUrl();
		LogUtil.i(ShareManager.TAG, "1111111111111111111111"	+ defaultImageUrl);

		if (!StringUtils.isEmpty(defaultImageUrl)) {
			Bitmap bitmap = callback.manager.api.displayImage(null,
					defaultImageUrl, 1L, false, new ShareImageCallback(this,
							defaultImageUrl));
			// Only a non-null return is stored here; otherwise shareBitmap is left to
			// ShareImageCallback.
			if (bitmap != null) {

				AppConfig.shareBitmap = bitmap;
				LogUtil.d(ShareManager.TAG, "ImageCallback2222222222222");
			}
		}

		// 资源id加载
		if (ScreenInfo.width == 0 || ScreenInfo.height == 0) {
			ResourceIdLoader.loadResourceIds(context);
		}

	}

}
