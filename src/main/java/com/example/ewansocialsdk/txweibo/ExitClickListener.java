/*
 * Dialog button listener that closes the Authorize screen by finishing it, whichever button was
 * pressed.
 */
package com.example.ewansocialsdk.txweibo;

import android.content.DialogInterface;

class ExitClickListener implements android.content.DialogInterface.OnClickListener {

    final Authorize authorize;

    ExitClickListener(Authorize t) {
        authorize = t;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        authorize.finish();
    }

}
