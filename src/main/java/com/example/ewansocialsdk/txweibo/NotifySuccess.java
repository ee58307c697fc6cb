/*
 * Runnable that reports success to the caller by calling the listener's onResult when run.
 */
package com.example.ewansocialsdk.txweibo;

import com.example.ewansocialsdk.callback.ExtendedCallback;

class NotifySuccess implements Runnable {

    private final String message;
    private final ExtendedCallback listener;
    final TxWeiboPlatform platform;

    NotifySuccess(TxWeiboPlatform txWeiboPlatform, ExtendedCallback listener, String message) {
        this.platform = txWeiboPlatform;
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void run() {
        // The first argument is a fixed Chinese status label, and the stored message travels as
        // the result object.
        this.listener.onResult("成功", this.message);
    }
}
