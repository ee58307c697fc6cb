/*
 * Stand-in for the Sina Weibo Android SDK's IWeiboShareAPI (com.sina.weibo.sdk, not served by any
 * registry). Only the members this project calls.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {

    void registerWeiboDownloadListener(IWeiboDownloadListener listener);
}
