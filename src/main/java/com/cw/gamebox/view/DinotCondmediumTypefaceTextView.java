/*
 * A TextView that applies a font from the app's assets, loaded once and kept in a static field
 * shared by every instance.
 */
package com.cw.gamebox.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class DinotCondmediumTypefaceTextView extends TextView {

	private static Typeface typeface;

	private void applyFont(final Context context) {
		if (typeface == null) {
			// If loading throws, the field stays null and the default typeface remains, so the
			// next constructed view tries again.
			try {
				typeface = TypefaceLoader.load(context, "Fonts/DINOT_CONDMEDIUM.TTF");
			} catch (Exception e) {
				return;
			}
		}

		if (typeface != null) {
			setTypeface(typeface);
		}
	}

	public DinotCondmediumTypefaceTextView(final Context context) {
		super(context);
		applyFont(context);
	}

	public DinotCondmediumTypefaceTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		applyFont(context);
	}

	public DinotCondmediumTypefaceTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		applyFont(context);
	}

}
