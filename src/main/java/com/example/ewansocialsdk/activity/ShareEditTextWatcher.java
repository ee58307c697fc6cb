/*
 * Text watcher that keeps ShareEditActivity's word counter in step with its text box.
 */
package com.example.ewansocialsdk.activity;

import android.text.Editable;
import android.text.TextWatcher;

class ShareEditTextWatcher implements TextWatcher {

    final ShareEditActivity activity;

    ShareEditTextWatcher(ShareEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        String editable = s.toString();

        // Counts the whole text, not only the changed range, so typing a 31st character shows
        // 31/120; the count is not capped, so longer text shows e.g. 130/120.
        int len = editable.length();
        activity.wordCountView.setText(len + "/" + activity.maxLength);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
