package com.cw.gamebox.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the links of the feedback page inside the feedback WebView.
 */
class FeedbackWebViewClient extends WebViewClient {

    final FeedbackActivity activity;

    FeedbackWebViewClient(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
