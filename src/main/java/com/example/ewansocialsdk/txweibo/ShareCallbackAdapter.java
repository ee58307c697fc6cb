/*
 * Bridges the platform's upload result back to ShowLoadingActivity. Each outcome hides the
 * progress, forwards to the activity's static callback if it is still set, and finishes the
 * activity. onResult means success, onMessage means failure and onDone means cancel.
 */
package com.example.ewansocialsdk.txweibo;

import com.example.ewansocialsdk.callback.ExtendedCallback;

import cn.mibetia.common.utility.LogUtil;

class ShareCallbackAdapter implements ExtendedCallback {

    final ShowLoadingActivity activity;

    ShareCallbackAdapter(ShowLoadingActivity t) {
        activity = t;
    }

    @Override
    public void onResult(String message, Object extra) {
        // The extra is cast to String, so a non-String extra throws ClassCastException before
        // anything is forwarded.
        succeed(message, (String)extra);
    }

    @Override
    public void onMessage(String message) {
        LogUtil.i("showloading", "share txweibo fail!!");
        activity.hideProgress();
        // The callback is gone once the screen was closed before the answer came.
        if (ShowLoadingActivity.callback != null) {
            ShowLoadingActivity.callback.onMessage(message);
        }
        activity.finish();
    }

    public void succeed(String message,String extra) {
        LogUtil.i("showloading", "share txweibo success!!");
        activity.hideProgress();
        if (ShowLoadingActivity.callback != null) {
            ShowLoadingActivity.callback.onResult(message,extra);
        }
        activity.finish();
    }

    @Override
    public void onDone() {
        LogUtil.i("showloading", "share txweibo cancel!!");
        activity.hideProgress();
        if (ShowLoadingActivity.callback != null) {
            ShowLoadingActivity.callback.onDone();
        }
        activity.finish();
    }
}
