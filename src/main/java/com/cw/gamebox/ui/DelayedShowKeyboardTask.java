/*
 * TimerTask that asks the input method manager to show the soft keyboard for SearchGameActivity's
 * search field when its timer fires. The zero flags argument passes neither SHOW_IMPLICIT nor
 * SHOW_FORCED.
 */
package com.cw.gamebox.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

class DelayedShowKeyboardTask extends TimerTask {

    final SearchGameActivity activity;

    DelayedShowKeyboardTask(SearchGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(activity.searchEdit, 0);
    }

}
