/*
 * Status listener for the request sent by ShareStatisticsThread; it logs success, or failure with
 * the status code, under the owning dialog's tag and does nothing else.
 */
package com.example.ewansocialsdk.activity;

import app.net.http.StatusHolder;
import app.net.http.StatusListener;
import cn.mibetia.common.utility.LogUtil;

class ShareStatisticsCallback implements StatusListener {

    final ShareStatisticsThread statisticsThread;

    ShareStatisticsCallback(ShareStatisticsThread statisticsThread) {
        this.statisticsThread = statisticsThread;
    }

    @Override
    public void onResult(StatusHolder holder) {
        LogUtil.d(statisticsThread.dialog.tag, "doShareStatistics success!!!");
    }

    @Override
    public void onError(int status, String message) {
        LogUtil.d(statisticsThread.dialog.tag, "doShareStatistics fail!!! errorCode" +
                status);
    }
}
