/*
 * After every edit, shows the clear-username button while the username field holds text and hides
 * it when the field is empty.
 */
package com.cw.gamebox.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class LoginInputWatcher implements TextWatcher {
	final LoginActivity loginActivity;

	LoginInputWatcher(LoginActivity loginActivity) {
		this.loginActivity = loginActivity;
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count) {}

	@Override
	public void beforeTextChanged(CharSequence text, int start, int count, int after) {}

	@Override
	public void afterTextChanged(Editable editable) {
		// Reads usernameField directly rather than the edited text, so the button follows that
		// field whichever view this watcher is attached to.
		if (loginActivity.usernameField.getText().toString() != null && !loginActivity.usernameField.getText().toString().isEmpty()) {
			loginActivity.clearUsernameButton.setVisibility(View.VISIBLE);
		} else {
			loginActivity.clearUsernameButton.setVisibility(View.GONE);
		}

	}
}
