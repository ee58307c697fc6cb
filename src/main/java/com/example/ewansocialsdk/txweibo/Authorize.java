/*
 * Builds a title bar with a close button and a full-height WebView in code, then loads the
 * authorize URL. The URL asks for the token itself in the redirect, with the current time as the
 * state value. With no network it shows a retry-or-exit dialog instead of loading. The WebView
 * client, chrome client, message handler and button listeners are separate objects given this
 * activity. closeCallback is static: start sets it just before launching, and onDestroy clears it.
 * A second start before this page closes replaces the earlier callback.
 */
package com.example.ewansocialsdk.txweibo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.ewansocialsdk.callback.ExtendedCallback;
import com.tencent.weibo.sdk.android.api.util.Util;

/**
 * Tencent Weibo OAuth2 sign-in page (implicit grant in a WebView), used when the Tencent Weibo
 * app cannot sign in. The access token found in the redirect URL is stored with
 * Util.saveSharePersistent and reported through closeCallback.onResult; the close button reports
 * onDone.
 */
public class Authorize extends Activity {

    private static final String AUTHORIZE_URL = "https://open.t.qq.com/cgi-bin/oauth2/authorize";

    /** Dialog shown when there is no network: retry or exit. */
    private static final int DIALOG_NETWORK_ERROR = 4;

    /**
     * Static because the callback object cannot travel in the Intent extras.
     */
    static ExtendedCallback closeCallback;

    WebView webView;
    String authUrl;
    ProgressDialog progressDialog;
    boolean progressCancelled = false;
    boolean tokenReceived = false;
    Handler handler;

    private String appId;

    public static void start(Context context, String appKey, String appId, String redirectUrl,
            ExtendedCallback callback) {
        final Intent i = new Intent(context, Authorize.class);
        // Callers pass the application context.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("appkey", appKey);
        i.putExtra("appid", appId);
        i.putExtra("redirectUrl", redirectUrl);
        closeCallback = callback;
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        appId = getIntent().getStringExtra("appid");
        String redirectUrl = getIntent().getStringExtra("redirectUrl");
        // client_id is the numeric app id, the one AuthHelper.register takes.
        authUrl = AUTHORIZE_URL + "?client_id=" + appId + "&response_type=token&redirect_uri="
                + redirectUrl + "&state=" + System.currentTimeMillis();
        handler = new AuthorizeMessageHandler(this);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout titleBar = new RelativeLayout(this);
        titleBar.setBackgroundColor(Color.rgb(0x2b, 0x8c, 0xd8));
        // 48 dp turned into pixels, for example 144 px at density 3.
        int barHeight = (int) (48 * getResources().getDisplayMetrics().density);
        Button closeButton = new Button(this);
        closeButton.setText("关闭");
        closeButton.setOnClickListener(new AuthorizeCloseListener(this));
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleBar.addView(closeButton, closeParams);
        TextView titleView = new TextView(this);
        titleView.setText("腾讯微博授权");
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleBar.addView(titleView, titleParams);
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));

        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new AuthorizeWebViewClient(this));
        webView.setWebChromeClient(new ProgressChromeClient(this));
        // Height 0 with weight 1 lets the WebView take all the height left under the title bar.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("请稍候...");

        // The page is loaded only when a network is reported; otherwise onCreateDialog builds the
        // dialog for this id.
        if (Util.isNetworkAvailable(this)) {
            webView.loadUrl(authUrl);
        } else {
            showDialog(DIALOG_NETWORK_ERROR);
        }
    }

    /**
     * Reads the token from the redirect URL (access_token=...&expires_in=...&openid=...), stores
     * it under the keys the platform reads, reports it and closes the page.
     */
    void handleAccessToken(String url) {
        tokenReceived = true;
        String accessToken = "";
        String expiresIn = "";
        String openId = "";
        String refreshToken = "";
        // Parsing starts at the first "access_token=", so the host, path and anything before it
        // are dropped. The URL must contain that text, or substring is given -1 and throws. For
        // example "...#access_token=abc&expires_in=600&openid=x" sets accessToken "abc", expiresIn
        // "600" and openId "x", and leaves refreshToken empty. Pairs without '=' are skipped.
        String[] pairs = url.substring(url.indexOf("access_token=")).split("&");
        for (String pair : pairs) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            if ("access_token".equals(key)) {
                accessToken = value;
            } else if ("expires_in".equals(key)) {
                expiresIn = value;
            } else if ("openid".equals(key)) {
                openId = value;
            } else if ("refresh_token".equals(key)) {
                refreshToken = value;
            }
        }
        Util.saveSharePersistent(this, "ACCESS_TOKEN", accessToken);
        Util.saveSharePersistent(this, "EXPIRES_IN", expiresIn);
        Util.saveSharePersistent(this, "OPEN_ID", openId);
        Util.saveSharePersistent(this, "REFRESH_TOKEN", refreshToken);
        Util.saveSharePersistent(this, "CLIENT_ID", appId);
        // The sign-in time is stored in whole seconds, with the milliseconds cut off by integer
        // division.
        Util.saveSharePersistent(this, "AUTHORIZETIME", String.valueOf(System.currentTimeMillis() / 1000L));
        if (closeCallback != null) {
            // Runs before finish, while closeCallback is still set; onDestroy clears it
            // afterwards.
            closeCallback.onResult("授权成功", accessToken);
        }
        finish();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_NETWORK_ERROR) {
            return new AlertDialog.Builder(this)
                    .setTitle("网络连接异常")
                    .setMessage("网络连接异常，是否重新连接？")
                    .setPositiveButton("重试", new RetryClickListener(this))
                    .setNegativeButton("退出", new ExitClickListener(this))
                    .create();
        }
        // Any other id falls back to the platform's default handling.
        return super.onCreateDialog(id);
    }

    @Override
    protected void onDestroy() {
        // A progress dialog still showing is dismissed so it is not left on a window that is going
        // away.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Releases the caller's callback once the page is gone, so no later event can report
        // through it.
        closeCallback = null;
        super.onDestroy();
    }
}
