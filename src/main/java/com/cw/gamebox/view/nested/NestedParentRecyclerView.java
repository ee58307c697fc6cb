package com.cw.gamebox.view.nested;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.NestedScrollingParent2;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Page list made of a header row and, last, a row holding tabs of {@link NestedChildRecyclerView}s
 * as tall as this list. An upward drag on a child list first scrolls this list until the tab row
 * fills it, then the child; a downward drag scrolls the child back to its top, then this list.
 */
public class NestedParentRecyclerView extends RecyclerView implements NestedScrollingParent2 {

    private boolean touchOnChildRow;

    public NestedParentRecyclerView(Context context) {
        this(context, null);
    }

    public NestedParentRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets up the vertical layout; called once before setAdapter. */
    public void init() {
        setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /** How far the list has been scrolled from its top, in pixels. */
    public int getScollYDistance() {
        return computeVerticalScrollOffset();
    }

    private boolean isInChildRow(MotionEvent ev) {
        View last = getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
        return last != null && getAdapter() != null
                && getChildAdapterPosition(last) == getAdapter().getItemCount() - 1
                && getChildViewHolder(last) instanceof NestedBaseChildViewHolder
                && ev.getY() >= last.getTop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchOnChildRow = isInChildRow(e);
        }
        // Drags that start on the tab row belong to the child list; it hands scroll back here.
        // Their events stay out of this list's own drag tracking, which would not see their lift.
        return !touchOnChildRow && super.onInterceptTouchEvent(e);
    }

    private int scrollSelf(int dy) {
        int before = computeVerticalScrollOffset();
        scrollBy(0, dy);
        return computeVerticalScrollOffset() - before;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        return target != this && (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {
    }

    @Override
    public void onStopNestedScroll(@NonNull View target, int type) {
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        if (dy > 0 && canScrollVertically(1)) {
            consumed[1] = scrollSelf(dy);
        }
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        if (dyUnconsumed < 0) {
            scrollSelf(dyUnconsumed);
        }
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return onStartNestedScroll(child, target, nestedScrollAxes, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        onNestedPreScroll(target, dx, dy, consumed, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, ViewCompat.TYPE_TOUCH);
    }
}
