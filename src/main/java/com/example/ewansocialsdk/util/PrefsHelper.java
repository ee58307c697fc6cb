/*
 * Stores strings in private shared preferences with Base64-encoded values, and decodes them on
 * read. The single instance is built from the first context passed to getInstance; contexts in
 * later calls are ignored.
 */
package com.example.ewansocialsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.mibetia.common.utility.Base64;

public class PrefsHelper {
	private SharedPreferences prefs;
	private static PrefsHelper instance;

	private PrefsHelper(Context context) {
		prefs = context.getSharedPreferences("", Context.MODE_PRIVATE);
	}

	public static PrefsHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (PrefsHelper.class) {
				if (instance == null) {
					instance = new PrefsHelper(context);
				}
			}
		}

		return instance;
	}

	public void put(String name, String value) {
		// Null and empty values are written without encoding.
		if (!StringUtils.isEmpty(value)) {
			value = String.valueOf(Base64.encode(value.getBytes()));
		}

		prefs.edit().putString(name, value).commit();
	}

	public String get(String name, String... defaultValue) {
		// With a default given: a missing value, an empty one or one equal to the default returns
		// the default without decoding, as does a value that fails to decode.
		if (defaultValue.length > 0) {
			String v = prefs.getString(name, defaultValue[0]);
			if (!StringUtils.isEmpty(v) && !v.equals(defaultValue[0])) {
				try {
					v = new String(Base64.decode(v.toCharArray()), "UTF-8");
				} catch (Exception e) {
					v = defaultValue[0];
				}

				return v;
			} else {
				return defaultValue[0];
			}
		} else {
			// Without a default: a missing or empty value gives "", and a value that fails to
			// decode is returned exactly as stored.
			String v = prefs.getString(name, "");

			if (StringUtils.isEmpty(v)) {
				v = "";
			} else {
				try {
					v = new String(Base64.decode(v.toCharArray()), "UTF-8");
				} catch (Exception e) {
					// 解码失败时返回原始值
				}
			}

			return v;
		}
	}

}
