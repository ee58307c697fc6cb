/*
 * Adds page tracking to the carousel's snap helper. A scroll listener, registered when the helper
 * is attached, waits for the list to go idle. It then asks the parent helper for the snapped view,
 * maps that view to an adapter position and, if the position differs from the stored one, stores
 * it and tells the listener. Nothing is reported unless attachToRecyclerView has run with a list.
 */
package com.cw.gamebox.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cw.gamebox.ui.helper.HorizontalCycleSnapHelper;

/**
 * Page snapping for the endless carousel that also reports which page is showing: after each
 * settle, a changed page is passed to the {@link OnPageListener}.
 */
public class RPagerSnapHelper extends HorizontalCycleSnapHelper {

    public interface OnPageListener {
        void onPageSelected(int prevPage, int curPage);
    }

    private OnPageListener onPageListener;
    /**
     * Starts at 0, so settling on page 0 after attaching reports nothing, while a first settle on
     * page 3 reports (0, 3).
     */
    private int currentPosition = 0;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Only the idle state is checked, so one drag and its fling give at most one report,
            // taken where the list came to rest.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getLayoutManager() != null) {
                View snapView = findSnapView(recyclerView.getLayoutManager());
                if (snapView != null) {
                    int position = recyclerView.getLayoutManager().getPosition(snapView);
                    // Settling back on the same page is not reported.
                    if (position != currentPosition) {
                        int prev = currentPosition;
                        // Stored before the callback so a listener calling getCurrentPosition
                        // already sees the new page.
                        currentPosition = position;
                        if (onPageListener != null) {
                            onPageListener.onPageSelected(prev, position);
                        }
                    }
                }
            }
        }
    };

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) {
        super.attachToRecyclerView(recyclerView);
        if (recyclerView != null) {
            // Removing first keeps the listener registered only once if attach is called again
            // with the same list.
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    public void setOnPageListener(OnPageListener listener) {
        this.onPageListener = listener;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }
}
