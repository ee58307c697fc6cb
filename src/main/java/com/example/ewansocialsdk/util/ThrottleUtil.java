/*
 * Treats a click as too fast when it comes within two seconds of the last accepted click. Rejected
 * clicks do not move the window.
 */
package com.example.ewansocialsdk.util;

public class ThrottleUtil {

	private static long lastClickTime;

	public static boolean isFastClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 2000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

}
