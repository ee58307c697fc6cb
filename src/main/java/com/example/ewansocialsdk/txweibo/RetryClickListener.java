/*
 * Retry button listener for the Authorize screen. It reloads the authorization URL when the
 * network is available; otherwise it sends message 100 so the screen's handler shows dialog 4.
 */
package com.example.ewansocialsdk.txweibo;

import android.content.DialogInterface;
import android.os.Message;

import com.tencent.weibo.sdk.android.api.util.Util;

class RetryClickListener implements android.content.DialogInterface.OnClickListener {

    final Authorize authorize;

    RetryClickListener(Authorize t) {
        authorize = t;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (Util.isNetworkAvailable(authorize)) {
            authorize.webView.loadUrl(authorize.authUrl);
        } else {
            // Message.obtain takes a message from the shared pool instead of allocating a new one.
            Message msg = Message.obtain();
            msg.what = 100;
            authorize.handler.sendMessage(msg);
        }
    }
}
