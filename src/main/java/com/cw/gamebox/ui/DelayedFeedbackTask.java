/*
 * Delayed Runnable, posted by LaunchIntentHandler.onConfigured, that builds and shows the feedback
 * tips dialog on MainActivity and stores it in feedbackDialog.
 */
package com.cw.gamebox.ui;

import com.cw.gamebox.ui.dialog.FeedbackTipsDialog;

class DelayedFeedbackTask implements Runnable {

    final LaunchIntentHandler outer;

    DelayedFeedbackTask(LaunchIntentHandler handler) {
        outer = handler;
    }

    @Override
    public void run() {
        // The delay can outlast the activity, so a destroyed activity gets no dialog.
        if (!outer.activity.destroyed) {
            outer.activity.feedbackDialog = null;
            outer.activity.feedbackDialog = new FeedbackTipsDialog(outer.activity, outer.activity.dialogCallback);
            outer.activity.feedbackDialog.show();
        }
    }
}
