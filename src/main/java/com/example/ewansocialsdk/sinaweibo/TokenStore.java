package com.example.ewansocialsdk.sinaweibo;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Sina Weibo access token in preferences between runs.
 */
class TokenStore {

    private static final String PREFS_NAME = "com_weibo_sdk_android";

    static void save(Context context, Oauth2AccessToken token) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString("access_token", token.getToken());
        editor.putLong("expires_in", token.getExpiresTime());
        editor.commit();
    }

    /**
     * Never null: without a stored token the result holds an empty one, which is not session-valid.
     */
    static Oauth2AccessToken load(Context context) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        token.setToken(prefs.getString("access_token", ""));
        token.setExpiresTime(prefs.getLong("expires_in", 0));
        return token;
    }
}
