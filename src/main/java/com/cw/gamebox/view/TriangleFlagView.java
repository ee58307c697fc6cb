package com.cw.gamebox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Small upward-pointing triangle marking the selected tab, with a rounded tip.
 */
public class TriangleFlagView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private float radius;

	public TriangleFlagView(Context context) {
		this(context, null);
	}

	public TriangleFlagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xFFFFFFFF);
	}

	/**
	 * @param color  fill colour; Integer.MIN_VALUE keeps the current one
	 * @param radius corner radius of the tip, in pixels
	 */
	public void setColorAndRadius(int color, float radius) {
		if (color != Integer.MIN_VALUE) {
			paint.setColor(color);
		}
		this.radius = radius;
		paint.setPathEffect(radius > 0 ? new android.graphics.CornerPathEffect(radius) : null);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		path.reset();
		path.moveTo(w / 2f, 0);
		path.lineTo(w, h);
		path.lineTo(0, h);
		path.close();
		canvas.drawPath(path, paint);
	}
}
