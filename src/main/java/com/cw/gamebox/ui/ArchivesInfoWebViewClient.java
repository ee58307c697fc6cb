/*
 * Ties the archive screen's refresh_progress view to page loading: the view becomes visible when a
 * page starts and invisible when it finishes.
 */
package com.cw.gamebox.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cw.gamebox.R;

class ArchivesInfoWebViewClient extends WebViewClient {

    final ArchivesInfoActivity activity;

    ArchivesInfoWebViewClient(ArchivesInfoActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // INVISIBLE rather than GONE keeps the view's space in the layout, so the page does not
        // shift when loading ends; the view is looked up again on each call.
        activity.findViewById(R.id.refresh_progress).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        activity.findViewById(R.id.refresh_progress).setVisibility(View.VISIBLE);
    }

}
