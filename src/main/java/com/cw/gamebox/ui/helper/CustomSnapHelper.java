/*
 * Snaps a horizontally scrolling RecyclerView so that an item's leading edge lines up with the
 * start padding edge. findSnapView picks the child whose decorated start is nearest that edge.
 * calculateDistanceToFinalSnap turns the chosen child into a horizontal scroll offset, and
 * findTargetSnapPosition picks the neighbouring item in the fling direction. All three share one
 * cached horizontal OrientationHelper, which is rebuilt whenever a different layout manager is
 * passed in. Vertical scrolling gets no snap offset.
 */
package com.cw.gamebox.ui.helper;

import android.graphics.PointF;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.mibetia.common.utility.LogUtil;

public class CustomSnapHelper extends PagerSnapHelper {

    /**
     * Cached helper for the current layout manager. It is read only through getHorizontalHelper,
     * which replaces it when the layout manager changes.
     */
    private OrientationHelper horizontalHelper;

    /**
     * Returns {dx, 0}, where dx is the target's start minus the start padding edge. A view
     * starting 40 px left of a zero-padding edge gives -40, so the list scrolls back by 40 px.
     * When the layout manager cannot scroll horizontally, both entries stay 0 and no snap scroll
     * happens.
     */
    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        LogUtil.d("findStartView", "calculateDistanceToFinalSnap");
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceFromStart(layoutManager, targetView, getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        LogUtil.d("findStartView", "findSnapView");
        OrientationHelper helper = getHorizontalHelper(layoutManager);
        return findCenterViewInLinear(layoutManager, helper);
    }


