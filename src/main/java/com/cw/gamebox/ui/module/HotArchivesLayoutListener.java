/*
 * Gives the module's ad image a 2:1 shape once its width is known, keeping the old gravity,
 * weight, animation parameters and margins. After one resize it unregisters itself and sets the
 * module's layoutDone flag.
 */
package com.cw.gamebox.ui.module;

import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

class HotArchivesLayoutListener implements ViewTreeObserver.OnPreDrawListener {
	final HotArchivesModule module;

	HotArchivesLayoutListener(HotArchivesModule module) {
		this.module = module;
	}

	@Override 
	public boolean onPreDraw() {

		if(!module.layoutDone) {
			int width =  this.module.adImageView.getWidth();
			if(width != 0) {
				LinearLayout.LayoutParams old = (LinearLayout.LayoutParams) this.module.adImageView.getLayoutParams();
				// Height is half the measured width, e.g. 720 px wide gives 360 px high.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width/2);
				params.gravity = old.gravity;
				params.weight = old.weight;
				params.layoutAnimationParameters = old.layoutAnimationParameters;
				params.setMargins(old.leftMargin, old.topMargin, old.rightMargin, old.bottomMargin);
				this.module.adImageView.setLayoutParams(params);
				this.module.adImageView.getViewTreeObserver().removeOnPreDrawListener(this);
				this.module.layoutDone = true;
			}
		}
		
		return true; 
	} 
}
