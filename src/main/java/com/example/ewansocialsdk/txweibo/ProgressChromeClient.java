/*
 * Mirrors the web view's loading progress onto the Authorize screen's progress dialog: the dialog
 * is shown while progress is strictly between 0 and 100, and cancelled at 0 or 100.
 */
package com.example.ewansocialsdk.txweibo;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.mibetia.common.utility.LogUtil;

class ProgressChromeClient extends WebChromeClient {

    final Authorize authorize;

    ProgressChromeClient(Authorize t) {
        authorize = t;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        LogUtil.d("newProgress", newProgress + "..");
        if (newProgress > 0 && newProgress < 100) {
            if (authorize.progressDialog != null
                    && !authorize.progressDialog.isShowing() && !authorize.progressCancelled) {
                authorize.progressDialog.show();
            }
        } else {
            if (authorize.progressDialog != null && authorize.progressDialog.isShowing()) {
                // The flag is set before cancelling so later progress events do not show the
                // dialog again. For example, progress 30 shows the dialog, 100 cancels it, and a
                // later 50 leaves it hidden.
                authorize.progressCancelled = true;
                authorize.progressDialog.cancel();
            }
        }
    }
}
