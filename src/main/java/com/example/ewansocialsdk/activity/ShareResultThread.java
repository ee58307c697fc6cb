/*
 * Background thread that reports a finished share to the server, sending ShareManager's open id,
 * share type and app id with the platform type given at construction, and using the dialog's
 * context.
 */
package com.example.ewansocialsdk.activity;

import com.example.ewansocialsdk.share.ShareManager;
import com.example.ewansocialsdk.api.RequestSender;

class ShareResultThread extends Thread {

    final EwanShareScrShotDialog dialog;

    private final int shareType;

    ShareResultThread(EwanShareScrShotDialog dialog,
                             int shareType) {
        this.dialog = dialog;
        this.shareType = shareType;
    }

    @Override
    public void run() {
        // Thread.run does nothing here because no Runnable was passed to the thread.
        super.run();
        RequestSender.requestPlatformAuth(dialog.context,
                ShareManager.getInstance().getOpenId(),
                String.valueOf(ShareManager.getInstance().getShareType()),
                String.valueOf(shareType), ShareManager.getInstance().getAppId(),
                new ShareResultCallback(this));
    }
}
