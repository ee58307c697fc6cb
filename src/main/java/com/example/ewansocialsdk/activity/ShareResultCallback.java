/*
 * Status listener for the request sent by ShareResultThread; success and failure are only logged
 * under the owning dialog's tag, without status or message.
 */
package com.example.ewansocialsdk.activity;

import app.net.http.StatusHolder;
import app.net.http.StatusListener;
import cn.mibetia.common.utility.LogUtil;

class ShareResultCallback implements StatusListener {

    final ShareResultThread resultThread;

    ShareResultCallback(ShareResultThread resultThread) {
        this.resultThread = resultThread;
    }

    @Override
    public void onResult(StatusHolder holder) {
        LogUtil.d(resultThread.dialog.tag, "doShareResult success!!!");
    }

    @Override
    public void onError(int status, String message) {
        LogUtil.d(resultThread.dialog.tag, "doShareResult fail!!!");
    }
}
