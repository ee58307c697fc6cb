/*
 * When the registered action fires, the introduction screen handles it exactly as a back press.
 */
package com.cw.gamebox.ui;

import android.content.Context;

import com.cw.gamebox.receiver.ActionReceiverRegistrar;

class IntroductionBackTask extends ActionReceiverRegistrar {
	final IntroductionActivity introductionActivity;

	IntroductionBackTask(IntroductionActivity introductionActivity, Context context) {
		super(context);
		this.introductionActivity = introductionActivity;
	}

	@Override
	public void onAction() {
		introductionActivity.onBackPressed();
	}
}
