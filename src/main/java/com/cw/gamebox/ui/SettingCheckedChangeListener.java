/*
 * Applies each settings switch as soon as it changes. It updates the matching GameBoxApplication
 * setting and saves the switch through saveSwitch, using index 1, 2 or 3 and value 1 for on or -1
 * for off. Turning the push switch off also cancels the PushService alarm and clears
 * PushService.running.
 */
package com.cw.gamebox.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.push.PushService;

class SettingCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    final SettingActivity activity;

    SettingCheckedChangeListener(final SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        if (buttonView.getId() == R.id.checkbox_download_net) {
            GameBoxApplication.setWifiOnly(isChecked);
            activity.saveSwitch(1, isChecked ? 1 : -1);
            if (!isChecked) {
                // Only switching wifi-only off shows this tip.
                GameBoxApplication.showToast(R.string.tips_set_no_wifi_can_download);
            }
        } else if (buttonView.getId() == R.id.checkbox_delete_apk) {
            GameBoxApplication.setAutoInstall(isChecked);
            activity.saveSwitch(2, !isChecked ? -1 : 1);
        } else if (buttonView.getId() == R.id.checkbox_update_tips) {
            GameBoxApplication.setPushEnabled(isChecked);
            activity.saveSwitch(3, !isChecked ? -1 : 1);
            /**
             * Cancel the poll timer
             */
            if (!isChecked) {
                // AlarmManager.cancel removes only alarms whose PendingIntent matches this
                // PushService intent and request code 0, so these must stay identical to the ones
                // used when the alarm was scheduled; turning the switch on does not reschedule
                // anything here.
                AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context
                        .ALARM_SERVICE);
                Intent service = new Intent(activity, PushService.class);
                PendingIntent pendingIntent = PendingIntent.getService(activity, 0, service,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                alarmManager.cancel(pendingIntent);
                PushService.running = false;
            }
        }
    }
}
