/*
 * Receives the outcome of the server report that ShareRunnable sends and only logs it under the
 * activity's tag; neither path changes state or passes anything on.
 */
package com.example.ewansocialsdk.activity;

import cn.mibetia.common.utility.LogUtil;
import app.net.http.StatusHolder;
import app.net.http.StatusListener;

class ShareResultListener implements StatusListener {
    final ShareRunnable shareTask;

    ShareResultListener(ShareRunnable shareTask) {
        this.shareTask = shareTask;
    }

    @Override
    public void onResult(StatusHolder holder) {
        LogUtil.d(ShareEditActivity.TAG, "doShareResult success!!!");
    }

    @Override
    public void onError(int errCode, String error) {
        LogUtil.d(ShareEditActivity.TAG, "doShareResult fail!!!");
    }
}
