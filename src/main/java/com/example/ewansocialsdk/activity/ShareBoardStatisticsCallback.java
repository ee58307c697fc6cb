/*
 * Status listener for the share-statistics request sent by ShareBoardStatisticsTask; it only
 * writes a debug line under the share board's tag for success or failure and does nothing else.
 */
package com.example.ewansocialsdk.activity;

import app.net.http.StatusHolder;
import app.net.http.StatusListener;
import cn.mibetia.common.utility.LogUtil;

/**
 * 分享统计的响应监听器
 *
 */
class ShareBoardStatisticsCallback implements StatusListener {

    final ShareBoardStatisticsTask task;

    ShareBoardStatisticsCallback(ShareBoardStatisticsTask task) {
        this.task = task;
    }

    @Override
    public void onResult(StatusHolder holder) {
        LogUtil.d(ShareBoardActivity.TAG, "doShareStatistics success!!!");
    }

    @Override
    public void onError(int status, String message) {
        // Only the status code is added to the log line; the message text is not logged.
        LogUtil.d(ShareBoardActivity.TAG, "doShareStatistics fail!!! errorCode" + status);
    }
}
