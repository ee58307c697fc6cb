/*
 * Handles each outcome of Tencent Weibo SSO authorization for a pending share of a description and
 * image. On success it saves the token fields with Util.saveSharePersistent and opens
 * ShowLoadingActivity with the new access token to carry out the share. If the Weibo app is
 * missing or its version does not match, it falls back to the Authorize flow. That flow receives a
 * WeiboAuthShareCallback, which resumes the same share once a token arrives. Failure goes to the
 * caller through platform.postFailure. Each path calls AuthHelper.unregister before it hands off.
 */
package com.example.ewansocialsdk.txweibo;

import android.graphics.Bitmap;
import android.widget.Toast;

import cn.mibetia.common.utility.LogUtil;

import com.example.ewansocialsdk.callback.ExtendedCallback;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;

class WeiboAuthListener2 implements OnAuthListener {

    private final String description;
    private final Bitmap image;
    private final ExtendedCallback listener;
    final TxWeiboPlatform platform;

    WeiboAuthListener2(TxWeiboPlatform platform, ExtendedCallback listener, String description, Bitmap image){
        this.platform = platform;
        this.listener = listener;
        this.description = description;
        this.image = image;
    }

    @Override
    public void onWeiBoNotInstalled() {
        LogUtil.d("", "onWeiBoNotInstalled");
        // The SSO registration is released before the separate Authorize flow starts.
        AuthHelper.unregister(this.platform.context);
        Authorize.start(this.platform.context, TxWeiboPlatform.appKey,
                TxWeiboPlatform.appId, TxWeiboPlatform.redirectUrl,
                new WeiboAuthShareCallback(this, this.listener, this.description, this.image));
    }

    @Override
    public void onWeiboVersionMisMatch() {
        Toast.makeText(this.platform.context, "onWeiboVersionMisMatch", 1000).show();
        LogUtil.d("", "onWeiboVersionMisMatch");
        AuthHelper.unregister(this.platform.context);
        // This path wraps the caller's listener in a WeiboAuthShareCallback, like
        // onWeiBoNotInstalled.
        Authorize.start(this.platform.context, TxWeiboPlatform.appKey,
                TxWeiboPlatform.appId, TxWeiboPlatform.redirectUrl,
                new WeiboAuthShareCallback(this, this.listener, this.description, this.image));
    }

    @Override
    public void onAuthFail(int i, String s) {
        AuthHelper.unregister(this.platform.context);
        // The numeric auth error code is dropped; only the message text reaches the caller.
        this.platform.postFailure(this.listener, s);
    }

    @Override
    public void onAuthPassed(String s, WeiboToken token) {
        // The token value is masked in the log, which shows only whether it is null.
        LogUtil.d("passed", "ACCESS_TOKEN====" + (token.accessToken == null ? "null" : "***"));
        Util.saveSharePersistent(this.platform.context, "ACCESS_TOKEN", token.accessToken);
        Util.saveSharePersistent(this.platform.context, "EXPIRES_IN", String.valueOf(token.expiresIn));
        Util.saveSharePersistent(this.platform.context, "OPEN_ID", token.openID);
        // REFRESH_TOKEN is written as an empty string, overwriting any earlier stored value.
        Util.saveSharePersistent(this.platform.context, "REFRESH_TOKEN", "");
        Util.saveSharePersistent(this.platform.context, "CLIENT_ID", TxWeiboPlatform.appId);
        // Stored in whole seconds, for example 12345678 ms divided by 1000L gives 12345.
        Util.saveSharePersistent(this.platform.context, "AUTHORIZETIME", String.valueOf(System.currentTimeMillis() / 1000L));
        AuthHelper.unregister(this.platform.context);
        // The original listener is passed along, so the share result from ShowLoadingActivity
        // reaches the caller directly.
        ShowLoadingActivity.start(this.platform.context, this.description, token.accessToken, this.image, this.listener);
    }
}
