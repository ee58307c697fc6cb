/*
 * Updates the main screen when the tab switches. Each of the four indexes sets a page id and the
 * visibility of the floating menu layout and the top bar.
 */
package com.cw.gamebox.ui;

import android.view.View;
import android.widget.RadioGroup;

import com.cw.gamebox.adapter.OnSwitchListener;

class MainTabChangeListener implements OnSwitchListener {
	final MainActivity mainActivity;

	MainTabChangeListener(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void onSwitched(RadioGroup group, int checkedId, int index) {
		// Index 0 (page "2") is the only tab that shows the floating menu. Index 3 (page "5") is
		// the only one that hides the top bar. Any other index changes nothing.
		if (index == 0) {
			mainActivity.setPageId("2");
			mainActivity.buoyLayout.setVisibility(View.VISIBLE);
			mainActivity.topBarView.setVisibility(View.VISIBLE);
		} else if (index == 1) {
			mainActivity.setPageId("3");
			mainActivity.buoyLayout.setVisibility(View.GONE);
			mainActivity.topBarView.setVisibility(View.VISIBLE);
		} else if (index == 2) {
			mainActivity.setPageId("4");
			mainActivity.buoyLayout.setVisibility(View.GONE);
			mainActivity.topBarView.setVisibility(View.VISIBLE);
		} else if (index == 3) {
			mainActivity.setPageId("5");
			mainActivity.buoyLayout.setVisibility(View.GONE);
			mainActivity.topBarView.setVisibility(View.GONE);
		}
	}
}
