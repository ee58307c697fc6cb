/*
 * Abstract base for a ConstraintLayout tab strip. Subclasses supply the tab views, count, padding
 * and colours, and may override the empty onTabClicked and selectTab hooks. The shared
 * clickListener forwards a clicked view's id to onTabClicked. setCheckedTab goes through
 * selectTab, while setTabCheckedIndex only stores the index. measured turns true on the first
 * measure pass, and lastClickTime is static, so every instance shares it alongside the double-tap
 * timeout.
 */
package com.cw.gamebox.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class TabView extends ConstraintLayout {
    public static interface OnTabClickListener {
        void onTabSelected(int subIndex);

        /**
         * Same selection as onTabSelected, with an extra pixel value supplied by the caller.
         */
        void onTabSelectedAt(int subIndex, int pixels);
    }

    /**
     * Read once when the class loads, in milliseconds.
     */
    protected static final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
    protected static long lastClickTime = 0;

    protected int checkedIndex = 0;
    protected OnTabClickListener onTabClickListener;
    /**
     * Set on every measure pass and never reset here, so it stays true after the first layout.
     */
    protected boolean measured = false;
    protected int pendingIndex = 0;


    protected OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Passes the view id, not a tab position; subclasses map ids to tabs.
            onTabClicked(v.getId());
        }
    };

    protected boolean clickable = false;

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measured = true;
    }

    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
    }

    public void setTabCheckedIndex(int index) {
        checkedIndex = index;
    }

    public void setCheckedTab(int position) {
        selectTab(position);
    }

    public abstract void initViews(Context context);

    /**
     * 设置标签页数量
     *
     * @param count 标签页数量
     */
    public abstract void setTabCount(int count);

    /**
     * Empty by default, so clicks do nothing unless a subclass overrides this.
     */
    protected void onTabClicked(int id) {

    }

    /**
     * 设置标签页的Padding
     *
     * @param index 标签页序号
     */
    public abstract void setTabPadding(int index, int padding);

    /**
     * Empty by default, so setCheckedTab has no effect unless a subclass overrides this.
     */
    protected void selectTab(int position) {

    }


    /**
     * 设置标签页文字颜色
     */
    public abstract void setTabTextColor(int textColor);

    /**
     * 设置滑块颜色
     */
    public abstract void setTabIndicatorColor(int indicatorColor);
}
