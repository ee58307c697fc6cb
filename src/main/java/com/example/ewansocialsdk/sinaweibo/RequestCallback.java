package com.example.ewansocialsdk.sinaweibo;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Both methods are invoked on RequestThread, not on the main thread.
 */
public interface RequestCallback {
    /**
     * 请求成功回调的方法。
     *
     * @param data 请求返回的数据。
     */
    void onResult(String data);

    /**
     * 请求失败的回调。
     *
     * @param e 异常信息。
     */
    void onError(WeiboException e);
}
