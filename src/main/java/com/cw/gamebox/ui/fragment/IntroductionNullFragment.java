/*
 * Introduction page that only inflates a fixed layout; it extends Fragment directly, so it has no
 * image handling.
 */
package com.cw.gamebox.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cw.gamebox.R;

/**
 * 新手引导空白Fragment。
 */
public class IntroductionNullFragment extends Fragment {

    /*
     * (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_introduction_null, container, false);
    }
}
