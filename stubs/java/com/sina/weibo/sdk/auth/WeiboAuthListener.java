/*
 * Stand-in for the Sina Weibo Android SDK's WeiboAuthListener (com.sina.weibo.sdk, not served by
 * any registry): the outcome of WeiboAuth.anthorize.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
