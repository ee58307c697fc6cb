/*
 * Copies the watched field's text into the static FindPasswordActivity.prefilledPhone after every
 * edit, so the value is shared by all instances of that activity; the other two callbacks do
 * nothing.
 */
package com.cw.gamebox.ui;

import android.text.Editable;
import android.text.TextWatcher;

class PasswordInputWatcher implements TextWatcher {

	// 允许异步回调时访问Activity实例
	final FindPasswordActivity activity;

	PasswordInputWatcher(FindPasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		FindPasswordActivity.prefilledPhone = s.toString();
	}
}
