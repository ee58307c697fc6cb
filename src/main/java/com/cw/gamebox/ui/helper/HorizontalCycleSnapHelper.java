/*
 * A PagerSnapHelper variant that aligns the snapped item's leading edge with the start padding
 * edge instead of centering it. It also wraps a target position that runs past the adapter end
 * back to 0. Target positions still come from PagerSnapHelper; only the final offset and the wrap
 * differ.
 */
package com.cw.gamebox.ui.helper;

import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.mibetia.common.utility.LogUtil;

public class HorizontalCycleSnapHelper extends PagerSnapHelper {
    private OrientationHelper horizontalHelper;

    /**
     * Built on first use and then kept for every later layout manager.
     */
    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    /**
     * Returns {target start minus start padding, 0}, or {0, 0} when horizontal scrolling is off.
     */
    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceFromStart(layoutManager, targetView, getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }
        return out;
    }

    private int distanceFromStart(RecyclerView.LayoutManager layoutManager, View targetView, OrientationHelper helper) {
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }

    /**
     * A target at or beyond getItemCount becomes 0, so with 5 items a result of 5 wraps to the
     * first item. NO_POSITION (-1) passes through unchanged.
     */
    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        int position1 = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
        LogUtil.d("findTargetSnapPosition", "position1=" + position1);
        LogUtil.d("findTargetSnapPosition", "getItemCount=" + layoutManager.getItemCount());
        if (position1 >= layoutManager.getItemCount()) {
            position1 = 0;
        }
        LogUtil.d("findTargetSnapPosition", "position2=" + position1);
        LogUtil.d("findTargetSnapPosition", "==============");
        return position1;
    }
}
