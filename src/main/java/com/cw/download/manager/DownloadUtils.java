/*
 * Static helpers that place and size downloads: every URL maps to an MD5-based file name under one
 * folder on external storage, with .apk for finished files and .download for partial ones.
 * DownloadTask and other callers use these names to find, resume, delete and hash files, plus a
 * free-space query and a size formatter.
 */
package com.cw.download.manager;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

public class DownloadUtils {
	
	// 外存路径
	private static final String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

	public static final String downloadDir = storageRoot + "yiwan/download/";

	/**
	 * 检查外存是否可用
	 * 
	 * @return
	 */
	public static boolean isExternalStorageAvailable() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 检测是否下载完成
	 * 
	 * @param downloadUrl
	 * @return
	 */
	public static boolean hasApk(String downloadUrl) {
		ensureDownloadDir();
		File file = new File(downloadDir, String.format("%s%s", getFileName(downloadUrl), ".apk"));
		return file.exists();
	}

	/**
	 * 获取APK文件路径
	 * 
	 * @param downloadUrl
	 * @return
	 */
	public static String getApkPath(String downloadUrl) {
		String filePath;
		ensureDownloadDir();
		String fileName = getFileName(downloadUrl);
		filePath = String.format("%s%s%s", downloadDir, fileName, ".apk");
		return filePath;
	}

	/**
	 * 获取临时文件路径
	 * 
	 * @param downloadUrl
	 * @return
	 */
	public static String getTempPath(String downloadUrl) {
		String filePath;
		ensureDownloadDir();
		String fileName = getFileName(downloadUrl);
		filePath = String.format("%s%s%s", downloadDir, fileName, ".download");
		return filePath;
	}

	public static boolean deleteApk(String downloadUrl) {
		File file = new File(getApkPath(downloadUrl));
		if (file.exists()) {
			file.delete();
		}
		// Returns true whether or not a file existed or the delete succeeded.
		return true;
	}

	public static boolean deleteTemp(String downloadUrl) {
		File file = new File(getTempPath(downloadUrl));
		if (file.exists()) {
			file.delete();
		}
		return true;
	}

	public static String getFileName(String downloadUrl) {
		// MD5 of the URL's bytes read as a signed number, made non-negative and written in base
		// 36, so the same URL always yields the same short name.
		byte[] result = md5(downloadUrl.getBytes());
		BigInteger bigInteger = new BigInteger(result);
		return bigInteger.abs().toString(36);
	}

	public static byte[] md5(byte[] input) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(input);
			return messageDigest.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获取sdcard剩余空间
	 * 
	 * @return
	 */
	public static long getAvailableStorage() {
		String storageDirectory = null;
		storageDirectory = Environment.getExternalStorageDirectory().toString();
		try {
			StatFs stat = new StatFs(storageDirectory);
			// Both factors are widened to long before multiplying so large volumes do not overflow
			// int arithmetic.
			long avaliableSize = ((long) stat.getAvailableBlocks() * (long) stat.getBlockSize());
			return avaliableSize;
		} catch (RuntimeException ex) {
			// A StatFs failure reports 0 bytes free, which makes downloadFile throw
			// InsufficientStorageException for any positive remaining size.
			return 0;
		}
	}

	/**
	 * 判断SD卡是否挂载
	 * 
	 * @return
	 */

	public static boolean isStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 创建下载目录
	 */
	public static void ensureDownloadDir() {
		File dir = new File(downloadDir);
		// A plain file at this path also triggers mkdirs; the result is only logged, not returned.
		if (!dir.exists() || !dir.isDirectory()) {
			boolean state = dir.mkdirs();
			if(state){
				Log.i("downloadTest", "创建成功");
			}else{
				Log.i("downloadTest", "创建失败");
			}
		}
	}

	/**
	 * 转换文件大小
	 * 
	 * @param downFileSize
	 * @return
	 */
	public static String formatSize(long downFileSize) {
		String fileSizeString = "";
		// Example: 1,572,864 bytes gives 1.5MB, 2,048 gives 2KB by integer division, 500 gives
		// 500B.
		if (downFileSize / (1024 * 1024) > 0) {
			DecimalFormat df = new DecimalFormat("#.##");
			fileSizeString = df.format((float) downFileSize / (1024 * 1024)) + "MB";
		} else if (downFileSize / (1024) > 0) {
			fileSizeString = (downFileSize / (1024)) + "KB";
		} else {
			fileSizeString = downFileSize + "B";
		}
		return fileSizeString;
	}
	
	/*****java 文件MD5效验*****/
	private static final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
	public static String toHex(byte[] data) {
	     final StringBuilder sb = new StringBuilder(data.length * 2);
	     for (int i = 0; i < data.length; i++) {
	         // High nibble then low nibble per byte in uppercase; masking keeps negative bytes
	         // from sign-extending.
	         sb.append(hexDigits[(data[i] & 0xf0) >>> 4]);
	         sb.append(hexDigits[data[i] & 0x0f]);
	     }
	    return sb.toString();
	}
	public static String getFileMd5(String url) {
		// Hashes the finished .apk for this URL and returns uppercase hex, or null if the file is
		// missing or any read fails.
		String path = downloadDir+getFileName(url)+".apk";
		byte[] buffer    = new byte[8192];
		InputStream is = null;
		try {
		    is = new FileInputStream(path);
		    MessageDigest md = MessageDigest.getInstance("MD5");
		    int    count     = 0;
		    while ((count = is.read(buffer)) > 0) {
		    	md.update(buffer, 0, count);
		    }
		    is.close();
		    return toHex(md.digest());
		} catch (Exception e) {
		    e.printStackTrace();
		    System.out.println("error");
		    return null;
		} finally {
		    if (is != null) {
		        try {
		            is.close();
		        } catch (Exception ignored) {
		        }
		    }
		}
	}
}
