/*
 * Copies each page title the WebView reports into the archive screen's top bar; a null title is
 * skipped, so the bar keeps its previous text.
 */
package com.cw.gamebox.ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ArchivesInfoChromeClient extends WebChromeClient {

    final ArchivesInfoActivity activity;

    ArchivesInfoChromeClient(ArchivesInfoActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (title != null) {
            activity.topbarTitle.setText(title);
        }
    }

}
