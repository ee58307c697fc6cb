/*
 * Captures an activity's window as a bitmap through the decor view's drawing cache and crops off
 * the status bar. The cache is enabled, read and then destroyed within one block locked on the
 * activity.
 */
package com.example.ewansocialsdk.screenshot;

import cn.mibetia.common.utility.LogUtil;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

public class ActivityScreenshot extends ScreenCapture {

	private Activity activity = null;

	public ActivityScreenshot(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 截取当前Activity的屏幕内容（去掉状态栏）
	 *
	 * @return 截屏图片，Activity为空或正在结束时返回null
	 */
	@Override
	public Bitmap captureScreen() {
		Bitmap bitmap = null;
		if (activity != null && !activity.isFinishing()) {
			synchronized (activity) {
				View view = activity.getWindow().getDecorView();
				view.setDrawingCacheEnabled(true);
				view.buildDrawingCache(true);
				Bitmap drawingCache = view.getDrawingCache();

				// 获取状态栏高度
				Rect frame = new Rect();
				view.getWindowVisibleDisplayFrame(frame);
				int statusBarHeight = frame.top;

				// 获取屏幕长和高
				int width = activity.getWindowManager().getDefaultDisplay()
						.getWidth();
				int height = activity.getWindowManager().getDefaultDisplay()
						.getHeight();

				try {
					// 去掉状态栏
					if (drawingCache != null) {
						// Example: a 1080x1920 display with a 60-pixel bar yields a 1080x1860
						// bitmap taken from y=60.
						bitmap = Bitmap.createBitmap(drawingCache, 0, statusBarHeight,
								width, height - statusBarHeight);
					}
				} catch (IllegalArgumentException e) {
					// When the crop exceeds the cache bounds, as after a rotation, an uncropped
					// copy of the whole cache is returned instead.
					if (drawingCache != null && !drawingCache.isRecycled()) {
						bitmap = Bitmap.createBitmap(drawingCache);
					}
					LogUtil.w(tag, "#### 旋转屏幕导致去掉状态栏失败");
				}
				view.setDrawingCacheEnabled(false);
				view.destroyDrawingCache();
			}
		} else {
			LogUtil.w(tag, "takeScreenShot(Activity act)的act参数为空.");
		}
		return bitmap;
	}

}
