package com.cw.gamebox.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cw.gamebox.view.photo.ZoomImageAttacher;

/**
 * Full-screen picture that can be zoomed and moved (see {@link ZoomImageAttacher}).
 */
public class PhotoView extends ImageView {

	private ZoomImageAttacher attacher;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		attacher = new ZoomImageAttacher(this);
	}

	public void setOnPhotoTapListener(ZoomImageAttacher.OnTapListener listener) {
		attacher.setOnTapListener(listener);
	}

	/** Back to the fitted, unzoomed picture. */
	public void reset() {
		attacher.update();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (attacher != null) {
			attacher.update();
		}
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// The attacher draws through the image matrix; other scale types are fitted by it.
		super.setScaleType(ScaleType.MATRIX);
	}
}
