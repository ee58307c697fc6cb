/*
 * Config-broadcast listener owned by PushService: only a successful initialization does anything,
 * calling requestPushInfo on that service, while the failure and configuration callbacks are
 * empty.
 */
package com.cw.gamebox.push;

import android.content.Context;

import com.cw.gamebox.receiver.ConfigBroadcastRegistrar;

class PushPollTask extends ConfigBroadcastRegistrar {
    final PushService service;

    PushPollTask(PushService service, Context context) {
        super(context);
        this.service = service;
    }

    @Override
    public void onInitialized() {
        service.requestPushInfo();
    }

    @Override
    public void onInitFailed() {
    }

    @Override
    public void onConfigured() {
    }

    @Override
    public void onConfigFailed() {
    }
}
