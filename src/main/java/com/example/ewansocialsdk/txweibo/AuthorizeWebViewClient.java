/*
 * Watches the authorization web view for a URL containing access_token and hands that URL to
 * Authorize.handleAccessToken. The check runs at page start, on each navigation and at page
 * finish. The tokenReceived flag on Authorize stops the token from being handled again once it is
 * set, so whichever of the three checks sees the token first wins.
 */
package com.example.ewansocialsdk.txweibo;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.mibetia.common.utility.LogUtil;

class AuthorizeWebViewClient extends WebViewClient {

    final Authorize authorize;

    AuthorizeWebViewClient(Authorize t) {
        authorize = t;
    }

    /*
     * 用于解析返回的access token
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        // the url may carry the access token, which must not be logged
        LogUtil.d("backurl", "page finished:"
                + (url.indexOf("access_token") != -1 ? "<access_token hidden>" : url));
        if (url.indexOf("access_token") != -1 && !authorize.tokenReceived) {
            authorize.handleAccessToken(url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.indexOf("access_token") != -1&& !authorize.tokenReceived) {
            authorize.handleAccessToken(url);
        }
        // Returning false lets the web view load every URL itself, including the redirect that
        // carries the token.
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        LogUtil.d("backurl", "page start:"
                + (url.indexOf("access_token") != -1 ? "<access_token hidden>" : url));
        if (url.indexOf("access_token") != -1&& !authorize.tokenReceived) {
            authorize.handleAccessToken(url);
        }
    }
}
