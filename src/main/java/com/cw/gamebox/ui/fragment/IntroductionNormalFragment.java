/*
 * Plain introduction page that only supplies its layout; image loading, display and recycling come
 * from IntroductionBaseFragment.
 */
package com.cw.gamebox.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cw.gamebox.R;

/**
 * 新手引导前几屏Fragment。
 */
public class IntroductionNormalFragment extends IntroductionBaseFragment {

    /*
     * (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inherited bindImageView looks for ic_introduction_pager in this layout; if it is
        // absent, imageView stays null and no image is shown.
        return inflater.inflate(R.layout.fragment_introduction_normal, container,
                false);
    }

}
