/*
 * Entry point for posting a status to Sina Weibo. Callers set the static appKey and redirectUrl,
 * call init, then use getInstance. shareStatus checks the token loaded at construction: a valid
 * one opens ShowLoadingActivity, otherwise AuthActivity runs first with a ShareAuthListener that
 * stores the new token and then opens ShowLoadingActivity. ShowLoadingActivity calls shareImage,
 * which sends text alone through RequestHelper or text plus image through SinaUploadThread.
 * Results arrive on other threads, and the notify methods post them to the main looper.
 */
package com.example.ewansocialsdk.sinaweibo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboParameters;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

import com.example.ewansocialsdk.callback.Callback;
import com.example.ewansocialsdk.callback.ExtendedCallback;
import com.example.ewansocialsdk.callback.ShareSdkInitializer;

public class SinaShareManager extends ShareSdkInitializer {
    public static String appKey;
    public static String redirectUrl;
    /**
     * Comma-separated permission list that shareStatus requests when there is no valid token.
     */
    public static String defaultScope = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";
    private static SinaShareManager instance;
    /**
     * Package-visible so ShareAuthListener can replace it after a new authorization; it may be
     * null, which isAuthorized treats as not authorized.
     */
    Oauth2AccessToken accessToken;

    /**
     * Bound to the main looper, so runnables posted through runOnMainThread run on the UI thread
     * whichever thread calls the notify methods.
     */
    private Handler mainHandler;
    Context appContext;

    public static SinaShareManager getInstance() {
        if (instance == null) {
            throw new IllegalArgumentException("must call init()");
        }
        return instance;
    }


    public static SinaShareManager init(Context context) {
        // Each call replaces the earlier instance and loads the stored token again.
        instance = new SinaShareManager(context);
        return instance;
    }


    private SinaShareManager(Context context) {
        // The statics have to be set before init; a null or empty key or URL fails here.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(redirectUrl)) {
            throw new IllegalArgumentException("You must first call Platform.initSinaWeiboPlatform()");
        }

        // Keeping the application context means the singleton holds no activity; this context also
        // starts both activities, which is why their start methods add FLAG_ACTIVITY_NEW_TASK.
        appContext = context.getApplicationContext();

        accessToken = AccessTokenHelper.getAccessToken(appContext);

        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 判断token是否有效
     *
     * @return token是否有效
     */
    public boolean isAuthorized() {
        // False for a null token or for one whose session is no longer valid.
        return accessToken != null && accessToken.isSessionValid();
    }


    /**
     * 进行新浪微博分享功能
     *
     * @param shareText     分享文字消息体
     * @param shareImg      分享图片
     * @param shareListener 分享结果回调
     */
    public void shareStatus(String shareText, Bitmap shareImg, ExtendedCallback shareListener) {
        if (isAuthorized()) {
            //用于分享微博内容的 Activity
            ShowLoadingActivity.start(appContext, appKey, shareText, accessToken.getToken(), shareImg, shareListener);
        } else {
            // 未授权时先授权，授权成功后再进行分享
            AuthActivity.start(appContext, appKey, redirectUrl, defaultScope, new ShareAuthListener(this, shareText, shareImg, shareListener));
        }
    }

    /**
     * 分享带图片的微博内容。
     *
     * @param shareText 分享文字消息体
     * @param token     授权 token
     * @param image     分享图片
     * @param callback  分享结果回调
     */
    public void shareImage(String shareText, String token, Bitmap image, Callback callback) {
        // A new share API, with its own download listener, is created on every call.
        IWeiboShareAPI iWeiboShareAPI = createShareApi(appContext, appKey);

        // With a null or recycled bitmap a text-only status is posted instead.
        if (image != null && !image.isRecycled()) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // The whole bitmap is encoded as PNG into memory and then wrapped as a stream for the
            // upload.
            image.compress(Bitmap.CompressFormat.PNG, 100, os);
            InputStream is = new ByteArrayInputStream(os.toByteArray());
            try {
                // Closing a ByteArrayOutputStream has no effect, and the bytes have already been
                // copied into the input stream.
                os.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
            postStatusWithImage(shareText, token, is, callback);
        } else {
            postStatusWithImage(shareText, token, null, callback);
        }
    }


    private IWeiboShareAPI createShareApi(Context context, String appKey) {
        IWeiboShareAPI iWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context.getApplicationContext(), appKey, true);
        iWeiboShareAPI.registerWeiboDownloadListener(new ShareDownloadListener(this,context));
        return iWeiboShareAPI;
    }


    private void postStatus(String shareText, String token, Callback listener) {
        // With null or empty text no request is made.
        if (!TextUtils.isEmpty(shareText)) {
            WeiboParameters params = new WeiboParameters();
            // source carries the app key, access_token the OAuth token and status the text, all
            // sent to statuses/update by POST.
            params.add("source", appKey);
            params.add("access_token", token);
            params.add("status", shareText);
            String url = "https://api.weibo.com/2/statuses/update.json";
            // RequestHelper runs the request on a new thread and gives the outcome to
            // SinaResponseListener.
            RequestHelper.request(url, params, "POST", new SinaResponseListener(this,listener));
        }
    }


    private void postStatusWithImage(String shareText, String token, InputStream is, Callback listener) {
        // A null stream means text only; otherwise text and image go to SinaUploadThread, which
        // runs on its own thread.
        if (is == null) {
            postStatus(shareText, token, listener);
        } else {
            new SinaUploadThread(this, shareText, token, is, listener).start();
        }
    }

    /**
     * 子线程将分享成功通知给主线程进行回调。
     *
     * @param listener 回调接口
     * @param json     新浪微博分享结果。
     */
    void notifyShareSuccess(final Callback listener, JSONObject json) {
        // With a null listener nothing is queued.
        if (listener != null) {
            runOnMainThread(new SinaSuccessNotifier(this,listener, json));
        }
    }

    /**
     * 子线程将异常信息通知给主线程进行回调。
     *
     * @param listener 回调接口
     * @param message  异常信息
     */
    void notifyShareFailure(Callback listener, String message) {
        if (listener != null) {
            runOnMainThread(new SinaFailureNotifier(this,listener, message));
        }
    }


    // 在主线程通知授权失败
    void notifyAuthFailure(final ExtendedCallback listener, String message) {
        if (listener != null) {
            runOnMainThread(new TxFailureNotifier(this,listener, message));
        }
    }

    // 在主线程通知授权取消
    final void notifyAuthCancelled(final ExtendedCallback listener, String message) {
        if (listener != null) {
            runOnMainThread(new CancelNotifier(this,listener));
        }
    }


    private void runOnMainThread(Runnable command) {
        // post only queues the command, so it runs after the current main-thread work, even when
        // called from the main thread.
        mainHandler.post(command);
    }

}
