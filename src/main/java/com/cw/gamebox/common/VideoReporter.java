/*
 * Writes one debug log line for each video play and sends nothing over the network.
 */
package com.cw.gamebox.common;

import android.content.Context;
import android.util.Log;

/**
 * 视频播放上报。上报的接口属于新网络层（HttpClient/ApiUrls），这里只把要报的内容记到日志。
 */
public class VideoReporter {
    private static final String TAG = "VideoReporter";

    /**
     * @param gameId     视频所属游戏的 id，不属于游戏时为 0
     * @param sourceType 播放的来源位置
     */
    public static void report(Context context, int gameId, String url, String title, int sourceType) {
        // Logs at debug level only, so release builds that filter debug logs keep no record.
        Log.d(TAG, "play gameId=" + gameId + ", source=" + sourceType + ", title=" + title + ", url=" + url);
    }
}
