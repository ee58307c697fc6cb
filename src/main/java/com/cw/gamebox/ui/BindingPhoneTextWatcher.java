/*
 * Copies the phone field's text into the static BindingPhoneActivity.presetPhone after every edit,
 * so this field, which all instances share, holds the latest input; the before and during hooks do
 * nothing.
 */
package com.cw.gamebox.ui;

import android.text.Editable;
import android.text.TextWatcher;

class BindingPhoneTextWatcher implements TextWatcher {

    final BindingPhoneActivity activity;

    BindingPhoneTextWatcher(BindingPhoneActivity activity) {

        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        BindingPhoneActivity.presetPhone = s.toString();
    }
}
