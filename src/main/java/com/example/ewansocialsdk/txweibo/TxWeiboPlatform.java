/*
 * Singleton entry point for Tencent Weibo sharing. The static appId, appKey and redirectUrl must
 * be set before init builds the instance, and init must run before getInstance. share uses a token
 * saved in shared preferences when one exists and opens the upload screen; otherwise it starts
 * AuthActivity and registers an AuthHelper listener that continues the share after login. Results
 * are posted through a Handler on the main looper, so callbacks run on the UI thread.
 */
package com.example.ewansocialsdk.txweibo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.example.ewansocialsdk.callback.ExtendedCallback;
import com.example.ewansocialsdk.callback.ShareSdkInitializer;

import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.model.AccountModel;

import cn.mibetia.common.utility.LogUtil;

public class TxWeiboPlatform extends ShareSdkInitializer {

    public static String appId;

    public static String appKey;

    public static String redirectUrl;

    public Boolean sharing = false;


    private static TxWeiboPlatform instance;

    private ExtendedCallback callback;

    private String accessToken;



    private TxWeiboPlatform(Context context) {
        // A null or empty key or id throws IllegalArgumentException, so the static fields must be
        // filled before init is called.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("You must first call Platform.initSinaWeiboPlatform()");
        }
        // The application context is stored so the long-lived singleton does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
    }


    public static TxWeiboPlatform getInstance() {
        // Only init sets the instance, so calling this first throws instead of returning null.
        if (instance == null) {
            throw new IllegalArgumentException("must call init()");
        }
        return instance;
    }

    public static TxWeiboPlatform init(Context context) {
        // Each call replaces the instance, and any callback or token held by the previous one is
        // lost.
        instance = new TxWeiboPlatform(context);
        return instance;
    }

    public boolean isAuthorized() {
        // The token is read again on every call and cached in accessToken, which share passes on
        // right after this check succeeds.
        accessToken = Util.getSharePersistent(context, "ACCESS_TOKEN");
        return accessToken != null && !"".equals(accessToken);
    }

    public void share(String description, Bitmap image, ExtendedCallback callback) {
        if (isAuthorized()) {
            LogUtil.i("TxWeiboPlatform", "token====<hidden>");
            ShowLoadingActivity.start(context,description,accessToken,image,callback);
        } else {
            AuthActivity.start(context,appKey,appId,redirectUrl,new WeiboShareCallback(this,description, image, callback));
            register(callback, image, description);
        }
    }

    private void register(ExtendedCallback callback, Bitmap image, String description) {
        //注册认证回调
        AuthHelper.register(context, Long.valueOf(appId), appKey, new WeiboAuthListener2(this,callback,description,image));
    }

    public void uploadPic(String description,String accessToken,Bitmap image, ExtendedCallback callback) {
        AccountModel accountModel = new AccountModel(accessToken);
        WeiboAPI weiboAPI = new WeiboAPI(accountModel);
        try {
            // Only errors thrown synchronously by addPic are caught here and posted as a failure;
            // the actual response comes back through WeiboPublishCallback.
            weiboAPI.addPic(context, description, "json", 0.0, 0.0, image, 0, 0, new WeiboPublishCallback(this,callback), null, 4);
        } catch (Exception e) {
            // 操作失败
            postFailure(callback, e.getMessage());
        }
    }

    final void postSuccess(ExtendedCallback listener, String message) {
        // A null listener skips posting entirely, so nothing is queued when no one is listening.
        if (listener != null) {
            post(new NotifySuccess(this,listener, message));
        }
    }

    final void postFailure(ExtendedCallback listener, String message) {
        if (listener != null) {
            post(new NotifyFail(this,listener, message));
        }
    }

    final void postCancel(ExtendedCallback listener, String message) {
        if (listener != null) {
            post(new NotifyCancel(this,listener));
        }
    }

    private void post(Runnable task) {
        // The handler is bound to the main looper, so queued notifications run on the UI thread in
        // the order they were posted.
        handler.post(task);
    }


    private Handler handler;

    Context context;

    public ExtendedCallback getCallback() {
        return callback;
    }

    public void setCallback(ExtendedCallback callback) {
        this.callback = callback;
    }



}
