/*
 * Wraps the caller's listener for a WeChat share that WeixinPlatform.shareImage starts. It logs
 * each outcome and forwards it to the wrapped listener with the same arguments.
 */
package com.example.ewansocialsdk.weixin;

import cn.mibetia.common.utility.LogUtil;

import com.example.ewansocialsdk.callback.ExtendedCallback;

class ImageShareListener implements ExtendedCallback {
    final WeixinPlatform platform;
    private final ExtendedCallback listener;

    ImageShareListener(WeixinPlatform weixinPlatform, ExtendedCallback listener) {
        this.platform = weixinPlatform;
        this.listener = listener;
    }

    @Override
    public void onResult(String s, Object o) {
        // Casts the result to String; WXCallbackActivity passes "ok", while a non-String value
        // would throw ClassCastException.
        onSuccess(s,(String)o);
    }

    @Override
    public void onMessage(String s) {
        LogUtil.i("", "### sendImageMessageToSession   fail!!");
        this.listener.onMessage(s);
    }

    public void onSuccess(String s, String t) {
        LogUtil.i("", "### sendImageMessageToSession   success!!");
        this.listener.onResult(s, t);
    }

    @Override
    public void onDone() {
        LogUtil.i("", "### sendImageMessageToSession  cancel!!");
        this.listener.onDone();
    }
}
