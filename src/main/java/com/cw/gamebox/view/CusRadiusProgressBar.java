/*
 * Draws a rounded progress bar: a track in trackColor, then a fill composited in an offscreen
 * layer. Optional tile texture is masked by a rounded bitmap, then masked again with DST_IN by a
 * double-width bitmap whose left half is the rounded shape, shifted so only the filled length
 * stays visible. The three cached bitmaps are rebuilt after a size change or detach, and onMeasure
 * takes the size straight from the measure specs.
 */
package com.cw.gamebox.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cw.gamebox.R;

public class CusRadiusProgressBar extends View {

	private float max;
	
	private float progress;

	private float cornerRadius;
	
	private int trackColor = 0xFF6C6C6C;
	
	private int progressColor = 0xFF33B5E5;

	private int width;

	private int height;

	private int lastWidth;

	private int lastHeight;
	
	private Paint paint;

	/**
	 * No shown code assigns this, so the tiled path runs only if it becomes non-null.
	 */
	private Bitmap tileBitmap = null;

	private Bitmap roundBitmap;

	private Bitmap tiledBitmap;

	private Bitmap progressBitmap;
	
	public CusRadiusProgressBar(Context context) {
		super(context);
	}
	
	public CusRadiusProgressBar(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public CusRadiusProgressBar(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}
	
	/**
	 * Reads the dimension at index 2 of the RoundLayout styleable as the corner radius, defaulting
	 * to 0.
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		if (attrs == null)
			return;

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.RoundLayout);

		cornerRadius = a.getDimension(2,
				0.0f);

		a.recycle();
	}
	
	public CusRadiusProgressBar setTrackColor(int color) {
		trackColor = color;
		return this;
	}
	
	public CusRadiusProgressBar setTrackColorRes(int color) {
		this.trackColor = getResources().getColor(color);
		return this;
	}
	
	public CusRadiusProgressBar setProgressColorRes(int color) {
		this.progressColor = getResources().getColor(color);
		// The round bitmap carries the fill color when no tile is drawn, so it is dropped to be
		// rebuilt in the new color on the next draw.
		roundBitmap = null;
		invalidate();
		return this;
	}
	
	static Bitmap createRoundRectBitmap(int width, int height,
			int cornerRadius, Paint paint, int color) {
		
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		Canvas c = new Canvas(bmp);
		paint.setColor(color);
		
		RectF rect = new RectF(0, 0, width, height);
		c.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

		return bmp;
	}
	
	/**
	 * Uses ceiling division so the last tile may hang over the edge; for example, width 100 with a
	 * 30-pixel tile draws 4 columns.
	 */
	static Bitmap createTiledBitmap(int width, int height,
			Bitmap tileBitmap) {

		final int tilesHorizontal = (width + tileBitmap.getWidth() - 1) / tileBitmap.getWidth();
		final int tilesVertical = (height + tileBitmap.getHeight() - 1) / tileBitmap.getHeight();

		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(bmp);

        for (int x = 0; x < tilesHorizontal; x++) {
        	for (int y = 0; y < tilesVertical; y++) {
        		c.drawBitmap(tileBitmap, tileBitmap.getWidth() * x, tileBitmap.getHeight() * y, null);
        	}
        }

        return bmp;
	}
	
	/**
	 * Only the left half holds the rounded shape; the right half stays transparent, so under
	 * DST_IN it clears whatever it covers.
	 */
	static Bitmap createWideRoundRectBitmap(int width, int height,
			int cornerRadius, Paint paint, int color) {
		
		Bitmap bmp = Bitmap.createBitmap(width * 2, height, Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(bmp);
        paint.setColor(color);
        
        RectF rect = new RectF(0, 0, width, height);
        c.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        return  bmp;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(paint == null) {
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(false);
		}
		
		int radius = (int) cornerRadius;
		
		paint.setColor(trackColor);
		
		RectF rect = new RectF(0, 0, width, height);
		canvas.drawRoundRect(rect, radius, radius, paint);
		
		// A size change drops all cached bitmaps so they are rebuilt at the new size below.
		if (lastWidth != width || lastHeight != height) {
			if(roundBitmap != null) {
				roundBitmap = null;
			}

			if(tiledBitmap != null) {
				tiledBitmap = null;
			}

			if(progressBitmap != null) {
				progressBitmap = null;
			}
			
			lastWidth = width;
			lastHeight = height;
		}
			
		if (roundBitmap == null)
			roundBitmap = createRoundRectBitmap(width, height, radius, paint, progressColor);

		if (progressBitmap == null)
			progressBitmap = createWideRoundRectBitmap(width, height, radius, paint, progressColor);
		
		if (tileBitmap != null && tiledBitmap == null)
			tiledBitmap = createTiledBitmap(width, height, tileBitmap);
		
		paint.setShader(null);
		
		// The layer isolates the DST_IN steps so they mask only the fill and not the track already
		// drawn.
		int sf = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
		
		if (tiledBitmap != null) {
			canvas.drawBitmap(tiledBitmap, 0, 0, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		}

		// With a tile this masks it to the rounded shape; without one it draws the fill itself in
		// normal mode.
		canvas.drawBitmap(roundBitmap, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));  

        if(max > 0) {
        	// Example: width 200, max 100, progress 25 gives -200 + 50 = -150, so the shape spans
        	// x -150 to 50 and the layer keeps only the first 50 pixels.
        	canvas.drawBitmap(progressBitmap, -width + (width/max)*progress, 0, paint);
        } else {
        	// With no max, the shape lies fully off the left edge and the transparent half clears
        	// the whole fill.
        	canvas.drawBitmap(progressBitmap, -width, 0, paint);
        }
        
        paint.setXfermode(null);
        canvas.restoreToCount(sf);
 	}
	
	public void setMax(float max) {
		
		// A negative max becomes 0, and progress is trimmed to it; postInvalidate lets this be
		// called from any thread.
		if(max < 0) max = 0;
		
		if(max != this.max) {
			this.max = max;
			
			if(progress > max) progress = max;
			
			postInvalidate();
		}
	}
	
 	public void setProgress(float progress) {
 		
 		if(progress > max) {
			progress = max;
		}	 	
 		
 		this.progress = progress;
 		
 		invalidate();
 	}
 	
 	public float getMax() {
 		return max;
 	}
 	
 	public float getProgress() {
 		return progress;
 	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int modeW = MeasureSpec.getMode(widthMeasureSpec);
		final int sizeW = MeasureSpec.getSize(widthMeasureSpec);
		final int modeH = MeasureSpec.getMode(heightMeasureSpec);
		final int sizeH = MeasureSpec.getSize(heightMeasureSpec); 
		
		// UNSPECIFIED mode gives a size of 0.
		width = (modeW == MeasureSpec.EXACTLY || modeW == MeasureSpec.AT_MOST) ? sizeW : 0;
        height = (modeH == MeasureSpec.EXACTLY || modeH == MeasureSpec.AT_MOST) ? sizeH : 0;
        
        setMeasuredDimension(width, height);
	}

	@Override
	protected void onDetachedFromWindow() {

		// Dropping the references makes onDraw rebuild the bitmaps if the view is drawn again.
		if (tileBitmap != null) {
			tileBitmap = null;
		}

		if (roundBitmap != null) {
			roundBitmap = null;
		}

		if (tiledBitmap != null) {
			tiledBitmap = null;
		}

		if (progressBitmap != null) {
			progressBitmap = null;
		}

		super.onDetachedFromWindow();
	}
}
