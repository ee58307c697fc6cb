/*
 * Stand-in for the Tencent Weibo Android SDK's HttpCallback (com.tencent.weibo.sdk.android, not
 * served by any registry): receives the ModelResult of an API call.
 */
package com.tencent.weibo.sdk.android.network;

public interface HttpCallback {

    void onResult(Object result);
}
