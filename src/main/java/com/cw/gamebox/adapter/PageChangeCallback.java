/*
 * Receives the ViewPager page events that TabPagerAdapter forwards, one method per
 * OnPageChangeListener event.
 */
package com.cw.gamebox.adapter;

/**
 * 
 * @标题: GameBox
 * @类描述: OnPageChangeListener对象
 *
 */
public interface PageChangeCallback {
    void onScrollStateChanged(int state);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);
}
