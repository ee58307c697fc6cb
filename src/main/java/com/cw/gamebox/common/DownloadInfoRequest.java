/*
 * Handles the reply to the download-info request sent when a new download starts, and in both
 * callbacks starts the download service with the intent it was given. On a JSON result it may
 * update the bean's file path and download URL before putting the bean back into the intent. On a
 * status callback it logs the message and starts the intent unchanged. Both paths then remove the
 * app from DownloadHelper.downloadingMap so its button responds again.
 */
package com.cw.gamebox.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cw.download.manager.DownloadBean;
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.model.DownloadInfo;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

import com.example.ewansocialsdk.util.StringUtils;
import cn.mibetia.common.utility.LogUtil;

class DownloadInfoRequest extends ResponseHandler {
    private final Intent intent;
    private final DownloadBean downloadBean;
    private final Activity activity;

    DownloadInfoRequest(Context context, Object[] rs, Map params	
    		, Intent intent, DownloadBean downloadBean, Activity activity) {
        super(context, rs, params);
        this.intent = intent;
        this.downloadBean = downloadBean;
        this.activity = activity;
    }

    @Override
    public void onJsonResult(JSONObject response, String respMsg) {
        if (response != null) {
            DownloadInfo downloadInfo = new DownloadInfo(response);
            // getExtras returns a copy of the intent's extras, so the bean is put into that copy
            // and merged back with putExtras below; the md5 value becomes the bean's file path.
            Bundle bundle = this.intent.getExtras();
            bundle.putSerializable("Down_load_Bean", this.downloadBean);
            if (downloadInfo.getMd5() != null) {
                this.downloadBean.setFilePath(downloadInfo.getMd5());
            }
            // The download URL is replaced only when toType is 2 and the reply has a non-empty
            // URL; otherwise the URL copied from the game stays.
            if (downloadInfo.getToType() != 1
                    && downloadInfo.getToType() == 2
                    && !StringUtils.isEmpty(downloadInfo.getDownloadUrl())) {
                this.downloadBean.setFinalUrl(downloadInfo.getDownloadUrl());
            }
            this.intent.putExtras(bundle);
        }
        // Without an activity the application object starts the service.
        if (this.activity != null) {
            this.activity.startService(this.intent);
        } else {
            GameBoxApplication.getInstance().startService(this.intent);
        }
        synchronized (DownloadHelper.downloadingLock) {
            if (DownloadHelper.downloadingMap.containsKey(Integer.toString(this.downloadBean.getAppId()))) {
                DownloadHelper.downloadingMap.remove(Integer.toString(this.downloadBean.getAppId()));
            }
        }
    }

    @Override
    public void onStatus(boolean success, String errorMsg) {
        LogUtil.e("DownloadRelatedUtil", errorMsg);
        if (this.activity != null) {
            this.activity.startService(this.intent);
        } else {
            GameBoxApplication.getInstance().startService(this.intent);
        }
        synchronized (DownloadHelper.downloadingLock) {
            if (DownloadHelper.downloadingMap.containsKey(Integer.toString(this.downloadBean.getAppId()))) {
                DownloadHelper.downloadingMap.remove(Integer.toString(this.downloadBean.getAppId()));
            }
        }
    }
}
