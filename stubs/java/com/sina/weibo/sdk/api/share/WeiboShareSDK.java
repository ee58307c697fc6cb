/*
 * Stand-in for the Sina Weibo Android SDK's WeiboShareSDK (com.sina.weibo.sdk, not served by any
 * registry). The share API it makes only keeps the download listener: no Weibo app is ever
 * offered for download in this build, so the listener is never called.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey, boolean isDownloadWeibo) {
        return new ShareApi();
    }

    private static class ShareApi implements IWeiboShareAPI {

        private IWeiboDownloadListener downloadListener;

        @Override
        public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
            downloadListener = listener;
        }
    }
}
