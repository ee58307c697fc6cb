/*
 * Handler for the Authorize screen's messages. Message code 100, which the retry listener sends
 * when no network is available, opens dialog 4 on that screen; all other codes are ignored.
 */
package com.example.ewansocialsdk.txweibo;

import android.os.Handler;
import android.os.Message;

class AuthorizeMessageHandler extends Handler {

    final Authorize authorize;

    AuthorizeMessageHandler(Authorize t) {
        authorize = t;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 100:
                authorize.showDialog(4);
                break;
            default:
                break;
        }

    }
}
