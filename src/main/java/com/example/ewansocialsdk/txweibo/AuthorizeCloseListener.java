/*
 * Close-button listener that notifies Authorize's static close callback through onDone, when one
 * is set, and then finishes the Authorize screen.
 */
package com.example.ewansocialsdk.txweibo;

import android.view.View;

class AuthorizeCloseListener implements View.OnClickListener {

    final Authorize authorize;

    AuthorizeCloseListener(Authorize t) {
        authorize = t;
    }

    @Override
    public void onClick(View arg0) {
        if (Authorize.closeCallback != null) {
            Authorize.closeCallback.onDone();
        }
        authorize.finish();
    }
}
