package com.cw.gamebox.view.nested;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list shown in a page of the bottom tab pager of a {@link NestedParentRecyclerView}. It
 * scrolls itself; what it cannot use of a drag (pulling down at its top) goes to the parent
 * through nested scrolling.
 */
public class NestedChildRecyclerView extends RecyclerView {

    public NestedChildRecyclerView(Context context) {
        this(context, null);
    }

    public NestedChildRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(true);
    }

    /** Redraws all rows after the list data changed. */
    public void notifyDataChanged() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    /** Back to the first row, e.g. after a refresh replaced the list. */
    public void resetScrollState() {
        stopScroll();
        scrollToPosition(0);
    }
}
