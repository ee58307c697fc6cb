/*
 * Translucent, full-screen activity that both sends a pending WeChat webpage share and receives
 * WeChat's responses. launch keeps the listener and bitmap in static fields, and the text fields
 * go in as intent extras. onCreate passes the intent to IWXAPI.handleIntent. If a listener is set
 * and the platform's sending flag is on, it shares to the timeline, clears the flag and finishes.
 * When WeChat later delivers a response, onResp maps its error code to a listener call and
 * finishes. The static listener is what links the sending instance to the one that receives the
 * response.
 */
package com.example.ewansocialsdk.weixin;

import cn.mibetia.common.utility.LogUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.ewansocialsdk.callback.ExtendedCallback;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXCallbackActivity extends Activity implements IWXAPIEventHandler {
    private final String tag = WXCallbackActivity.class.getSimpleName();
    private String url;
    private String title;
    private String content;

    private WeixinPlatform api;
    /**
     * Static so a later instance that WeChat starts for the response can reach it; launch sets it,
     * and nothing in this class clears it.
     */
    private static ExtendedCallback shareListener;
    private static Bitmap shareImage;

    public static void launch(Context context, Bitmap bitmap, String url, String title, String description, ExtendedCallback callback) {
        Intent intent = new Intent(context, WXCallbackActivity.class);
        // NEW_TASK is required because launch can be called with a non-Activity context, such as
        // the application context that shareImage passes.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("content", description);
        // The statics are set before startActivity so onCreate can already read them.
        shareListener = callback;
        shareImage = bitmap;
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(android.R.style.Theme_Translucent);
        // The window feature and flags are set before setContentView, which Android requires for
        // requestWindowFeature.
        this.requestWindowFeature(1);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // An empty TextView serves as the content so the translucent activity shows nothing
        // visible.
        TextView textView = new TextView(this);
        this.setContentView(textView);

        this.url = this.getIntent().getStringExtra("url");
        this.title = this.getIntent().getStringExtra("title");
        this.content = this.getIntent().getStringExtra("content");

        LogUtil.i(this.tag, "### WXCallbackActivity   mUrl==" + this.url);
        LogUtil.i(this.tag, "### WXCallbackActivity   mTitle==" + this.title);
        LogUtil.i(this.tag, "### WXCallbackActivity   mContent==" + this.content);
        LogUtil.i(this.tag, "### WXCallbackActivity   onCreate");
        this.api = WeixinPlatform.getInstance();
        // If this intent carries a WeChat message, onReq or onResp runs here and finishes the
        // activity.
        this.api.getApi().handleIntent(this.getIntent(), this);
        // A pending share request: send it to WeChat and close this translucent activity
        if (shareListener != null && this.api.isSending()) {
            Log.d(this.tag, "### WXCallbackActivity   shareWx!!");
            // Passing true selects the timeline scene in shareWebpage.
            this.api.shareWebpage(shareImage, this.url, this.title, this.content, true);
            // The flag is cleared so a later onCreate, for example the one that delivers WeChat's
            // response, does not send the share again.
            this.api.setSending(false);
            this.finish();
        }
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        LogUtil.i(this.tag, "### WXCallbackActivity   onNewIntent");
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent returns the newest one.
        this.setIntent(intent);
        this.api.getApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        LogUtil.i("onReq", "weixin55555555555555555onReq");
        // Incoming WeChat requests are not processed; the activity just closes.
        this.finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Any other error code matches no case: the listener gets no call, and the activity still
        // finishes below.
        switch (baseResp.errCode){
            case BaseResp.ErrCode.ERR_OK:
                if (shareListener != null) {
                    LogUtil.i(this.tag, "### WXCallbackActivity  success!!");
                    // The result object is the literal "ok", which ImageShareListener casts to
                    // String.
                    shareListener.onResult("分享成功", "ok");
                }
                LogUtil.i("", "---ERR_OK");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                LogUtil.i("", "---ERR_USER_CANCEL");
                if (shareListener != null) {
                    shareListener.onDone();
                }
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                LogUtil.i("", "---ERR_AUTH_DENIED");
                if (shareListener != null) {
                    shareListener.onMessage("授权失败");
                }
                break;
        }

        LogUtil.i("dddddd", "weixin3333333333333333333333");
        finish();
    }
}
