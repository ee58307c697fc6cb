/*
 * Drives WebActivity's web view. The pull-to-refresh spinner follows page start and finish, and a
 * load error toasts only when there is no network. Every link is handled in code: links containing
 * .apk go to an external browser depending on network type, with a charge-warning dialog off WiFi,
 * and all other links load in the same view.
 */
package com.cw.gamebox.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cw.gamebox.GameBoxApplication;
import cn.mibetia.common.utility.LogUtil;
import app.net.http.ErrorCodes;
import com.cw.gamebox.http.HttpHelper;
import com.cw.gamebox.ui.dialog.TipsDialog;

class WebUrlLoadClient extends WebViewClient {

    final WebActivity activity;

    WebUrlLoadClient(WebActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.refreshLayout.setRefreshing(false);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        activity.refreshLayout.setRefreshing(true);
    }

    @Override
    public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // HttpHelper type 0 is handled as no connection; on any other type the error gets no toast
        // here.
        int networkType = HttpHelper.getNetworkType(activity);
        if (networkType == 0) {
            GameBoxApplication.showToast(ErrorCodes.getErrorMessage(ErrorCodes.NETWORK_UNAVAILABLE));
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        LogUtil.d("WebActivity", "shouldOverrideUrlLoading=" + url);
        // A URL with .apk anywhere in it, including its query string, is treated as a download.
        if (url.indexOf(".apk") != -1) {
            int networkType = HttpHelper.getNetworkType(activity);
            if (networkType == 0) {
                GameBoxApplication.showToast(ErrorCodes.getErrorMessage(ErrorCodes.NETWORK_UNAVAILABLE));
            } else if (networkType == 1) {
                ActivityInfo browserActivity = WebActivity.findBrowserActivity(activity);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (browserActivity != null) {
                    intent.setClassName(browserActivity.packageName, browserActivity.name);
                } else {
                    intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                }
                activity.startActivity(intent);
            } else {
                // Any other type shows a yes/no dialog warning that the network is not WiFi and
                // that the download will use paid mobile data; the new dialog replaces any earlier
                // one in tipsDialog.
                activity.tipsDialog = null;
                activity.tipsDialog = new TipsDialog(activity, "提示", "当前不是WIFI网络，下载游戏将会产生流量费用（具体资费情况请咨询当地运营商），确认继续下载吗？",
                        "是", "否", new WebDownloadConfirmListener(this, url));
                activity.tipsDialog.show();
            }
        } else {
            view.loadUrl(url);
        }
        // Returning true stops the WebView from loading the URL itself, so an .apk link is never
        // loaded in the view, even when offline.
        return true;
    }
}
