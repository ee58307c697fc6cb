/*
 * Stand-in for the Tencent Weibo Android SDK's AuthHelper (com.tencent.weibo.sdk.android, not
 * served by any registry): sign-in through the Tencent Weibo app. That app is never installed
 * here, so auth answers the registered listener with onWeiBoNotInstalled and grants no token.
 */
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;

public class AuthHelper {

    private static OnAuthListener listener;

    public static void register(Context context, long appId, String appSecret, OnAuthListener authListener) {
        listener = authListener;
    }

    public static void unregister(Context context) {
        listener = null;
    }

    public static boolean auth(Context context, String name) {
        if (listener != null) {
            listener.onWeiBoNotInstalled();
        }
        return false;
    }
}
