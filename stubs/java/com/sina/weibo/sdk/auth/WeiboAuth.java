/*
 * Stand-in for the Sina Weibo Android SDK's WeiboAuth (com.sina.weibo.sdk, not served by any
 * registry). No Weibo sign-in exists in this build: anthorize answers through the listener with a
 * WeiboException and grants no token.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboAuth {

    private final String appKey;

    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
    }

    public void anthorize(WeiboAuthListener listener) {
        if (listener != null) {
            listener.onWeiboException(new WeiboException(
                    "Sina Weibo sign-in is not available (stand-in SDK), appkey " + appKey));
        }
    }
}
