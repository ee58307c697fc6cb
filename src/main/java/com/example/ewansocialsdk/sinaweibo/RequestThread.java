/*
 * Makes one blocking HTTP call through HttpClient on its own thread. It reports either the
 * response body or the WeiboException to the callback, on this same thread.
 */
package com.example.ewansocialsdk.sinaweibo;

import com.sina.weibo.sdk.auth.WeiboParameters;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * 网络请求线程类
 */
class RequestThread extends Thread {

    private final String url;
    private final String method;
    private final WeiboParameters params;
    private final RequestCallback callback;

    RequestThread(String url, String method, WeiboParameters params, RequestCallback callback) {
        this.url = url;
        this.method = method;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // The "pic" parameter value is passed as an extra argument, and params must not be
            // null or getValue throws NullPointerException.
            String result = HttpClient.execute(url, method, params, params.getValue("pic"));
            // With a null callback the result is dropped.
            if (callback != null) {
                callback.onResult(result);
            }

        } catch (WeiboException e) {
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

}
