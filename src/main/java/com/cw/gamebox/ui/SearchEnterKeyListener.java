/*
 * Key listener for SearchGameActivity that starts a search when Enter is released.
 */
package com.cw.gamebox.ui;

import android.view.KeyEvent;
import android.view.View;

class SearchEnterKeyListener implements View.OnKeyListener {

    final SearchGameActivity activity;

    SearchEnterKeyListener(SearchGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Matching only ACTION_UP runs the search once per press, not on both key down and key up.
        // Returning false leaves the key to the view's normal handling.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            activity.doSearch();
        }
        return false;
    }
}
