/*
 * ViewPager that leaves horizontal drags to nested horizontal scrollers.
 */
package com.cw.gamebox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerInsideHorizontal extends ViewPager {

    public ViewPagerInsideHorizontal(Context context) {
        super(context);
    }

    public ViewPagerInsideHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Answering true for any HorizontalScrollView or RecyclerViewHorInScore, whatever the
     * direction or position, keeps the pager from taking the drag; other views get the default
     * check.
     */
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        //判断横向滚动的子view
        if (v instanceof HorizontalScrollView
                || v instanceof RecyclerViewHorInScore) {
            return true;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

}
