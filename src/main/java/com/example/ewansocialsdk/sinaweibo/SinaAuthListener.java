/*
 * Takes the outcome of the WeiboAuth login that AuthActivity starts and reports it to
 * AuthActivity.shareListener. A valid token is saved through TokenStore and passed on. An invalid
 * one becomes an error message, which is also shown as a toast. Cancel and exceptions are
 * forwarded as well, and every path finishes the activity.
 */
package com.example.ewansocialsdk.sinaweibo;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import cn.mibetia.common.utility.LogUtil;

class SinaAuthListener implements WeiboAuthListener {
    final AuthActivity activity;

    SinaAuthListener(AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Bundle bundle) {
        Oauth2AccessToken tempToken = Oauth2AccessToken.parseAccessToken(bundle);
        // Whether the parsed session is valid is the only thing that decides success or failure.
        if (tempToken.isSessionValid()) {
            TokenStore.save(activity, tempToken);
            if (AuthActivity.shareListener != null) {
                AuthActivity.shareListener.onResult("授权成功", tempToken);
            }

        } else {
            String code = bundle.getString("code");
            String message = "授权失败";
            if (!TextUtils.isEmpty(code)) {
                // For example, a bundle with code "abc" but no valid token gives the message
                // "授权失败" followed by a newline and "Obtained the code: abc".
                message = message + "\nObtained the code: " + code;
            }
            if (AuthActivity.shareListener != null) {
                AuthActivity.shareListener.onMessage(message);
            }
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
        // Finishing leads to AuthActivity.onDestroy, which clears shareListener, so the listener
        // has to be called before this line.
        activity.finish();
    }

    @Override
    public void onCancel() {
        AuthActivity.shareListener.onDone();
        activity.finish();
    }

    @Override
    public void onWeiboException(WeiboException e) {
        AuthActivity.shareListener.onMessage(e.getMessage());
        LogUtil.d("AuthListener", "e.getMessage() ==" + e.getMessage());
        activity.finish();
    }
}
