/*
 * Clips the layout and everything drawn in it to a rounded rectangle through the view outline,
 * with a fixed corner radius of 6 dp.
 */
package com.cw.gamebox.view;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

/**
 * RelativeLayout whose content (pictures, a video player) is clipped to rounded corners.
 */
public class RoundRelativeLayout extends RelativeLayout {

	private float radius;

	public RoundRelativeLayout(Context context) {
		this(context, null);
	}

	public RoundRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 6 dp in pixels, e.g. 18 px at density 3.
		radius = 6 * getResources().getDisplayMetrics().density;
		setOutlineProvider(new ViewOutlineProvider() {
			@Override
			public void getOutline(View view, Outline outline) {
				// The size is read each time the outline is requested, so the rounding follows
				// resizes.
				outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
			}
		});
		setClipToOutline(true);
	}
}
