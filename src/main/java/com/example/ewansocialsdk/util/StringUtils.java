/*
 * String helpers; isEmpty treats null and zero-length strings alike.
 */
package com.example.ewansocialsdk.util;

import java.util.Random;
import java.util.regex.Pattern;

public final class StringUtils {
	private static char[] charTable = "0123456789abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	private static Pattern pattern = null;

	private static Random random = new Random();

	public static boolean isEmpty(String str) {
		// The length check already covers the empty-string comparison, so the last test never
		// changes the result.
		return str == null || str.length() == 0 || "".equals(str);
	}

}
