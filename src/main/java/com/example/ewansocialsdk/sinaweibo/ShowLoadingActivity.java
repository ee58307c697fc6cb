/*
 * Invisible activity that carries out one share. start puts the text, app key and token in the
 * Intent and keeps the bitmap and listener in static fields. onCreate shows a progress message and
 * hands everything to SinaShareManager.shareImage with a LoadingShareCallback. That callback later
 * hides the progress, forwards the result and finishes the activity. A second start overwrites
 * both statics.
 */
package com.example.ewansocialsdk.sinaweibo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.TextView;

import com.example.ewansocialsdk.callback.ExtendedCallback;
import com.example.ewansocialsdk.base.BaseActivity;

public class ShowLoadingActivity extends BaseActivity {
    static ExtendedCallback shareListener;

    /**
     * Held in a static field rather than the Intent, so it stays referenced after the share until
     * the next start replaces it.
     */
    private static Bitmap shareBitmap;

    private SinaShareManager shareManager;

    private String appKey;

    private String description;

    private String token;

    private Context appContext;



    public static void start(Context context, String appKey, String shareText,
                             String token, Bitmap shareImg, ExtendedCallback shareListener) {
        Intent intent = new Intent(context, ShowLoadingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra("description", shareText);
        intent.putExtra("appKey", appKey);
        intent.putExtra("token", token);
        ShowLoadingActivity.shareBitmap = shareImg;
        ShowLoadingActivity.shareListener = shareListener;
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(android.R.style.Theme_Translucent);

        super.onCreate(savedInstanceState);
        setContentView(new TextView(this));

        appKey = getIntent().getStringExtra("appKey");
        description = getIntent().getStringExtra("description");
        token = getIntent().getStringExtra("token");
        showProgress("正在分享中...");

        appContext = getApplicationContext();

        // getInstance throws IllegalArgumentException if SinaShareManager.init has not run.
        shareManager = SinaShareManager.getInstance();
        shareManager.shareImage(description, token, shareBitmap, new LoadingShareCallback(this));
    }

    @Override
    protected void onDestroy() {
        // A result that arrives after destroy finds null here, and LoadingShareCallback checks for
        // that before calling.
        shareListener = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shown again on every resume, so the message comes back whenever the screen returns to
        // the front while the share is still running.
        showProgress("正在分享中...");
    }
}
