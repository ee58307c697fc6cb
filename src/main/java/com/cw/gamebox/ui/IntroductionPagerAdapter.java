/*
 * Serves the introduction activity's pages list as fragment pages, one per entry, in list order.
 */
package com.cw.gamebox.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

class IntroductionPagerAdapter extends FragmentPagerAdapter {
	final IntroductionActivity introductionActivity;

	public IntroductionPagerAdapter(IntroductionActivity introductionActivity, FragmentManager fm) {
		super(fm);
		this.introductionActivity = introductionActivity;
	}

	@Override
	public Fragment getItem(int position) {
		// The cast requires every entry in pages to be a Fragment.
		return (Fragment) introductionActivity.pages.get(position);
	}

	@Override
	public int getCount() {
		return introductionActivity.pages.size();
	}
}
