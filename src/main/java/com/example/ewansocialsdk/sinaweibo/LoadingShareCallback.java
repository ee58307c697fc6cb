/*
 * Sends a share result back to ShowLoadingActivity. On either outcome it hides the progress
 * message, passes the result to the activity's static listener and finishes the activity.
 */
package com.example.ewansocialsdk.sinaweibo;

import org.json.JSONObject;

import cn.mibetia.common.utility.LogUtil;

import com.example.ewansocialsdk.callback.Callback;

class LoadingShareCallback implements Callback{
    final ShowLoadingActivity activity;
    LoadingShareCallback(ShowLoadingActivity activity){
        this.activity = activity;
    }


    @Override
    public void onResponse(String message, Object json) {
        // json must be a JSONObject or null; any other type throws ClassCastException here.
        this.onSuccess(message, (JSONObject) json);

    }

    @Override
    public void onFailure(String message) {
        LogUtil.d("showloading", "share sina fail!!");
        activity.hideProgress();
        // The listener is gone once the screen was closed before the answer came.
        if (ShowLoadingActivity.shareListener != null) {
            ShowLoadingActivity.shareListener.onMessage(message);
        }
        // Finishing runs onDestroy, which clears the static listener, so the listener has to be
        // called before this line.
        activity.finish();
    }

    public void onSuccess(String message, JSONObject json) {
        LogUtil.d("ShareEditActivity", "share sina success!!");
        activity.hideProgress();
        if (ShowLoadingActivity.shareListener != null) {
            ShowLoadingActivity.shareListener.onResult(message, json);
        }
        activity.finish();
    }
}
