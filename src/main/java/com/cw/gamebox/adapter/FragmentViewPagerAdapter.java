/*
 * Keeps a ViewPager of fragments and a RadioGroup of tabs in step: checking a radio button moves
 * the pager to that child's index, and selecting a page checks the radio button at the same index,
 * so radio children and fragments must line up by index. The adapter registers itself on both
 * widgets in its constructor and forwards each event to the optional extra listeners. On each page
 * selection it calls onPause on the fragment that was current and onResume on the new one,
 * tracking the index in mCurrentTab.
 */
package com.cw.gamebox.adapter;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class FragmentViewPagerAdapter<T extends Fragment> extends FragmentPagerAdapter
        implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
    private CheckedChangeListener mOnCheckedExtraChangeListener;
    private PageChangeListener mOnPageExtraChangeListener;
    private List<T> mFragments;
    private RadioGroup mRadioGroup;
    private ViewPager mFragmentPager;
    /**
     * Index of the current page, updated only in onPageSelected; starts at 0.
     */
    private int mCurrentTab;

    public FragmentViewPagerAdapter(FragmentManager fm, List<T> fragments,
                                    ViewPager fragmentPager, RadioGroup radioGroup) {
        super(fm);
        mFragments = fragments;
        mRadioGroup = radioGroup;
        mFragmentPager = fragmentPager;
        //为RadioGroup设置守听事件
        mRadioGroup.setOnCheckedChangeListener(this);
        mFragmentPager.addOnPageChangeListener(this);
        mFragmentPager.setAdapter(this);
        // Syncs the pager to the tab already checked at construction; with nothing checked the id
        // is -1, no child matches, and the pager stays put.
        onCheckedChanged(mRadioGroup, radioGroup.getCheckedRadioButtonId());
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
            if (mRadioGroup.getChildAt(i).getId() == checkedId) {
                // When this changes the page, the pager calls onPageSelected, which checks this
                // same button again.
                mFragmentPager.setCurrentItem(i);
                if (null != mOnCheckedExtraChangeListener) {
                    mOnCheckedExtraChangeListener
                            .onCheckedChanged2(group, checkedId, i);
                }
            }
        }
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    public T getCurrentFragment() {
        return mFragments.get(mCurrentTab);
    }

    public FragmentViewPagerAdapter.CheckedChangeListener getOnCheckedExtraChangeListener() {
        return mOnCheckedExtraChangeListener;
    }

    public void setOnCheckedExtraChangeListener(
            FragmentViewPagerAdapter.CheckedChangeListener onCheckedExtraChangeListener) {
        this.mOnCheckedExtraChangeListener = onCheckedExtraChangeListener;
    }

    public FragmentViewPagerAdapter.PageChangeListener getOnPageExtraChangeListener() {
        return mOnPageExtraChangeListener;
    }

    public void setOnPageExtraChangeListener(
            FragmentViewPagerAdapter.PageChangeListener onPageExtraChangeListener) {
        this.mOnPageExtraChangeListener = onPageExtraChangeListener;
    }

    @Override
    public T getItem(int i) {
        return mFragments.get(i);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (null != mOnPageExtraChangeListener) {
            mOnPageExtraChangeListener.onPageScrollStateChanged2(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        if (null != mOnPageExtraChangeListener) {
            mOnPageExtraChangeListener
                    .onPageScrolled2(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (null != mOnPageExtraChangeListener){
            mOnPageExtraChangeListener.onPageSelected2(position);
        }
        // Order matters: getCurrentFragment still returns the old page here and the new one after
        // mCurrentTab changes; the cast below requires the child at this position to be a
        // RadioButton.
        getCurrentFragment().onPause();
        mCurrentTab = position;
        ((RadioButton) mRadioGroup.getChildAt(position)).setChecked(true);
        getCurrentFragment().onResume();
    }

    public interface CheckedChangeListener {
        public void onCheckedChanged2(RadioGroup group, int checkedId, int currentIndex);
    }

    public interface PageChangeListener {
        public void onPageScrollStateChanged2(int state);

        public void onPageScrolled2(int position, float positionOffset,
                                   int positionOffsetPixels);

        public void onPageSelected2(int position);
    }
}
