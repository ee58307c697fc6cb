/*
 * Shows each page title the web view reports in WebActivity's title text; a null title is skipped,
 * so the previous title stays.
 */
package com.cw.gamebox.ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebChromeTitleClient extends WebChromeClient {

    final WebActivity activity;

    WebChromeTitleClient(WebActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onReceivedTitle(final WebView view, final String title) {
        super.onReceivedTitle(view, title);
        if (title != null) {
            activity.titleText.setText(title);
        }
    }
}
