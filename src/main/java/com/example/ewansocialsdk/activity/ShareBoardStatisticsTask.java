/*
 * Runnable that reports one share to the server as statistics, sending the share type and content
 * captured at construction and using the activity as context.
 */
package com.example.ewansocialsdk.activity;

import com.example.ewansocialsdk.api.RequestSender;

/**
 * 分享统计的Runnable
 *
 */
class ShareBoardStatisticsTask implements Runnable {

    final ShareBoardActivity activity;

    private final int shareType;

    private final String content;

    ShareBoardStatisticsTask(ShareBoardActivity activity, int shareType, String content) {
        this.activity = activity;
        this.shareType = shareType;
        this.content = content;
    }

    @Override
    public void run() {
        // A new ShareBoardStatisticsCallback is passed each run, so the outcome is only logged.
        RequestSender.requestPlatformInfo(activity, shareType, content,
                new ShareBoardStatisticsCallback(this));
    }
}
