/*
 * Static entry points that set up each sharing platform. Each method copies its credentials into
 * the platform class's static fields and then calls that class's init, so the fields are assigned
 * before init runs.
 */
package com.example.ewansocialsdk.callback;

import android.content.Context;

import com.example.ewansocialsdk.qq.QqPlatform;
import com.example.ewansocialsdk.sinaweibo.SinaShareManager;
import com.example.ewansocialsdk.txweibo.TxWeiboPlatform;
import com.example.ewansocialsdk.weixin.WeixinPlatform;

/**
 * SDK initialization.
 */
public abstract class ShareSdkInitializer {
    public static void initSinaWeibo(Context context, String sinaWeiboAppKey, String sinaWeiboRedirectUrl) {
        SinaShareManager.appKey = sinaWeiboAppKey;
        SinaShareManager.redirectUrl = sinaWeiboRedirectUrl;
        // The application context is passed to init, not the context the caller gave.
        SinaShareManager.init(context.getApplicationContext());
    }

    public static void initQq(Context context, String qqAppId, String qqAppKey, String qqAppSecret) {
        QqPlatform.appId = qqAppId;
        QqPlatform.appKey = qqAppKey;
        QqPlatform.appSecret = qqAppSecret;
        QqPlatform.init(context.getApplicationContext());
    }

    public static void initTxWeibo(Context context, String txWeiboAppKey, String txWeiboAppId, String txWeiboRedirectUrl) {
        TxWeiboPlatform.appKey = txWeiboAppKey;
        TxWeiboPlatform.appId = txWeiboAppId;
        TxWeiboPlatform.redirectUrl = txWeiboRedirectUrl;
        TxWeiboPlatform.init(context.getApplicationContext());
    }

    public static void initWeixin(Context context, String weixinAppId, String weixinAppSecret) {
        WeixinPlatform.appId = weixinAppId;
        WeixinPlatform.appSecret = weixinAppSecret;
        // Unlike the other platforms, Weixin receives the caller's context as given, not its
        // application context.
        WeixinPlatform.init(context);
    }
}
