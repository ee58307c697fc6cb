/*
 * Keeps a ViewPager and a RadioGroup of tabs in step and supplies pages from a fragment list whose
 * index i matches the group's child i. A checked tab moves the pager and notifies an optional tab
 * listener. A selected page checks its tab and notifies an optional page listener. The constructor
 * wires both listeners, sets itself as the pager's adapter and syncs the pager to whichever tab is
 * already checked.
 */
package com.cw.gamebox.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {
    
    private List fragments; // 所有的Fragment集合
    private RadioGroup radioGroup; // 用于切换标签的RadioGroup
    private ViewPager viewPager; // PagerAdapter维护的ViewPager
    @SuppressWarnings("unused")
    private int currentPosition; // 当前处于显示状态Fragment的索引
    private OnTabSelectedListener checkListener; // 点击选项卡的回调
    private PageChangeCallback pageListener;
    
    /*****************************************
     * 构造器<br>
     * @param manger
     * @param fragments Fragment列表
     * @param viewpager ViewPager容器
     * @param radiogroup 选项卡
     */
    public TabPagerAdapter(FragmentManager manger, List fragments, ViewPager viewpager, RadioGroup radiogroup) {
        
        super(manger);
        this.fragments = fragments;
        this.radioGroup = radiogroup;
        this.viewPager = viewpager;
        // Both listeners are wired before the adapter is set, so the initial sync below goes
        // through the normal paths.
        radiogroup.setOnCheckedChangeListener(this);
        viewpager.setOnPageChangeListener(this);
        
        // ViewPager适配器关联
        viewpager.setAdapter(this);
        
        // With no tab checked the id is -1, no child matches and nothing moves. checkListener is
        // always null here, since setters can only run after construction.
        onCheckedChanged(radiogroup, radiogroup.getCheckedRadioButtonId()); // 同步当前选中的选项卡
        
    }
    
    /*************************************************
     * 切换选择项时回调
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            // 得到当前选择项的Id
            if (radioGroup.getChildAt(i).getId() == checkedId) {
                // When onPageSelected checks a newly selected tab, this runs again and sets the
                // page that is already current.
                viewPager.setCurrentItem(i);
                if (checkListener != null) {
                    checkListener.onTabSelected(group, checkedId, i);
                }
            }
        }
    }
    
    public void setCheckListener(OnTabSelectedListener checkListener) {
        this.checkListener = checkListener;
    }
    
    public void setPageListener(PageChangeCallback pageListener) {
        this.pageListener = pageListener;
    }
    
    @Override
    public Fragment getItem(int position) {
        return (Fragment) fragments.get(position);
    }
    
    @Override
    public int getCount() {
        return fragments.size();
    }
    
    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageListener != null) {
            pageListener.onScrollStateChanged(state);
        }
    }
    
    @Override
    public void onPageScrolled(int positon, float positionOffset, int positionOffsetPixels) {
        if (pageListener != null) {
            pageListener.onPageScrolled(positon, positionOffset, positionOffsetPixels);
        }
    }
    
    @Override
    public void onPageSelected(int position) {
        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }
        currentPosition = position;
        // Assumes the group has a RadioButton at every page index, so the tab count must cover the
        // page count.
        RadioButton radiobutton = ((RadioButton) radioGroup.getChildAt(position));
        radiobutton.setChecked(true);
    }
}
