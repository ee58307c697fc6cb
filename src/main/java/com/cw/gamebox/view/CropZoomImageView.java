/*
 * An ImageView that lets the user pan and pinch-zoom an image behind a fixed crop window, then
 * renders that window into a bitmap of a set output size and can write it out as a JPEG. On the
 * first global layout that has a drawable, onGlobalLayout derives the window padding from the
 * output aspect ratio, picks a scale that covers the window, and centres the image. Touches go to
 * onTouch: a double tap starts a ZoomRunnable animation, and other input goes to the scale
 * detector and the drag code. Each matrix change in the gesture paths goes through
 * constrainTranslation before setImageMatrix, so the window stays covered along any axis the image
 * spans. cropAndSave then draws the view, cuts out the padding and scales the result.
 */
package com.cw.gamebox.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CropZoomImageView extends ImageView
implements ScaleGestureDetector.OnScaleGestureListener,View.OnTouchListener,ViewTreeObserver.OnGlobalLayoutListener{
	
	/**
	 * The output size sets both the window's aspect ratio in onGlobalLayout and the pixel size of
	 * the bitmap from cropAndSave.
	 */
	private int outputWidth = 256;
	private int outputHeight = 256;
	/**
	 * Replaced in onGlobalLayout by the cover scale, so pinching out stops where the image just
	 * fills the window.
	 */
	private float minScale = 1.0F; 
	/**
	 * Static and public, so one value is shared by every instance.
	 */
	public static float maxScale = 100.0F;
	/**
	 * Pixel insets from the view edges to the crop window; the vertical one is derived, the
	 * horizontal one is set by the caller or derived when the window would not fit vertically.
	 */
	private int horizontalPadding;
    private int verticalPadding;
    /**
     * Makes the initial scale and centring run once, even though the global layout listener fires
     * on every layout pass.
     */
    private boolean needsInitialLayout = true;
    private final float[] matrixValues = new float[9];
    private ScaleGestureDetector scaleDetector = null;
    private final Matrix imageMatrix = new Matrix();
    private int touchSlop;
    /**
     * Pointer count and averaged focus from the previous touch event, used to turn finger movement
     * into drag deltas.
     */
    private int lastPointerCount;
    private float lastFocusX;
    private float lastFocusY;
    private boolean dragging;
    private String outputPath;
	
	public void setOutputPath(String path) {
		this.outputPath = path;
	}
	
	public String getOutputPath() {
		return outputPath;
	}
	
	public CropZoomImageView(Context context) {
		this(context, null);
	}
	
	public CropZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		// Double tap animates to fitScale if below it, otherwise to minScale, zooming about the
		// tapped point.
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent event) {
				// A tap during a running animation is consumed but ignored, so two runnables never
				// drive the matrix at once.
				if (animating) {
                    return true;
                }

				float x = event.getX();
				float y = event.getY();
				
				if (getScale() < fitScale) {
                    postDelayed(new ZoomRunnable(fitScale, x, y), DEFAULT_ZOOM_DURATION_MILLIS);
                    animating = true;
                } else {
                    postDelayed(new ZoomRunnable(minScale, x, y), DEFAULT_ZOOM_DURATION_MILLIS);
                    animating = true;
                }
                
                return true;
			}
		});
		
		scaleDetector = new ScaleGestureDetector(context, this);
        setOnTouchListener(this);
	}
	
	private boolean animating;
    private static final int DEFAULT_ZOOM_DURATION_MILLIS = 16;

    /**
     * Animates a zoom by scaling a fixed factor per frame about the focus point until the target
     * is passed, then applies one correcting scale to land on it exactly.
     */
    private class ZoomRunnable implements Runnable {

        private float targetScale;
        private float focusX;
        private float focusY;
        private float stepFactor;

        public ZoomRunnable(float newScale, float x, float y) {
            targetScale = newScale;
            focusX = x;
            focusY = y;

            // per-frame zoom step: grow towards a larger target, shrink towards a smaller one
            if (getScale() < targetScale) {
                stepFactor = 1.07F;
            } else {
                stepFactor = 0.93F;
            }
        }

        @Override
        public void run() {
        	// Example from scale 1.0 to 2.0: ten steps of 1.07 give about 1.967, the eleventh
        	// gives about 2.105, which passes the target.
        	imageMatrix.postScale(stepFactor, stepFactor, focusX, focusY);
        	constrainTranslation();
        	setImageMatrix(imageMatrix);
            
            float currentScale = getScale();
            if ((stepFactor > 1.0f && currentScale < targetScale)
                    || (stepFactor < 1.0f && targetScale < currentScale)) {
                postDelayed(this, DEFAULT_ZOOM_DURATION_MILLIS);
            } else {
            	
            	// Continuing the example, 2.0 / 2.105 is about 0.95, which brings the scale back
            	// to exactly 2.0 before the animation ends.
            	float factor = targetScale / currentScale;
            	imageMatrix.postScale(factor, factor, focusX, focusY);
            	constrainTranslation();
            	setImageMatrix(imageMatrix);
            	
            	animating = false;
            }
        }
        
    }
	
	/**
	 * Applies a pinch only when it moves toward an open limit, and clamps the factor so the result
	 * stays within minScale and maxScale; for example, at scale 2 with minScale 1.5, a factor of
	 * 0.5 becomes 0.75, ending at 1.5.
	 */
	public boolean onScale(ScaleGestureDetector detector) {
		final float scale = getScale();
		float scaleFactor = detector.getScaleFactor();
		final Drawable drawable = getDrawable();
		if (drawable == null) return true;
		
		if ((scale < maxScale && scaleFactor > 1.0f) || (scale > minScale && scaleFactor < 1.0f)) {
			if (scaleFactor * scale < minScale) {
				scaleFactor = minScale / scale;
			}
			
			if (scaleFactor * scale > maxScale) {
				scaleFactor = maxScale / scale;
			}
			
			imageMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
			constrainTranslation();
			setImageMatrix(imageMatrix);
		}
		
		return true;
	}
	
	/**
     * Returns the current bounds of the image under the view's matrix.
     */
    private RectF getMatrixRectF() {
    	Matrix matrix = this.imageMatrix;
        RectF rect = new RectF();
        final Drawable d = getDrawable();
        if (d != null) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(rect);
        }
        return rect;
    }
	
	public boolean onTouch(View v, MotionEvent event) {
		// A double tap is handled only by the gesture detector; every other event also feeds the
		// pinch and drag handling.
		if (gestureDetector.onTouchEvent(event)) {
            return true;
        }

        onTouchImage(event);
        return true;
	}
	
	/**
	 * Drags by the change in the average of all pointer positions, so one finger or several move
	 * the image the same way.
	 */
	private void onTouchImage(MotionEvent event) {
        scaleDetector.onTouchEvent(event);

        final int pointerCount = event.getPointerCount();

        float x = 0;
        float y = 0;
        for (int i = 0; i < pointerCount; ++i) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= pointerCount;
        y /= pointerCount;

        // When a finger is added or lifted, the focus resets to the new average and dragging
        // restarts, so the jump in the average is not applied as movement.
        if (pointerCount != lastPointerCount) {
            dragging = false;
            lastFocusX = x;
            lastFocusY = y;
        }
        lastPointerCount = pointerCount;

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastFocusX;
                float dy = y - lastFocusY;

                if (!dragging) {
                    // Once the move passes the touch slop, dragging stays on until the pointer
                    // count changes.
                    dragging = exceedsTouchSlop(dx, dy);
                }

                if (dragging && getDrawable() != null) {
                	RectF rectf = getMatrixRectF();
                	// An axis where the image is no larger than the window gets no movement, since
                	// there is nothing to reveal along it.
                	if (rectf.width() <= (getWidth()-horizontalPadding*2)) {
                        dx = 0;
                    }

                    if (rectf.height() <= (getHeight()-verticalPadding*2)) {
                        dy = 0;
                    }
                    imageMatrix.postTranslate(dx, dy);
                    constrainTranslation();
                    setImageMatrix(imageMatrix);
                }

                lastFocusX = x;
                lastFocusY = y;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Zero forces the next event to reset the focus, whatever its pointer count.
                lastPointerCount = 0;
                break;
        }
    }
	
	private GestureDetector gestureDetector;
	
	/**
	 * Reads the X scale from the matrix; scaling here is always uniform, so it also stands for Y.
	 */
	public final float getScale() {
        imageMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }
	
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The listener is removed on detach so a detached view keeps no registration on the tree
		// observer.
		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}
	
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}
	
	private float fitScale = 1.0F;
	
	/**
	 * Example: a 1080x1920 view, horizontal padding 0, output 256x256 gives ratio 1 and vertical
	 * padding (1920 - 1080) / 2 = 420, a 1080x1080 window; a 500x800 image then scales by
	 * max(2.16, 1.35) = 2.16, so it covers the window.
	 */
	public void onGlobalLayout() {
		if (needsInitialLayout) {
			Drawable drawable = this.getDrawable();
			if (drawable != null) {
				int viewWidth = getWidth();
		        int viewHeight = getHeight();
		        float ratio = (outputWidth*1.0f)/(outputHeight*1.0f);
		        verticalPadding = (int) ((viewHeight-(viewWidth-horizontalPadding*2)/ratio)/2.0F);
		        if (verticalPadding < 0) {
		        	// The window would be taller than the view, so fit it to the height instead.
		        	verticalPadding = 0;
		        	horizontalPadding = (int) ((viewWidth-viewHeight*ratio)/2.0F);
		        }
		        float scale = 1.0F;
		        
		        int iv_width = drawable.getIntrinsicWidth();
		        int iv_height = drawable.getIntrinsicHeight();
		        int wid_width = viewWidth - horizontalPadding*2;
		        int wid_height = viewHeight - verticalPadding*2;
		        
		        // These cases only cover strictly smaller or larger sides; if either side equals
		        // the window exactly, none matches and the scale stays 1.
		        if (iv_width < wid_width && iv_height > wid_height) {
		        	scale = (wid_width*1.0f)/(iv_width*1.0f);
		        }
		        if (iv_height < wid_height && iv_width > wid_width) {
		        	scale = (wid_height*1.0f)/(iv_height*1.0f);
		        }
		        if (iv_width < wid_width && iv_height < wid_height) {
		        	scale = Math.max(((wid_width*1.0f)/(iv_width*1.0f)), ((wid_height*1.0f)/(iv_height*1.0f)));
		        }
		        if (iv_width > wid_width && iv_height > wid_height) {
		        	scale = Math.max(((wid_width*1.0f)/(iv_width*1.0f)), ((wid_height*1.0f)/(iv_height*1.0f)));
		        }
		        
		        minScale = scale;
		        fitScale *= scale;
		        
		        // Centres the image at its intrinsic size first, then scales about the view
		        // centre, so it stays centred after scaling.
		        imageMatrix.postTranslate((viewWidth-iv_width)/2, (viewHeight-iv_height)/2);
		        imageMatrix.postScale(scale, scale, viewWidth/2, viewHeight/2);
		        setImageMatrix(imageMatrix);
		        needsInitialLayout = false;
			}
			
		}
	}
	
	/**
	 * Draws the whole view into an RGB_565 bitmap, which has no alpha, then cuts out the crop
	 * window and resizes it to the output size.
	 */
	public Bitmap cropAndSave() {
		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565); 
			Canvas canvas = new Canvas(bitmap);
			this.draw(canvas);
			
			Bitmap cropbmp = Bitmap.createBitmap(bitmap, horizontalPadding, verticalPadding, getWidth()-horizontalPadding*2, getHeight()-verticalPadding*2);
			bitmap.recycle();
			bitmap = null;
			
			Bitmap zoombmp = Bitmap.createScaledBitmap(cropbmp, outputWidth, outputHeight, true);
			// createScaledBitmap can return the same bitmap when the size already matches, so it
			// is recycled only when a new one was made.
			if (zoombmp != cropbmp) {
				cropbmp.recycle();
			}
			
			bitmap = zoombmp;
			if (outputPath != null && outputPath.length() > 0) {
				File file = new File(outputPath);
				// An existing file is deleted and recreated, then written as a JPEG at quality
				// 100.
				if (file.exists()) file.delete();
				file.createNewFile();
				OutputStream os = new FileOutputStream(file);
				BufferedOutputStream bos = new BufferedOutputStream(os);
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					bos.flush();
				} finally {
					bos.close();
				}
			}
			
		} catch (IOException e) {
			
		}
		// An IOException from file handling ends the try with no report, and the scaled bitmap is
		// still returned.
		return bitmap;
	}
	
	/**
	 * Only along an axis where the image is at least as large as the window, with 0.01 slack for
	 * float error, a gap inside the window is closed by moving that edge back to the window
	 * border.
	 */
	private void constrainTranslation() {
		float deltaX = 0;
		float deltaY = 0;
		
		RectF rect = getMatrixRectF();
		
		final int displayWidth = getWidth();
        final int displayHeight = getHeight();
        
        float imageWidth = rect.width();
        if (imageWidth + 0.01 >= (displayWidth-horizontalPadding*2)) {
            if (rect.left > horizontalPadding) {
                deltaX = -rect.left + horizontalPadding;
            }
            if (rect.right < (displayWidth-horizontalPadding)) {
                deltaX = displayWidth - horizontalPadding - rect.right;
            }
        }
        
        float imageHeight = rect.height();
        if (imageHeight + 0.01 >= (displayHeight-verticalPadding*2)) {
            if (rect.top > verticalPadding) {
                deltaY = -rect.top + verticalPadding;
            }
            if (rect.bottom < (displayHeight-verticalPadding)) {
                deltaY = displayHeight - verticalPadding - rect.bottom;
            }
        }
        
        imageMatrix.postTranslate(deltaX, deltaY);
	}
	
	/**
	 * Compares the straight-line distance of the move with touchSlop.
	 */
	private boolean exceedsTouchSlop(float dx, float dy) {
        return Math.sqrt(dx * dx + dy * dy) >= touchSlop;
    }
	
	/**
	 * Used directly as pixels in the layout math, and must be set before the first global layout
	 * to shape the window.
	 */
	public void setHorizontalPadding(int dp) {
		this.horizontalPadding = dp;
	}
	
	public void setOutputSize(int w, int h) {
		this.outputWidth = w;
		this.outputHeight = h;
	}
	
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	public void onScaleEnd(ScaleGestureDetector detector) {
		
	}
	
}
