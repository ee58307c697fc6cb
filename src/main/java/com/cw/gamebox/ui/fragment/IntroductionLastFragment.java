/*
 * Last introduction page. It inflates its own layout, binds the image view through the base class
 * and adds a start button that asks the hosting IntroductionActivity to finish the introduction.
 */
package com.cw.gamebox.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cw.gamebox.R;
import com.cw.gamebox.ui.IntroductionActivity;

/**
 * 新手引导最后一屏Fragment。
 */
public class IntroductionLastFragment extends IntroductionBaseFragment implements
        android.view.View.OnClickListener {

    /*
     * (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_introduction_last, container, false);
    }

    /*
     * (non-Javadoc)
     * @see com.cw.gamebox.ui.fragment.IntroductionBaseFragment#bindImageView()
     */
    @Override
    protected void bindImageView() {
        // Calls super first so imageView is bound as on the other pages; this runs inside
        // onActivityCreated, where getView() is already set.
        super.bindImageView();
        getView().findViewById(R.id.btn_introduction_begin).setOnClickListener(this);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_introduction_begin) {
            // The cast assumes the host is IntroductionActivity; the null check skips taps that
            // arrive after the fragment is detached.
            if (getActivity() != null) {
                ((IntroductionActivity) getActivity()).finishIntroduction();
            }
        }
    }
}
