/*
 * Background thread that sends one share-statistics request for the given share type and content,
 * using the dialog's context, and leaves the outcome to ShareStatisticsCallback, which only logs
 * it.
 */
package com.example.ewansocialsdk.activity;

import com.example.ewansocialsdk.api.RequestSender;

/**
 * 向服务器发送分享统计的任务
 *
 */
class ShareStatisticsThread extends Thread {

    final EwanShareScrShotDialog dialog;

    private final int shareType;

    private final String content;

    ShareStatisticsThread(EwanShareScrShotDialog dialog, int shareType,
                                 String content) {
        this.dialog = dialog;
        this.shareType = shareType;
        this.content = content;
    }

    @Override
    public void run() {
        super.run();
        // The same request ShareBoardStatisticsTask sends, run here on its own thread for the
        // screenshot dialog.
        RequestSender.requestPlatformInfo(dialog.context, shareType, content,
                new ShareStatisticsCallback(this));
    }
}
