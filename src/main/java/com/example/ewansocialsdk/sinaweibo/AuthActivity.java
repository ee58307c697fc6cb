/*
 * Invisible full-screen activity that gets a Weibo OAuth token for a caller. start puts the app
 * key, redirect URL and scope in the Intent and stores the listener in a static field. onCreate
 * either reports a still-valid stored token at once or starts WeiboAuth with a SinaAuthListener.
 * That listener saves the new token, calls the static listener and finishes this activity.
 */
package com.example.ewansocialsdk.sinaweibo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import com.example.ewansocialsdk.callback.ExtendedCallback;
import com.example.ewansocialsdk.base.BaseActivity;

public class AuthActivity extends BaseActivity {
    /**
     * Set by start and read by SinaAuthListener, then cleared in onDestroy; a second start before
     * the first one finishes replaces it.
     */
    static ExtendedCallback shareListener;

    private WeiboAuth weiboAuth;

    private SsoHandler ssoHandler;

    private String appKey;

    private String redirectUrl;

    private String scope;



    public static void start(Context context, String appKey, String redirectUrl,
                             String scope, ExtendedCallback shareListener) {
        Intent intent = new Intent(context, AuthActivity.class);
        // Needed because start may get a non-activity Context, such as the application context
        // that SinaShareManager passes.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("appkey", appKey);
        intent.putExtra("redirectUrl", redirectUrl);
        intent.putExtra("scope", scope);
        AuthActivity.shareListener = shareListener;
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme, window feature and flags are all set before super.onCreate and
        // setContentView, because requesting a window feature after content has been added throws.
        setTheme(android.R.style.Theme_Translucent);
        // 1：没有标题  Window.FEATURE_NO_TITLE
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 2：全屏模式   WindowManager.LayoutParams.FLAG_FULLSCREEN
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        // An empty view keeps the window translucent with nothing visible in it.
        setContentView(new TextView(this));

        appKey = getIntent().getStringExtra("appkey");
        redirectUrl = getIntent().getStringExtra("redirectUrl");
        scope = getIntent().getStringExtra("scope");

        Oauth2AccessToken token = AccessTokenHelper.getAccessToken(this);

        // A valid stored token skips the login, and the listener gets that token just as it would
        // get a new one.
        if (token != null && token.isSessionValid()) {
            if (shareListener != null) {
                shareListener.onResult("授权成功", token);
            }
            finish();

        } else {
            authorize();
        }

    }

    private void authorize() {
        weiboAuth = new WeiboAuth(this, appKey, redirectUrl, scope);
        weiboAuth.anthorize(new SinaAuthListener(this));
    }

    @Override
    protected void onDestroy() {
        // After this, any late callback from SinaAuthListener finds the static field null.
        shareListener = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // SSO 授权回调
        if (ssoHandler != null) {
            // The result is forwarded only when an SsoHandler has been set.
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

}
