/*
 * Draws a rounded rectangle and, on its first draw, animates it from the set rectangle to the full
 * view bounds while blending its color from fillColor to targetColor. RectAnimation writes
 * interpolated values back into the view's fields each frame and invalidates, and onDraw paints
 * whatever the fields hold. The rectangle, colors, radii and duration must be set before the first
 * draw, because the animation reads them when it is created.
 */
package com.cw.gamebox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class DrawRectAnimatorView extends View {

	/**
	 * 默认动画时间
	 */
	private static final Integer defaultDuration = 400;
	
	/**
	 * x轴圆角
	 */
	private float radiusX = 1f;
	/**
	 * y轴圆角
	 */
	private float radiusY = 1f;
	
	private RectF rect;
	
	/**
	 * 矩形左边位置
	 */
	private float rectLeft = 0;
	/**
	 * 矩形上边位置
	 */
	private float rectTop = 0;
	/**
	 * 矩形右边位置
	 */
	private float rectRight = 0;
	/**
	 * 矩形底部位置
	 */
	private float rectBottom = 0;
	
	/**
	 * 初始颜色
	 */
	private int fillColor = Color.WHITE;
	/**
	 * 目标颜色
	 */
	private int targetColor = Color.WHITE;
	
	
	/**
	 * Passed on to the animation only if set before the first draw starts it.
	 */
	private Animation.AnimationListener animationListener;
	
	/**
	 * 动画持续时间
	 */
	private int duration = defaultDuration;
	
	private Paint paint;
	
	/**
	 * 设置动画监听
	 * @param listener
	 */
	public void setAnimationListener(Animation.AnimationListener listener){
		this.animationListener = listener;
	}
	
	/**
	 * 设置矩形区域
	 * @param left		盒子左边的位置x
	 * @param top		盒子顶部的位置y
	 * @param right		盒子右边的位置x
	 * @param rectBottom		盒子底部的位置y
	 */
	public void setRect(float left, float top, float right, float rectBottom){
		this.rectLeft = left;
		this.rectTop = top;
		this.rectRight = right;
		this.rectBottom = rectBottom;
		invalidate();
	}
	
	/**
	 * 设置初始颜色和目标颜色
	 * @param fillColor
	 * @param targetColor
	 */
	public void setColors(int fillColor, int targetColor){
		this.fillColor = fillColor;
		this.targetColor = targetColor;
		invalidate();
	}
	
	public DrawRectAnimatorView(Context context) {
		super(context);
	}

	/**
	 * 设置x轴y轴圆角
	 * @param radiusX
	 * @param radiusY
	 */
	public void setRadius(float radiusX, float radiusY){
		this.radiusX = radiusX;
		this.radiusY = radiusY;
		invalidate();
	}
	
	public void setDuration(int duration) {
		this.duration = duration;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		// A null paint marks the first draw, which is the only point where the animation is
		// started.
		if(rect == null)rect = new RectF();
		
		if(paint == null){
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(fillColor);
			rect.set(rectLeft, rectTop, rectRight, rectBottom); 
			// Both corner radii come from radiusX.
			canvas.drawRoundRect(rect,radiusX, radiusX, paint);
			animateRect();
		}else{
			rect.set(rectLeft, rectTop, rectRight, rectBottom); 
			paint.setColor(fillColor);
			canvas.drawRoundRect(rect,radiusX, radiusX, paint);
		}
		
		super.onDraw(canvas);
	}

	/**
	 * 矩形区域动画
	 */
	private void animateRect() {
		
		// Capturing happens in the animation's field initialisers, so starting values and the
		// full-view target come from this moment.
		RectAnimation animation = new RectAnimation();
		animation.setDuration(duration);
		if(animationListener != null) animation.setAnimationListener(animationListener);
		this.startAnimation(animation);
	}
	
	class RectAnimation extends Animation{
		
		/**
		 * 开始的左边
		 */
		private float fromRectLeft = rectLeft;
		/**
		 * 开始顶部
		 */
		private float fromRectTop = rectTop;
		/**
		 * 开始右边
		 */
		private float fromRectRight = rectRight;
		/**
		 * 开始底部
		 */
		private float fromRectBottom = rectBottom;
		private float toRectLeft = 0;
		private float toRectTop = 0;
		/**
		 * The target is the view's size at the first draw, so a later resize does not change where
		 * the rectangle ends.
		 */
		private float toRectRight = getWidth();
		private float toRectBottom = getHeight();

		private int fromColor = fillColor;
		private int toColor = targetColor;
		/**
		 * 初始x轴圆角
		 */
		private float fromRadiusX = radiusX;
		/**
		 * 初始y轴圆角
		 */
		private float fromRadiusY = radiusY;

		/**
		 * 来源透明度
		 */
		private int fromAlpha;
		/**
		 * 来源红色
		 */
		private int fromRed;
		/**
		 * 来源绿色
		 */
		private int fromGreen;
		/**
		 * 来源蓝色
		 */
		private int fromBlue;

		/**
		 * 目标透明度
		 */
		private int toAlpha;
		/**
		 * 目标红色
		 */
		private int toRed;
		/**
		 * 目标绿色
		 */
		private int toGreen;
		/**
		 * 目标蓝色
		 */
		private int toBlue;

		/**
		 * Unpacks each color into ARGB channels; the unsigned shift keeps alpha in 0 to 255 rather
		 * than sign-extending an opaque color.
		 */
		public RectAnimation () {
			int formAlphS = fromColor;
			fromAlpha = formAlphS >>> 24;
			fromRed = formAlphS >> 16 & 0xFF;
			fromGreen = formAlphS >> 8 & 0xFF;
			fromBlue = formAlphS & 0xFF;
			int toAlphS = toColor;
			toAlpha = toAlphS >>> 24;
			toRed = toAlphS >> 16 & 0xFF;
			toGreen = toAlphS >> 8 & 0xFF;
			toBlue = toAlphS & 0xFF;
		}
		/**
		 * Each property moves linearly with interpolated time; for example, red from 255 to 0 at
		 * time 0.5 gives 255 + (int)(-127.5) = 128.
		 */
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {

			rectLeft = fromRectLeft+(toRectLeft-fromRectLeft)*interpolatedTime;
			rectTop = fromRectTop+(toRectTop-fromRectTop)*interpolatedTime;
			rectRight = fromRectRight+(toRectRight-fromRectRight)*interpolatedTime;
			rectBottom = fromRectBottom+(toRectBottom-fromRectBottom)*interpolatedTime;

			radiusX = fromRadiusX+(fromRadiusY-fromRadiusX)*interpolatedTime;

			// When the colors match, fillColor is left alone; otherwise it becomes targetColor
			// once the interpolated time reaches 1.
			if(fromColor != toColor){
				int alpha = fromAlpha+(int)((toAlpha-fromAlpha)*interpolatedTime);
				int red = fromRed+(int)((toRed-fromRed)*interpolatedTime);
				int green = fromGreen+(int)((toGreen-fromGreen)*interpolatedTime);
				int blue = fromBlue+(int)((toBlue-fromBlue)*interpolatedTime);
				fillColor = (alpha << 24) | (red << 16) | (green << 8) | blue;
			}
			DrawRectAnimatorView.this.invalidate();
		}
	}
}
