/*
 * Turns the download service's broadcasts into onDownloadStateChanged calls, with the state code
 * and the task they carry. register subscribes to the download action through the Context given at
 * construction, and unregister removes the subscription. Each unregister must follow a register on
 * the same instance.
 */
package com.cw.gamebox.download.manager.open;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.cw.download.manager.DownloadBean;

/**
 * Listens to the download service's broadcast and reports each event with its task.
 * States: 0 progress, 1 completed, 3 paused, 4 deleted, 5 started/resumed, 6 list changed (no
 * task), 7 already downloaded, 9 error.
 */
public abstract class DownloadListener2 extends BroadcastReceiver {

    private final Context context;

    public DownloadListener2(Context context) {
        this.context = context;
    }

    public void register() {
        IntentFilter filter = new IntentFilter("com.cw.gamobox.download.Boast.Action");
        // RECEIVER_NOT_EXPORTED exists from API 33; with it, broadcasts from other apps do not
        // reach this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
    }

    public void unregister() {
        // Android throws IllegalArgumentException for a receiver that is not registered, so call
        // this once per register.
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The state is -1 when the intent has no state extra.
        int state = intent.getIntExtra("Str_DownLoad_Types", -1);
        DownloadBean bean = (DownloadBean) intent.getSerializableExtra("Down_load_Bean");
        // A missing bean, as in the list-changed event, gives a null task. DownloadTask.of keeps a
        // bean that already is a DownloadTask, so silent and background survive the round trip.
        onDownloadStateChanged(bean == null ? null : DownloadTask.of(bean), state);
    }

    public abstract void onDownloadStateChanged(DownloadTask task, int state);
}
