/*
 * Spreads the four header icons of ArchivesListFragment evenly across the header width once the
 * views are measured. Registered on itemWidthView's pre-draw observer, it computes the free space
 * and gives icon 2 a left margin and icon 3 a right margin, each one third of that space. It then
 * unregisters itself and sets iconMarginApplied.
 */
package com.cw.gamebox.ui.home;

import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * Adjust left/right margins.
 */
class IconSpacingListener implements ViewTreeObserver.OnPreDrawListener {
	final ArchivesListFragment fragment;

	/**
	 * Constructor method.
	 * @param dest target object.
	 */
	IconSpacingListener(final ArchivesListFragment dest) {
		fragment = dest;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onPreDraw() {
		// Already done when the flag is set and icon 2 has a positive left margin.
		if (fragment.iconMarginApplied
				&& ((RelativeLayout.LayoutParams) fragment.iconViews[1].getLayoutParams()).leftMargin > 0) {
			return true;
		}

		final int maxWidth = fragment.itemWidthView.getWidth();
		final int iconWidth = fragment.iconViews[0].getWidth() * 4;

		if (maxWidth < 0 || iconWidth < 0) {
			return true;
		}

		// Four icons leave three gaps; e.g. width 1000 and icons 160 wide give (1000 - 640) / 3 =
		// 120.
		final int spacing = (maxWidth - iconWidth) / 3;

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fragment.iconViews[1].getLayoutParams();
		RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(params.width, params.height);
		// New params start without rules, so every rule of the old ones is copied by verb index to
		// keep the RelativeLayout placement.
		for (int x = 0; x < params.getRules().length; x++) {
			newParams.addRule(x, params.getRules()[x]);
		}
		newParams.setMargins(spacing, 0, 0, 0);
		fragment.iconViews[1].setLayoutParams(newParams);

		params = (RelativeLayout.LayoutParams) fragment.iconViews[2].getLayoutParams();
		newParams = new RelativeLayout.LayoutParams(params.width, params.height);
		for (int x = 0; x < params.getRules().length; x++) {
			newParams.addRule(x, params.getRules()[x]);
		}
		newParams.setMargins(0, 0, spacing, 0);
		fragment.iconViews[2].setLayoutParams(newParams);

		fragment.itemWidthView.getViewTreeObserver().removeOnPreDrawListener(this);
		fragment.iconMarginApplied = true;

		// Returning true lets this frame draw.
		return true;
	}
}
