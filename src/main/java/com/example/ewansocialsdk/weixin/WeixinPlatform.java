/*
 * Singleton around the WeChat IWXAPI for webpage shares. The static appId and appSecret must be
 * set before init, which builds the instance and registers the app; getInstance throws until init
 * has run. shareImage checks the installed WeChat's API level, sets the sending flag and launches
 * WXCallbackActivity. That activity then calls shareWebpage and clears the flag. shareWebpage
 * builds the message, attaches a JPEG thumbnail scaled to about 30 KB and sends it with sendReq;
 * the result comes back through the activity's onResp.
 */
package com.example.ewansocialsdk.weixin;

import cn.mibetia.common.utility.LogUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.example.ewansocialsdk.callback.ExtendedCallback;
import com.example.ewansocialsdk.callback.ShareSdkInitializer;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;

public class WeixinPlatform extends ShareSdkInitializer {
    final int defaultScene = 0;
    public static String appId;
    public static String appSecret;
    private Context appContext;
    private static WeixinPlatform instance;
    private IWXAPI api;
    /**
     * Minimum value of getWXAppSupportAPI that shareImage accepts.
     */
    final int apiVersion = 553779201;
    /**
     * Set by shareImage and read and cleared by WXCallbackActivity.onCreate.
     */
    public Boolean sending = false;

    private WeixinPlatform(Context context) {
        // Both static credentials must be non-empty, or construction fails with
        // IllegalArgumentException.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret)) {
            throw new IllegalArgumentException("You must first call Platform.initWeichatPlatform()");
        }
        // Only the application context is kept by the long-lived singleton.
        this.appContext = context.getApplicationContext();
        this.api = WXAPIFactory.createWXAPI(context, appId, true);
        this.api.registerApp(appId);
    }

    public static WeixinPlatform getInstance() {
        if (instance == null) {
            throw new IllegalArgumentException("must call init()");
        }
        return instance;
    }

    public static WeixinPlatform init(Context context) {
        // Each call replaces the singleton with a new instance that creates and registers its own
        // IWXAPI.
        instance = new WeixinPlatform(context);
        return instance;
    }

    public Boolean isSending() {
        return sending;
    }

    public void setSending(Boolean sending) {
        this.sending = sending;
    }

    public IWXAPI getApi() {
        return api;
    }

    public void shareImage(Bitmap declaredBitmap, String declaredUrl, String declaredTitle, String declaredDescription, ExtendedCallback listener) {
        LogUtil.i("", "sendImageMessageToSession start！！！！");
        // Below the threshold, the listener gets onMessage at once and no activity starts.
        if (this.api.getWXAppSupportAPI() >= apiVersion) {
            this.setSending(true);
            // The caller's listener is wrapped in ImageShareListener, and the bitmap and text go
            // to the activity, which calls shareWebpage.
            WXCallbackActivity.launch(this.appContext, declaredBitmap, declaredUrl, declaredTitle, declaredDescription, new ImageShareListener(this, listener));
        } else {
            listener.onMessage("请先安装微信客户端!");
        }
    }

    public void shareWebpage(Bitmap declaredBitmap, String url, String title, String description, boolean timeline) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // Without a bitmap the message is sent with no thumbnail.
        if(declaredBitmap != null){
            Bitmap thumb;
            // Any exception while building the thumbnail is printed and swallowed, so the message
            // is still sent without thumbData.
            try {
                thumb = this.scaleToKb(declaredBitmap, 30.0);
                msg.thumbData = this.compressToBytes(thumb, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Long plus String concatenates, so time 1234 and title "News" give transaction
        // "1234News".
        req.transaction = String.valueOf(System.currentTimeMillis() + title);
        req.message = msg;
        // Scene 1 posts to the WeChat timeline, and scene 0 sends to a chat session.
        if (timeline) {
            req.scene = 1;
        } else {
            req.scene = 0;
        }

        // sendReq only reports whether the request was handed to WeChat; the user's outcome
        // arrives later in WXCallbackActivity.onResp.
        boolean ishaveShare = this.api.sendReq(req);
        System.out.println("=====ISShare=====" + ishaveShare);
        LogUtil.d("", "微信分享标题：" + title + "<br>微信分享内容" + description + "<br>微信分享链接:" + url);
        LogUtil.d("", "微信分享结果：" + ishaveShare);
    }

    // Scales the bitmap down until its JPEG size is at most maxKb kilobytes
    private Bitmap scaleToKb(Bitmap declaredBitmap, double maxKb) {
        // The first size check uses a JPEG encoding at quality 100.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        declaredBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Sizes use integer division, so 31743 bytes counts as 30 KB and ends the loop. For 44032
        // bytes, 43 KB gives a scale of about 1.433, and each side is divided by its square root,
        // about 1.197. The bitmap is then re-encoded and measured again until it reaches 30 KB or
        // less.
        for (double sizeKb = (double) (baos.toByteArray().length / 1024); sizeKb > maxKb; sizeKb = (double) (this.compressToBytes(declaredBitmap, false).length / 1024)) {
            double scale = sizeKb / maxKb;
            // Dividing width and height by sqrt(scale) divides the pixel count by scale.
            declaredBitmap = scaleBitmap(declaredBitmap, (double) declaredBitmap.getWidth() / Math.sqrt(scale), (double) declaredBitmap.getHeight() / Math.sqrt(scale));
        }
        return declaredBitmap;
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 and returns the bytes; the boolean argument is not
     * read here.
     */
    byte[] compressToBytes(Bitmap declaredBitmap, boolean attemptRecycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        declaredBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bytes = baos.toByteArray();

        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bytes;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, double newWidth, double newHeight) {
        // The factors are target over current size, for example 800x600 to 400x300 gives 0.5 and
        // 0.5.
        float scaleWidth = (float) newWidth / (float) bitmap.getWidth();
        float scaleHeight = (float) newHeight / (float) bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // The whole source area is redrawn through the matrix with filtering on, so the result has
        // the new dimensions.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
