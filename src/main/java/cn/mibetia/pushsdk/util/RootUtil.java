/*
 * Reports a rooted device as soon as any one of a fixed list of su paths exists.
 */
package cn.mibetia.pushsdk.util;

import java.io.File;

/**
 * 判断设备是否已 root。
 */
public class RootUtil {
	private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su",
			"/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su",
			"/data/local/xbin/su", "/su/bin/su" };

	/** 常见位置上有 su 文件即视为已 root。 */
	public static boolean isRootSystem() {
		// The check stops at the first hit, so the order only affects speed.
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
}
