/*
 * Animates a zoomable photo between a thumbnail's screen rectangle and its own full bounds.
 * setSourceRect must be called before enter or exit. enter waits for a pre-draw so the view has a
 * size and screen position, jumps onto the thumbnail by scaling about a top-left pivot and
 * translating, then animates back to identity while fading in the black background. exit resets
 * the zoom and runs the reverse, fading the background out. Without a usable rectangle or size,
 * both skip the animation and report their end state at once.
 */
package com.cw.gamebox.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

/**
 * PhotoView that grows out of the thumbnail it was opened from ({@link #enter()}) and shrinks
 * back into it ({@link #exit()}). The listener hears {@link #STATE_ENTERED} and {@link #STATE_EXITED}.
 */
public class SmoothPhotoView extends PhotoView {

	public static final int STATE_ENTERED = 1;
	public static final int STATE_EXITED = 2;

	public interface OnTransformListener {
		void onTransform(int state);
	}

	private static final long DURATION = 250;

	private int sourceWidth;
	private int sourceHeight;
	private int sourceX;
	private int sourceY;
	private OnTransformListener onTransformListener;

	public SmoothPhotoView(Context context) {
		this(context, null);
	}

	public SmoothPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
	}

	/** The thumbnail's size and its top-left corner on screen, in pixels. */
	public void setSourceRect(int width, int height, int x, int y) {
		this.sourceWidth = width;
		this.sourceHeight = height;
		this.sourceX = x;
		this.sourceY = y;
	}

	public void setOnTransformListener(OnTransformListener listener) {
		this.onTransformListener = listener;
	}

	private boolean hasSource() {
		// A zero size would make the scale factors zero or divide by zero, so both calls skip the
		// animation instead.
		return sourceWidth > 0 && sourceHeight > 0 && getWidth() > 0 && getHeight() > 0;
	}

	/** Puts the view over the thumbnail: scaled to its size and moved onto its place. */
	private void moveToSource() {
		// With a top-left pivot, the scale maps the view's size onto the thumbnail's; e.g. a 1080
		// px wide view and a 270 px thumbnail give scaleX 0.25.
		float scaleX = sourceWidth / (float) getWidth();
		float scaleY = sourceHeight / (float) getHeight();
		setPivotX(0);
		setPivotY(0);
		int[] location = new int[2];
		getLocationOnScreen(location);
		setScaleX(scaleX);
		setScaleY(scaleY);
		// The shift from where the view sits now to the thumbnail's corner; e.g. a thumbnail at x
		// 100 over a view at x 0 gives translationX 100.
		setTranslationX(sourceX - location[0]);
		setTranslationY(sourceY - location[1]);
	}

	public void enter() {
		getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Removed first so the setup runs for a single frame only.
				getViewTreeObserver().removeOnPreDrawListener(this);
				if (!hasSource()) {
					notifyTransform(STATE_ENTERED);
					return true;
				}
				moveToSource();
				// The background starts transparent and reaches alpha 255 with the animation, so
				// what lies behind shows while the photo grows.
				getBackground().setAlpha(0);
				animate().scaleX(1f).scaleY(1f).translationX(0).translationY(0).setDuration(DURATION)
						.setUpdateListener(animation -> getBackground().setAlpha((int) (255 * animation.getAnimatedFraction())))
						.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								notifyTransform(STATE_ENTERED);
							}
						}).start();
				// Returning true lets this frame draw, already placed over the thumbnail.
				return true;
			}
		});
	}

	public void exit() {
		if (!hasSource()) {
			notifyTransform(STATE_EXITED);
			return;
		}
		// Undoes any pinch zoom so the shrinking picture is the fitted one.
		reset();
		setPivotX(0);
		setPivotY(0);
		int[] location = new int[2];
		getLocationOnScreen(location);
		// The screen location includes the current translation; subtracting it gives the
		// untranslated position, so tx is the total translation that lands the corner on the
		// thumbnail.
		float tx = sourceX - (location[0] - getTranslationX());
		float ty = sourceY - (location[1] - getTranslationY());
		animate().scaleX(sourceWidth / (float) getWidth()).scaleY(sourceHeight / (float) getHeight())
				.translationX(tx).translationY(ty).setDuration(DURATION)
				.setUpdateListener(animation -> getBackground().setAlpha((int) (255 * (1 - animation.getAnimatedFraction()))))
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						notifyTransform(STATE_EXITED);
					}
				}).start();
	}

	private void notifyTransform(int state) {
		if (onTransformListener != null) {
			onTransformListener.onTransform(state);
		}
	}
}
