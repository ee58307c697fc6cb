/*
 * Receives the result of an authorization run for a share and continues it. A String token opens
 * ShowLoadingActivity with the stored description and image. A message posts a failure, and onDone
 * posts a cancellation with a fixed text. Each outcome goes through the platform to the caller's
 * listener.
 */
package com.example.ewansocialsdk.txweibo;

import android.graphics.Bitmap;

import cn.mibetia.common.utility.LogUtil;

import com.example.ewansocialsdk.callback.ExtendedCallback;

class WeiboShareCallback implements ExtendedCallback {

    private final String description;
    private final Bitmap image;
    private final ExtendedCallback listener;
    final TxWeiboPlatform platform;

    WeiboShareCallback(TxWeiboPlatform platform, String description, Bitmap image, ExtendedCallback listener) {
        this.platform = platform;
        this.description = description;
        this.image = image;
        this.listener = listener;
    }

    @Override
    public void onResult(String s, Object accessToken) {
        // Casts the result to String, so a non-String result throws ClassCastException.
        onSuccess(s, (String)accessToken);
    }

    public void onSuccess(String s, String accessToken) {
        LogUtil.d("TxWeiboPlatform", "description=====" + this.description);
        // Only whether the token is null is logged, never its value.
        LogUtil.d("TxWeiboPlatform", "token====" + (accessToken == null ? "null" : "***"));
        LogUtil.d("TxWeiboPlatform", "image====" + this.image);
        ShowLoadingActivity.start(platform.context, this.description, accessToken, this.image, this.listener);
    }

    @Override
    public void onDone() {
        this.platform.postCancel(this.listener, "取消授权");
    }

    @Override
    public void onMessage(String s) {
        this.platform.postFailure(this.listener, s);
    }
}
