package com.cw.gamebox.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Crop screen body: a movable, zoomable picture ({@link CropZoomImageView}) under a frame
 * showing the part that will be kept. {@link #cropBitmap()} returns that part at the output size
 * and saves it to the output path.
 */
public class CropImageLayout extends RelativeLayout {

	private final CropZoomImageView zoomImageView;
	private final Paint maskPaint = new Paint();
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int horizontalPadding;
	private int outputWidth = 1;
	private int outputHeight = 1;

	public CropImageLayout(Context context) {
		this(context, null);
	}

	public CropImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		zoomImageView = new CropZoomImageView(context);
		horizontalPadding = (int) (20 * getResources().getDisplayMetrics().density);
		zoomImageView.setHorizontalPadding(horizontalPadding);
		addView(zoomImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		maskPaint.setColor(0x99000000);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setColor(0xFFFFFFFF);
		framePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
		setWillNotDraw(false);
	}

	public void setImageBitmap(Bitmap bitmap) {
		zoomImageView.setImageBitmap(bitmap);
	}

	public void setOutputPath(String path) {
		zoomImageView.setOutputPath(path);
	}

	public void setOutputSize(int width, int height) {
		outputWidth = width;
		outputHeight = height;
		zoomImageView.setOutputSize(width, height);
		invalidate();
	}

	public Bitmap cropBitmap() {
		return zoomImageView.cropAndSave();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float w = getWidth();
		float h = getHeight();
		// As in the picture view, a window taller than the view is fitted to its height.
		float side = Math.max(horizontalPadding, (w - h * outputWidth / Math.max(1, outputHeight)) / 2);
		float frameWidth = w - 2 * side;
		float frameHeight = frameWidth * outputHeight / Math.max(1, outputWidth);
		float top = (h - frameHeight) / 2;
		canvas.drawRect(0, 0, w, top, maskPaint);
		canvas.drawRect(0, top + frameHeight, w, h, maskPaint);
		canvas.drawRect(0, top, side, top + frameHeight, maskPaint);
		canvas.drawRect(w - side, top, w, top + frameHeight, maskPaint);
		canvas.drawRect(side, top, w - side, top + frameHeight, framePaint);
	}
}
