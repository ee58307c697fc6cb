/*
 * Android service that takes download commands from start intents and hands them to a
 * DownloadManager it creates once in onCreate, after registering push with the application
 * context. onStartCommand accepts only one action, reads an int command code and a serialized
 * DownloadBean, and maps codes 3 to 6 onto start, resume, pause and delete.
 */
package com.cw.gamebox.download.manager.open;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import cn.mibetia.common.utility.LogUtil;
import com.cw.download.manager.DownloadBean;
import com.cw.download.manager.DownloadManager;
import com.cw.gamebox.push.PushRegistrar;

/**
 * @ClassName: DownloadService
 * @Description: 下载服务
 */
public class DownloadService extends Service
{

    /**
     * Built in onCreate, which runs before any onStartCommand, so dispatch uses it without a null
     * check.
     */
    private DownloadManager downloadManager;

    @Override
    public void onCreate()
    {
        super.onCreate();
        new PushRegistrar(getApplicationContext()).register(this);

        downloadManager = new DownloadManager(this);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means clients cannot bind, so the service is driven only through
        // startService intents.
        return null;
    }

    @Override
    public void onDestroy()
    {
        LogUtil.d("DownloadService", "onDestroy");
        super.onDestroy();
    };

    /**
     * Activity中的startService会调用至该方法
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        LogUtil.d("DownloadService", "onStartCommand");
        // A null intent or one with another action skips dispatch but still reaches the base
        // return below.
        if (null != intent && !TextUtils.isEmpty(intent.getAction())
                && intent.getAction().equals("com.cw.download.manage.IDownloadService"))
        {
            // Defaults to -1 when the extra is absent, which matches no case, so nothing is
            // dispatched.
            int types = intent.getIntExtra("Str_DownLoad_Types", -1);
            DownloadBean downloadInfo = null;
            Bundle extras = intent.getExtras();
            if (null != extras)
            {
                downloadInfo = (DownloadBean)extras.getSerializable("Down_load_Bean");
            }
            // Every case needs a non-null bean, and unknown codes do nothing.
            switch (types)
            {
                case 3:
                    if (null != downloadInfo)
                    {
                        downloadManager.startDownload(downloadInfo);
                    }
                    break;
                case 4:
                    if (null != downloadInfo)
                    {
                        downloadManager.resumeTask(downloadInfo);
                    }
                    break;
                case 5:
                    if (null != downloadInfo)
                    {
                        downloadManager.pauseTask(downloadInfo);
                    }
                    break;
                case 6:
                    if (null != downloadInfo)
                    {
                        downloadManager.deleteTask(downloadInfo);
                    }
                    break;
            }
        }
        // Leaves the restart policy to the base Service.
        return super.onStartCommand(intent, flags, startId);
    }
}
