/*
 * Waits for the outcome of AuthActivity for a share that is still pending. On success it stores
 * the new token in SinaShareManager and opens ShowLoadingActivity with the saved text, image and
 * caller's listener. On cancel or error it has the manager post a notification to that listener on
 * the main thread.
 */
package com.example.ewansocialsdk.sinaweibo;

import android.graphics.Bitmap;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import com.example.ewansocialsdk.callback.ExtendedCallback;

class ShareAuthListener implements ExtendedCallback {
    final SinaShareManager outer;

    private final String shareText;
    private final Bitmap bitmap;
    private final ExtendedCallback listener;


    ShareAuthListener(SinaShareManager outer,String shareText,Bitmap bitmap,ExtendedCallback listener){
        this.outer = outer;

        this.shareText = shareText;
        this.bitmap = bitmap;
        this.listener = listener;
    }



    @Override
    public void onResult(String message, Object extra) {
        // extra must be an Oauth2AccessToken, as SinaAuthListener and AuthActivity pass; any other
        // type throws ClassCastException.
        this.onAuthSuccess(message, (Oauth2AccessToken) extra);
    }


    public void onAuthSuccess(String message, Oauth2AccessToken accessToken) {
        // Storing the token first makes isAuthorized true, so later shareStatus calls skip
        // authorization.
        outer.accessToken = accessToken;
        //用于分享微博内容的 Activity
        ShowLoadingActivity.start(outer.appContext, SinaShareManager.appKey, shareText, outer.accessToken.getToken(), bitmap, listener);
    }

    @Override
    public void onDone() {
        outer.notifyAuthCancelled(listener, "取消授权");
    }

    @Override
    public void onMessage(String message) {
        outer.notifyAuthFailure(listener, message);
    }
}
