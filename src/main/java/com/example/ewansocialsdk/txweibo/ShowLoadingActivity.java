/*
 * Transparent screen that shows a progress message while TxWeiboPlatform uploads the share text
 * and picture. start passes the text and token in the intent but the bitmap and callback through
 * static fields. onCreate then starts the upload with a ShareCallbackAdapter, which ends the
 * screen on success, failure or cancel.
 */
package com.example.ewansocialsdk.txweibo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.TextView;

import com.example.ewansocialsdk.callback.ExtendedCallback;
import com.example.ewansocialsdk.base.BaseActivity;

public class ShowLoadingActivity extends BaseActivity {

    private String description;
    private String appKey;
    private String token;
    /**
     * Kept static so the bitmap reaches onCreate without going into the intent; each start
     * replaces it.
     */
    private static Bitmap shareImage;
    static ExtendedCallback callback;

    private TxWeiboPlatform platform;

    public static void start(Context context,String description,String token,Bitmap image,ExtendedCallback callback2){
        final Intent i = new Intent(context, ShowLoadingActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("description", description);
        i.putExtra("token", token);
        shareImage = image;
        callback = callback2;
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(android.R.style.Theme_Translucent);
        super.onCreate(savedInstanceState);
        setContentView(new TextView(this));
        appKey = getIntent().getStringExtra("appKey");
        description = getIntent().getStringExtra("description");
        token = getIntent().getStringExtra("token");
        // The fixed text tells the user that sharing is in progress.
        showProgress("正在分享中...");
        platform = TxWeiboPlatform.getInstance();
        platform.uploadPic(description,token,shareImage,new ShareCallbackAdapter(this));
    }

    @Override
    protected void onDestroy() {
        // Clearing the callback here means an upload result that arrives after the screen has
        // closed is dropped by ShareCallbackAdapter's null checks.
        callback=null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the progress message again on every resume, for example when the user returns from
        // another app while the upload is still pending.
        showProgress("正在分享中...");
    }
}
