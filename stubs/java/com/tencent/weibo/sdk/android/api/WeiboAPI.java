/*
 * Stand-in for the Tencent Weibo Android SDK's WeiboAPI (com.tencent.weibo.sdk.android, not served
 * by any registry). There is no Tencent Weibo service behind this build: addPic posts nothing and
 * answers the callback with a failed ModelResult.
 */
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

public class WeiboAPI {

    private final AccountModel account;

    public WeiboAPI(AccountModel account) {
        this.account = account;
    }

    public void addPic(Context context, String content, String format, double longitude, double latitude,
            Bitmap pic, int syncflag, int compatibleflag, HttpCallback callback, Class mTargetClass,
            int resultType) {
        ModelResult result = new ModelResult();
        result.setError_message("Tencent Weibo is not available (stand-in SDK)");
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
