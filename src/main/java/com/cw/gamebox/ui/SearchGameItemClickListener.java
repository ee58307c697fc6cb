/*
 * Runs a new search with the text of a tapped row, taken from the row's first child; rows that are
 * not a LinearLayout are ignored.
 */
package com.cw.gamebox.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

class SearchGameItemClickListener implements AdapterView.OnItemClickListener {

    final SearchGameActivity activity;

    SearchGameItemClickListener(SearchGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        if (view instanceof LinearLayout) {
            // The first child must be a TextView, or the cast throws ClassCastException.
            TextView mEditText = (TextView) ((LinearLayout) view).getChildAt(0);
            activity.search(mEditText.getText().toString());
        }

    }
}
