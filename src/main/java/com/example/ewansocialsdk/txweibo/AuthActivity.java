/*
 * Invisible activity that obtains a Tencent Weibo access token before sharing. start stores the
 * callback statically, hands it to the TxWeiboPlatform singleton and launches the screen. onCreate
 * then either reports a token already saved in shared preferences or starts the SDK's auth flow,
 * and it finishes in both cases. TxWeiboPlatform.init must have run before start, because
 * getInstance throws otherwise.
 */
package com.example.ewansocialsdk.txweibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.example.ewansocialsdk.callback.ExtendedCallback;

import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;

/**
 * 授权activity
 */
public class AuthActivity extends Activity {

    private static ExtendedCallback callback;

    private String appKey;

    private String appId;

    private String redirectUrl;

    private static TxWeiboPlatform platform;

    public static void start(Context context, String appKey, String appId,String redirectUrl,ExtendedCallback callback) {
        final Intent i = new Intent(context, AuthActivity.class);
        // NEW_TASK is required because the context passed in can be the application context, and a
        // non-activity context cannot start an activity without it.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("appkey", appKey);
        i.putExtra("appid", appId);
        i.putExtra("redirectUrl",redirectUrl);
        AuthActivity.callback = callback;
        platform = TxWeiboPlatform.getInstance();
        platform.setCallback(AuthActivity.callback);
        context.startActivity(i);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate to take effect, which keeps the screen
        // fullscreen and translucent.
        setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        super.onCreate(savedInstanceState);
        setContentView(new TextView(this));
        appKey = getIntent().getStringExtra("appkey");
        appId = getIntent().getStringExtra("appid");
        redirectUrl=getIntent().getStringExtra("redirectUrl");
        String oauthToken = Util.getSharePersistent(this, "ACCESS_TOKEN");
        // A null token and an empty token both count as not authorized.
        if (oauthToken == null || "".equals(oauthToken)) {
            authorize();
        } else {
            // Only the platform's current callback is told about the saved token; if none is set,
            // the token is not reported to anyone.
            if(platform.getCallback() != null)
                platform.getCallback().onResult("授权成功", oauthToken);
            finish();
        }

    }

    private void authorize() {
        AuthHelper.auth( AuthActivity.this, "");
        // The activity finishes right after handing off to AuthHelper, and it does not handle the
        // auth result itself.
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        callback=null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
