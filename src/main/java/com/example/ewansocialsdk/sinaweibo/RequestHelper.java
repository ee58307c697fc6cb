/*
 * Each call starts its own RequestThread, so request returns at once and the callback later runs
 * on that new thread.
 */
package com.example.ewansocialsdk.sinaweibo;

import com.sina.weibo.sdk.auth.WeiboParameters;

/**
 * 请求帮助类，在子线程中发起请求。
 */
public class RequestHelper {

    public static void request(final String url, final WeiboParameters params, final String method, final RequestCallback callback) {
        RequestThread requestThread = new RequestThread(url, method, params, callback);
        requestThread.start();
    }
}
