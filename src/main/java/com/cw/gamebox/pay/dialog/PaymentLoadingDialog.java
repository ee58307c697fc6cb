/*
 * Full-screen loading dialog with its own style and layout, which PayDialogUtil shows while an
 * order request is pending; setCancelable lets the back key close it.
 */
package com.cw.gamebox.pay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.cw.gamebox.R;

public class PaymentLoadingDialog extends Dialog {

	public PaymentLoadingDialog(Context context) {
		super(context, R.style.PaymentLoadingDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_payment_loading);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		setCancelable(true);
	}

}
