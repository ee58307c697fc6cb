/*
 * Configures a WebView with a fixed set of settings in every constructor, and saves base64 PNG or
 * JPEG data URLs passed to its download listener as files in the public DCIM folder. Other
 * download URLs are only logged. release detaches and destroys the view.
 */
package com.cw.gamebox.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.download.manager.DownloadUtils;
import com.cw.gamebox.common.BitmapUtils;
import cn.mibetia.common.utility.LogUtil;

import java.io.File;

public class GBWebView extends WebView {
    public GBWebView(Context context) {
        super(context);
        initSettings();
    }

    public GBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public GBWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSettings();
    }

    public void initSettings() {
        getSettings().setSaveFormData(true);
        getSettings().setPluginState(WebSettings.PluginState.ON);
        // Turns on JavaScript, DOM storage and an application cache in the app's cache directory,
        // and allows file access.
        getSettings().setJavaScriptEnabled(true);
        setBackgroundColor(2);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setDomStorageEnabled(true);
        // 8388608 bytes is 8 × 1024 × 1024.
        getSettings().setAppCacheMaxSize(8388608L);
        String appCachePath = getContext().getApplicationContext().getCacheDir().getAbsolutePath();
        getSettings().setAppCachePath(appCachePath);
        getSettings().setAllowFileAccess(true);
        getSettings().setAppCacheEnabled(true);
        // These file-URL access setters exist only from API level 16, and setMixedContentMode only
        // from 21.
        if (Build.VERSION.SDK_INT >= 16) {
            getSettings().setAllowFileAccessFromFileURLs(false);
            getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                LogUtil.d("GBWebView", "url: " + url + ", mimeType: " + mimetype);
                //判断url为image的base64编码
                if (url != null) {
                    String data = null;
                    String ext = null;
                    // 22 and 23 are the lengths of the PNG and JPEG prefixes, so only the base64
                    // payload remains.
                    if (url.startsWith("data:image/png;base64,")) {
                        data = url.substring(22);
                        ext = ".png";
                    } else if (url.startsWith("data:image/jpeg;base64,")) {
                        data = url.substring(23);
                        ext = ".jpeg";
                    }
                    if (data != null) {
                        try {
                            byte[] imageBytes = Base64.decode(data, Base64.DEFAULT);
                            Bitmap bitmap = BitmapUtils.decodeBitmap(imageBytes);
                            // The file name is the hex MD5 of the base64 text, so saving the same
                            // image again writes to the same path.
                            String savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + DownloadUtils.toHex(DownloadUtils.md5(data.getBytes())) + ext;
                            File imageFile = new File(savePath);
                            // Creates the parent directories and the file when the file is
                            // missing.
                            if (!imageFile.exists()) {
                                imageFile.getParentFile().mkdirs();
                                imageFile.createNewFile();
                            }
                            if (BitmapUtils.saveBitmap(savePath, bitmap)) {
                                GameBoxApplication.showToast("保存成功");
                                //通知媒体库更新
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                Uri uri = Uri.fromFile(imageFile);
                                intent.setData(uri);
                                getContext().sendBroadcast(intent);
                            } else {

                                GameBoxApplication.showToast("保存失败");
                            }
                        } catch (Exception e) {
                            GameBoxApplication.showToast("保存失败");
                        }
                    }
                }
            }
        });
    }

    /**
     * 回收WebView，调用此方法后，WebView将不再可用
     */
    public void release() {
        // The view is taken out of its parent before it is cleared and destroyed.
        if (getParent() != null)
            ((ViewGroup) getParent()).removeView(this);

        setFocusable(true);
        removeAllViews();
        clearHistory();
        destroy();                              //必须在回收的地方调用，并且最后一个调用WebView的方法
    }
}
