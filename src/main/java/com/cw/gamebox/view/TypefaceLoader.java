package com.cw.gamebox.view;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads a font file shipped in the app's assets.
 */
class TypefaceLoader {

	/** path is relative to the assets folder, e.g. "Fonts/DINOT_CONDMEDIUM.TTF"; throws if it is missing. */
	static Typeface load(Context context, String path) {
		return Typeface.createFromAsset(context.getAssets(), path);
	}
}
