/*
 * Lays out adapter items in a single left-to-right row that wraps endlessly: position 0 follows
 * the last position, and the last position comes before 0. onLayoutChildren fills the width
 * starting from position 0 at x = 0. Each scrollHorizontallyBy call first recycles children the
 * move will push off screen, then adds wrapped children at the incoming edge, and only then shifts
 * every child by -dx. Because the whole dx is always reported as consumed, the row never reaches
 * an end. computeScrollVectorForPosition tells smooth scrollers and snap helpers which way a
 * position lies.
 */
package com.cw.gamebox.ui.helper;

import android.graphics.PointF;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class HorizontalCycleLayoutManager extends RecyclerView.LayoutManager implements RecyclerView.SmoothScroller.ScrollVectorProvider {

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Direction is judged only against the first attached child's position. With that child at
     * position 3, target 1 gives (-1, 0) and target 7 gives (1, 0). Returns null when nothing is
     * attached.
     */
    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        if (getChildCount() == 0) {
            return null;
        } else {
            final int firstChildPos = getPosition(getChildAt(0));
            final int direction = targetPosition < firstChildPos ? -1 : 1;
            return new PointF(direction, 0);
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        //detach all attached views into the scrap
        detachAndScrapAttachedViews(recycler);

        if (getItemCount() == 0) {
            return;
        }
        // Each layout starts again from position 0 at x = 0, so any scrolled offset is dropped.
        // Items sit at top 0, and the loop stops after the first item whose right edge passes the
        // width. With a 1080 px width and 400 px items, positions 0, 1 and 2 are placed and the
        // loop ends at xOffset 1200.
        for (int i = 0 , xOffset = 0; i < getItemCount(); ++i) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int width = getDecoratedMeasuredWidth(child);
            int height = getDecoratedMeasuredHeight(child);

            final int right = xOffset + width;
            layoutDecorated(child, xOffset, 0, right, height);

            xOffset = right;
            if (xOffset > getWidth()) {
                break;
            }
        }
    }

    /**
     * Offscreen tests and new placements both use pre-shift edges adjusted by dx, so the shift
     * must come last. Returning dx unchanged tells RecyclerView the full distance was consumed.
     */
    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {

        removeOffscreenViews(dx, recycler);
        fillChildrenOnScroll(dx, recycler);

        offsetChildrenHorizontal(dx * -1);
        return dx;
    }

    /**
     * Adds children at the edge the content is moving toward until that edge will be covered after
     * the shift. For dx > 0 it appends after the last child, wrapping from the last position to 0.
     * Otherwise it prepends before the first child, wrapping from 0 to the last position. Each new
     * child sits flush against the child it extends.
     */
    private void fillChildrenOnScroll(int dx, RecyclerView.Recycler recycler) {
        if (dx > 0) {
            while (true) {
                final View lastView = getChildAt(getChildCount() - 1);
                // Example: 5 items, last child at position 4 with right 1000, width 1080, dx 50.
                // The shifted edge 950 is inside, so position 0 is appended at 1000..1400, and its
                // shifted right of 1350 ends the loop.
                if (lastView == null || lastView.getRight() - dx > getWidth()) {
                    break;
                }
                final int lastPos = getPosition(lastView);
                final boolean isLastPos = lastPos == getItemCount() - 1;
                final View newFirstView = isLastPos ? recycler.getViewForPosition(0) : recycler.getViewForPosition(lastPos + 1);

                addView(newFirstView);
                measureChildWithMargins(newFirstView, 0, 0);

                final int width = getDecoratedMeasuredWidth(newFirstView);
                final int height = getDecoratedMeasuredHeight(newFirstView);
                final int decoratedRight = lastView.getRight();
                layoutDecorated(newFirstView, decoratedRight, 0, width + decoratedRight, height);
            }
        } else {
            while (true) {
                final View firstView = getChildAt(0);
                // Stops once the first child's shifted left edge is below 0. Here dx is zero or
                // negative, so the shift moves edges rightward.
                if (firstView == null || firstView.getLeft() - dx < 0) {
                    break;
                }
                final int firstPos = getPosition(firstView);
                final boolean isFirstPos = firstPos == 0;
                final View newLastView = isFirstPos ? recycler.getViewForPosition(getItemCount() - 1) : recycler.getViewForPosition(firstPos - 1);
                // Inserting at index 0 keeps child order equal to screen order, so getChildAt(0)
                // stays the leftmost child.
                addView(newLastView, 0);
                measureChildWithMargins(newLastView, 0, 0);

                final int width = getDecoratedMeasuredWidth(newLastView);
                final int height = getDecoratedMeasuredHeight(newLastView);
                final int decoratedLeft = firstView.getLeft();
                layoutDecorated(newLastView, decoratedLeft - width, 0, decoratedLeft, height);


            }
        }


    }

    /**
     * Recycles children that will lie wholly outside 0..width after the shift. The index is
     * decremented after each removal so the child moving into that slot is tested too. Example: dx
     * 50 and a child with right 30 gives -20, so it is removed.
     */
    private void removeOffscreenViews(int dx, RecyclerView.Recycler recycler) {
        for (int i = 0; i < getItemCount(); ++i) {
            final View child = getChildAt(i);
            if (child == null) {
                break;
            }
            if (dx > 0) {
                //scrolling to right
                if (child.getRight() - dx < 0) {
                    //view is not visible - remove and recycle
                    removeAndRecycleViewAt(i--, recycler);
                }
            } else {
                //scrolling to left
                if (child.getLeft() - dx > getWidth()) {
                    //view is not visible - remove and recycle
                    removeAndRecycleViewAt(i--, recycler);
                }
            }
        }
    }
}
