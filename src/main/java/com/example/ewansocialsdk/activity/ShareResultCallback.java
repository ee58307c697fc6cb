package com.example.ewansocialsdk.activity;

import app.net.http.StatusHolder;
import app.net.http.StatusListener;
import sdk.base.core.util.LogUtils;

/**
 * Logs the report outcome under the dialog's tag; nothing reaches the user and nothing is retried.
 */
class ShareResultCallback implements StatusListener {

    final ShareResultThread resultThread;

    ShareResultCallback(ShareResultThread resultThread) {
        this.resultThread = resultThread;
    }

    @Override
    public void onResult(StatusHolder holder) {
        LogUtils.debug(resultThread.dialog.tag, "doShareResult success!!!");
    }

    @Override
    public void onError(int status, String message) {
        LogUtils.debug(resultThread.dialog.tag, "doShareResult fail!!!");
    }
}
