/*
 * Names the share platforms with codes 0 to 4 and converts between code and constant. fromCode
 * maps any unknown code to none, and toCode maps none to 0.
 */
package com.example.ewansocialsdk.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享平台封装
 * 
 */
public enum SharePlatform {
	none(0), tx(1), sina(2), qzone(3), wxcircle(4);
	private static Map platformCodes = new HashMap();
	int code = 0;

	SharePlatform(int code) {
		this.code = code;
	}

	static {
		platformCodes.put(SharePlatform.tx, 1);
		platformCodes.put(SharePlatform.sina, 2);
		platformCodes.put(SharePlatform.qzone, 3);
		platformCodes.put(SharePlatform.wxcircle, 4);
	}

	public static SharePlatform fromCode(int code) {
		switch (code) {
		case 1:
			return tx;
		case 2:
			return sina;
		case 3:
			return qzone;
		case 4:
			return wxcircle;
		default:
			return none;
		}
	}

	public static int toCode(SharePlatform sp) {
		// Switching on a null argument throws NullPointerException.
		switch (sp) {
		case tx:
			return 1;
		case sina:
			return 2;
		case qzone:
			return 3;
		case wxcircle:
			return 4;
		default:
			return 0;
		}
	}
}