    /**
     * Chooses the adapter position to settle on after a fling, measuring each attached child from
     * the start padding edge. closestToStart is the nearest child at or before the edge, and
     * closestToEnd is the nearest child at or after it. A forward fling picks closestToEnd and a
     * backward one picks closestToStart. For example, with children at -120 and 200, forward goes
     * to the second child and backward to the first. An empty adapter gives NO_POSITION.
     */
    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY)

    {
        int itemCount = layoutManager.getItemCount();
        if (itemCount == 0) {
            return RecyclerView.NO_POSITION;
        } else {
            OrientationHelper helper = getHorizontalHelper(layoutManager);
            if (helper == null) {
                return -1;
            }
            int lastDistanceToStart = Integer.MIN_VALUE;
            int minDistanceToStart = Integer.MAX_VALUE;

            int selectedPosition;
            View closestToStart = null;
            View closestToEnd = null;
            //计算左右移动时的位置偏差
            int childCount = layoutManager.getChildCount();

            for (selectedPosition = 0; selectedPosition < childCount; ++selectedPosition) {
                View view = layoutManager.getChildAt(selectedPosition);
                if (view != null) {
                    int distanceToStart = this.distanceFromStart(layoutManager, view, helper);
                    // Keeps the largest non-positive distance: the child starting left of or on
                    // the edge and nearest to it. A child exactly on the edge (distance 0) passes
                    // this test and the next one.
                    if (distanceToStart <= 0 && distanceToStart > lastDistanceToStart) {
                        lastDistanceToStart = distanceToStart;
                        closestToStart = view;
                    }

                    // Keeps the smallest non-negative distance: the child starting at or right of
                    // the edge and nearest to it.
                    if (distanceToStart >= 0 && distanceToStart < minDistanceToStart) {
                        minDistanceToStart = distanceToStart;
                        closestToEnd = view;
                    }
                }
            }

            boolean forward = this.isScrollForward(layoutManager, velocityX, velocityY);
            if (forward && closestToEnd != null) {
                return layoutManager.getPosition(closestToEnd);
            } else if (!forward && closestToStart != null) {
                return layoutManager.getPosition(closestToStart);
            } else {
                // Fallback when the view wanted for the fling direction is absent: step one
                // position from the view on the other side. With a non-negative scroll vector, a
                // forward fling from closestToStart at position 4 gives 5, and a backward fling
                // from closestToEnd at 4 gives 3. A negative vector flips the step. A result
                // outside 0..itemCount-1 becomes NO_POSITION.
                View visibleView = forward ? closestToStart : closestToEnd;
                if (visibleView == null) {
                    return RecyclerView.NO_POSITION;
                } else {
                    int snapPosition;
                    snapPosition = layoutManager.getPosition(visibleView);
                    int deltaJump = this.isScrollVectorNegative(layoutManager) == forward ? -1 : 1;
                    snapPosition += deltaJump;
                    return snapPosition >= 0 && snapPosition < itemCount ? snapPosition : RecyclerView.NO_POSITION;
                }
            }
        }
    }

    /**
     * Positive velocity on the scrollable axis means forward; zero or negative counts as backward.
     */
    private boolean isScrollForward(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        boolean forward;
        if (layoutManager.canScrollHorizontally()) {
            forward = velocityX > 0;
        } else {
            forward = velocityY > 0;
        }
        return forward;
    }

    /**
     * Asks the layout manager which way to scroll to reach the last adapter position. A negative x
     * or y component means higher positions lie in the negative direction. Layout managers that
     * are not ScrollVectorProviders, or that return null, count as not negative.
     */
    private boolean isScrollVectorNegative(RecyclerView.LayoutManager layoutManager) {
        int itemCount = layoutManager.getItemCount();
        boolean isNegative = false;
        if (layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider) {
            RecyclerView.SmoothScroller.ScrollVectorProvider vectorProvider = (RecyclerView.SmoothScroller.ScrollVectorProvider) layoutManager;
            PointF vector = vectorProvider.computeScrollVectorForPosition(itemCount - 1);
            if (vector != null && (vector.x < 0.0F || vector.y < 0.0F)) {
                isNegative = true;
            }
        }
        return isNegative;
    }

    /**
     * Positive when the view starts after the start padding edge, negative when it starts before
     * it.
     */
    private int distanceFromStart(RecyclerView.LayoutManager layoutManager, View targetView, OrientationHelper helper) {
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }


    /**
     * Compares each child's decorated start with the start padding edge, not with the container's center.
     */
    private View findCenterViewInLinear(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            int childCount = layoutManager.getChildCount();
            if (childCount == 0) {
                return null;
            } else {
                LinearLayoutManager customLayoutManager = (LinearLayoutManager) layoutManager;
                // When the last adapter item is already completely visible there is no snap view.
                // A list scrolled to its end is then left in place instead of being pulled back to
                // align an item start.
                boolean isLast = customLayoutManager.findLastCompletelyVisibleItemPosition() == (layoutManager.getItemCount() - 1);
                if (isLast) {
                    return null;
                } else {
                    View closestView = null;
                    int center = helper.getStartAfterPadding();
                    int minDistance = Integer.MAX_VALUE;

                    for (int i = 0; i < childCount; ++i) {
                        View child = layoutManager.getChildAt(i);
                        // Example: a decorated start of 100 with padding 16 gives a distance of 84.
                        int childStart = helper.getDecoratedStart(child);
                        int distance = Math.abs(childStart - center);
                        // Using <= lets a later child win a tie: two children both 30 px from the
                        // edge resolve to the second one.
                        if (distance <= minDistance) {
                            minDistance = distance;
                            closestView = child;
                        }
                    }

                    return closestView;
                }
            }
        } else {
            // Layout managers other than LinearLayoutManager fall back to PagerSnapHelper's own
            // choice.
            return super.findSnapView(layoutManager);
        }
    }

    /**
     * Builds a new helper when none exists or when the cached one belongs to another layout
     * manager. Without this, attaching to a different RecyclerView would measure with the old
     * manager's geometry.
     */
    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (this.horizontalHelper == null || this.horizontalHelper.getLayoutManager() != layoutManager) {
            this.horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return this.horizontalHelper;
    }
}
