/*
 * A GridView that measures itself tall enough to show every row. It exposes inMeasure, which is
 * true from onMeasure until the next onLayout.
 */
package com.cw.gamebox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ExpandGridView extends GridView {
    public ExpandGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandGridView(Context context) {
        super(context);
    }

    public ExpandGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Public flag for telling a measure pass apart from layout.
     */
    public boolean inMeasure;

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 让 GridView 按全部条目的高度展开
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        inMeasure = true;
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        inMeasure = false;
        super.onLayout(changed, l, t, r, b);
    }
}
