/*
 * Keeps process-wide settings in static fields: app id, key and secret defaulting to "0", two
 * timeout values, the server address, directories under external storage, two shared bitmaps and
 * the share orientation.
 */
package com.example.ewansocialsdk.util;

import com.example.ewansocialsdk.share.ShareType;

import cn.mibetia.common.utility.ServerHost;

import android.graphics.Bitmap;
import android.os.Environment;

public class AppConfig {
	
	public static String appId = "0";
	public static String appKey = "0";
	public static String appSecret = "0";
	
	public static int connectTimeout 	= 20 * 1000;

	public static int readTimeout 		= 25 * 1000;

	public static String serverUrl=ServerHost.resolve("http://interface.socialsdk.example/social");
	
	/**
	 * Computed once when the class loads, so the path reflects external storage as it stood at
	 * that moment.
	 */
	public static final String appRootDir = "" + Environment.getExternalStorageDirectory().getPath() + "/SampleSocial";
	public static final String downloadDir = appRootDir + "/down";
	public static final String headDir = appRootDir + "/head";
	public static final String sharePicDir = appRootDir + "/sharepic";
	
	public static Bitmap screenshotBitmap;
	public static Bitmap shareBitmap;
	
	public static ShareType orientation = ShareType.horizontal;// 默认为横屏
	
}
