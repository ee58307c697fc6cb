/*
 * Resumes a share after the Authorize fallback started by WeiboAuthListener2. A token result opens
 * ShowLoadingActivity. A message becomes a failure, and onDone becomes a cancellation. Each
 * outcome is posted through the parent's platform to the caller's listener.
 */
package com.example.ewansocialsdk.txweibo;

import android.graphics.Bitmap;

import com.example.ewansocialsdk.callback.ExtendedCallback;

class WeiboAuthShareCallback implements ExtendedCallback {

    private final String description;
    private final Bitmap image;
    private final ExtendedCallback listener;
    final WeiboAuthListener2 parent;

    WeiboAuthShareCallback(WeiboAuthListener2 parent, ExtendedCallback listener, String description, Bitmap image) {
        this.parent = parent;
        this.listener = listener;
        this.description = description;
        this.image = image;
    }

    @Override
    public void onResult(String s, Object accessToken) {
        // The result object must be the access token as a String; any other type throws
        // ClassCastException.
        onSuccess(s, (String)accessToken);
    }

    @Override
    public void onMessage(String s) {
        this.parent.platform.postFailure(this.listener, s);
    }

    public void onSuccess(String s ,String accessToken){
        ShowLoadingActivity.start(this.parent.platform.context, this.description, accessToken, this.image, this.listener);
    }

    @Override
    public void onDone() {
        this.parent.platform.postCancel(this.listener, "取消授权");
    }
}
