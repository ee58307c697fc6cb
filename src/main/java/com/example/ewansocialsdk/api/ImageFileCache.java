/*
 * Maps image URLs to files under the app's external-storage cache root and writes bitmaps there as
 * PNG. getCachePath joins two parts: getCacheDirectory, which checks that storage is mounted,
 * picks a subfolder by type and creates it, and buildFileName, which combines a name derived from
 * the URL with the URL's extension. saveBitmap writes through that path only when no file exists
 * yet, so an image already cached for the same URL and type is never overwritten. The singleton
 * holds no state, and every helper except saveBitmap is static.
 */
package com.example.ewansocialsdk.api;

import com.cw.download.manager.DownloadUtils;
import cn.mibetia.common.utility.LogUtil;

import android.graphics.Bitmap;
import android.os.Environment;

import com.example.ewansocialsdk.util.AppConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFileCache {

	private static final String tag = ImageFileCache.class.getSimpleName();

	private static ImageFileCache instance;

	private ImageFileCache() {
	}

	public synchronized static ImageFileCache getInstance() {
		if (instance == null)
			instance = new ImageFileCache();

		return instance;
	}

	/**
	 * 缓存文件的路径
	 * 
	 * @param url
	 * @param type
	 *            // 2-small,3-share，其他为根目录
	 * @return
	 */

	public static String getCachePath(String url, int type) {
		return getCacheDirectory(type) + "/" + buildFileName(url);
	}

	/**
	 * Write the image data to the cache file if it doesn't already exists.
	 * 
	 * @param url
	 * @param type
	 *            // 2-small,3-share，其他为根目录
	 * @return 文件路径，失败时为null
	 */
	public String saveBitmap(Bitmap bitmap, String url, int type) {
		if (bitmap == null) {
			LogUtil.e(tag, " trying to save null bitmap");
			return null;
		}
		String path = null;
		File file = new File(getCachePath(url, type));
		if (file.exists()) {
			path = file.getPath();// 判断图片是否存在。如若图片存在，则直接返回图片路径
		} else {
			LogUtil.d("", "---保存图片文件路径:" + file.getPath());

			// The stream is closed in finally even if compress throws, and path is set only after
			// the write finishes, so any IOException leaves the result null.
			try {
				file.createNewFile();
				FileOutputStream fOut = new FileOutputStream(file);
				try {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut); // 保存图片
					fOut.flush();
				} finally {
					fOut.close();
				}
				path = file.getPath();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				LogUtil.e(tag, "FileNotFoundException");
			} catch (IOException e) {
				e.printStackTrace();
				LogUtil.e(tag, "IOException");
			}
		}
		return path;
	}

	public static String buildFileName(String imageUrl) {
		// Example: for 'a/b/photo.png?v=1#x' everything from '?' on is cut, the last segment is
		// 'photo.png' and the extension is '.png'. A last segment with no dot gives an empty
		// extension. The base name is computed from the whole original URL, query included.
		String lastSegment = imageUrl.replaceAll("[?#].*$", "");
		lastSegment = lastSegment.substring(lastSegment.lastIndexOf("/") + 1);
		int dot = lastSegment.lastIndexOf(".");
		String extension = dot >= 0 ? lastSegment.substring(dot,
				lastSegment.length()) : "";
		String hash = DownloadUtils.getFileName(imageUrl);
		return hash + extension;
	}

	/**
	 * 缓存的位置
	 * 
	 * @param type
	 * @return
	 */
	public static String getCacheDirectory(int type) {
		String appCacheDir = null;// 缓存的路径
		if (!isSdCardMounted()) {// 判断SD卡是否插入
			return "";
		}
		appCacheDir = AppConfig.appRootDir;

		// 去掉路径开头的 /mnt
		if (appCacheDir.substring(0, 4).equals("/mnt")) {
			appCacheDir = appCacheDir.replace("/mnt", "");
		}
		LogUtil.d("", "緩存目錄文件夾：" + appCacheDir.toString());

		if (type == 2) {
			appCacheDir = appCacheDir + "/small";
		}
		if (type == 3) {
			appCacheDir = appCacheDir + "/share";
		}

		// 创建需要保存的文件夹
		File file = new File(appCacheDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		return appCacheDir;
	}

	/**
	 * Media mounted read-only reports a different state than MEDIA_MOUNTED, so it counts as not
	 * mounted.
	 */
	public static boolean isSdCardMounted() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			LogUtil.e(tag, "没有加载的SD卡");
			return false;
		} else {
			return true;
		}
	}
}
