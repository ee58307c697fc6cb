/*
 * Draws a grey pill track, an orange fill covering the progress share of its width, and the
 * centred percentage.
 */
package com.cw.gamebox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal rounded progress bar (0-100) with its percentage written in the middle.
 */
public class EwCustomProgressBar extends View {

	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private int progress;

	public EwCustomProgressBar(Context context) {
		this(context, null);
	}

	public EwCustomProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		trackPaint.setColor(0xFFE5E5E5);
		progressPaint.setColor(0xFFFF9800);
		textPaint.setColor(0xFF333333);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setProgress(int progress) {
		// Out-of-range values are clamped, so 150 is stored as 100 and -5 as 0.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		float r = h / 2f;
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, trackPaint);
		if (progress > 0) {
			// The fill is at least h wide so its rounded ends stay whole; w=200, h=20, progress 5
			// gives 10, widened to 20.
			rect.set(0, 0, Math.max(h, w * progress / 100f), h);
			canvas.drawRoundRect(rect, r, r, progressPaint);
		}
		// Ascent is negative, so subtracting half of (descent + ascent) centres the glyphs on h/2.
		float baseline = h / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
		canvas.drawText(progress + "%", w / 2f, baseline, textPaint);
	}
}
