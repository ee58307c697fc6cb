/*
 * Handles the feedback dialog buttons. Confirm opens FeedbackActivity and then closes the dialog;
 * cancel only closes it.
 */
package com.cw.gamebox.ui;

import android.content.Intent;

import com.cw.gamebox.ui.dialog.DialogActionListener;

class MainFeedbackDialogListener implements DialogActionListener {
	final MainActivity mainActivity;

	MainFeedbackDialogListener(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void onConfirm() {
		mainActivity.startActivity(new Intent(mainActivity.getApplicationContext(), FeedbackActivity.class));
		// The guard leaves a null or already hidden dialog alone.
		if (mainActivity.feedbackDialog != null && mainActivity.feedbackDialog.isShowing()) {
			mainActivity.feedbackDialog.dismiss();
		}
	}

	@Override
	public void onCancel() {
		if (mainActivity.feedbackDialog != null && mainActivity.feedbackDialog.isShowing()) {
			mainActivity.feedbackDialog.dismiss();
		}
	}
}
