/*
 * Runnable that sends the share record to the server.
 */
package com.example.ewansocialsdk.activity;

import com.example.ewansocialsdk.api.RequestSender;

/**
 * Reports the share result to the server.
 */
class ShareRunnable implements Runnable {
    final ShareEditActivity activity;

    ShareRunnable(ShareEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The open id, server id, custom info and share type are read from the activity when run
        // executes; shareType goes as its decimal string.
        RequestSender.requestPlatformAuth(activity, activity.openId,
                activity.serverId, String.valueOf(activity.shareType), activity.customInfo,
                new ShareResultListener(this));
    }
}
