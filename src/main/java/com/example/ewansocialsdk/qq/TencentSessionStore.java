/*
 * Persists a QQ access token, open id and absolute expiry in the tencent_auth preferences, and
 * rebuilds a Tencent instance from them. saveSession runs after a login; restoreSession runs
 * before one and applies the stored token only while it is unexpired, otherwise returning an
 * instance with no session.
 */
package com.example.ewansocialsdk.qq;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.tauth.Tencent;

/**
 * 腾讯token的存储
 * 
 */
public class TencentSessionStore {
	public static void saveSession(Context context, Tencent tencent, String expires) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"tencent_auth", 0).edit();

		editor.putString("accesstoken", tencent.getAccessToken());
		// expires is seconds from now: "3600" stores now plus 3,600,000 ms. A null or non-numeric
		// value throws before anything is committed.
		editor.putLong("expires_in", System.currentTimeMillis()
				+ Integer.valueOf(expires).intValue() * 1000L);
		editor.putString("openid", tencent.getOpenId());

		editor.commit();
	}

	public static Tencent restoreSession(Context context, String appId) {
		SharedPreferences prefs = context.getSharedPreferences("tencent_auth",
				0);

		Tencent tencent = Tencent.createInstance(appId, context);

		if (prefs.getString("accesstoken", null) != null) {
			long expires_in = prefs.getLong("expires_in", 0);
			if (expires_in > System.currentTimeMillis()) {

				tencent.setAccessToken(prefs.getString("accesstoken", null),
						String.valueOf((expires_in - System.currentTimeMillis()) / 1000));
				tencent.setOpenId(prefs.getString("openid", null));
			}
		}

		return tencent;
	}
}
