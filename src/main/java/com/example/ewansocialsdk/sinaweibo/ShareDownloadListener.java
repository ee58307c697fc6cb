/*
 * Registered on every share API that SinaShareManager creates; it only shows a short toast when
 * the SDK reports a cancelled download.
 */
package com.example.ewansocialsdk.sinaweibo;

import android.content.Context;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;

class ShareDownloadListener implements IWeiboDownloadListener {
    final SinaShareManager outer;
    private final Context context;

    ShareDownloadListener(SinaShareManager outer,Context context){
        this.outer = outer;
        this.context = context;
    }


    @Override
    public void onCancel() {
        Toast.makeText(context, "取消下载", Toast.LENGTH_SHORT).show();
    }
}
