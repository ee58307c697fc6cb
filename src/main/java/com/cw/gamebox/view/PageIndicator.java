/*
 * Draws a centered row of total circles or bars, with the one at cursor in the selected color and
 * style. The XML constructor reads colors, count, sizes and shape from the page_indicator
 * styleable by position; the code-only constructor keeps the defaults and uses circles. setCursor
 * and setTotal request a redraw, while setShape and the stroke setters only take effect on the
 * next draw. In STROKE style, a filled backing shape is drawn in the stroke color, and the outline
 * is drawn inset by half its width.
 */
package com.cw.gamebox.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.cw.gamebox.R;

/**
 * 自定义指示器.
 */
public class PageIndicator extends View {

    private static final int defaultSelectedColor = Color.argb(0xFF, 0xFF, 0xCC, 0x33);
    private static final int defaultUnselectedColor = Color.argb(0xFF, 0xFF, 0xFF, 0xFF);

    /**
     * Lets onDraw re-set the measured size only when total has changed.
     */
    private int lastMeasuredTotal = 0;

    /**
     * paint draws each item; strokePaint always fills and draws the backing shape under stroked
     * items.
     */
    private Paint paint, strokePaint;

    private IndicatorShape shape;

    /**
     * cursor is the highlighted index in 0..total-1; any other value highlights nothing.
     */
    private int total, cursor;

    private int selectedColor = defaultSelectedColor;
    private int unselectedColor = defaultUnselectedColor;
    /**
     * Alpha 0 makes the backing fill invisible by default.
     */
    private int selectedStrokeColor = Color.argb(0x00, 0xFF, 0xFF, 0xFF);
    private int unselectedStrokeColor = Color.argb(0x00, 0xFF, 0xFF, 0xFF);

    /**
     * Field initializers run after the superclass constructor, so getContext() is available and
     * the view's display metrics are used.
     */
    private float radius = dpToPx(TypedValue.COMPLEX_UNIT_DIP, 6);
    private float itemSpacing = dpToPx(TypedValue.COMPLEX_UNIT_DIP, 8);

    private float rectHeight = dpToPx(TypedValue.COMPLEX_UNIT_DIP, 4);
    private float gap = dpToPx(TypedValue.COMPLEX_UNIT_DIP, 4);

    // rect and circle
    private Paint.Style normalStyle = Paint.Style.FILL;
    /**
     * Raw pixel defaults, while the stroke setters convert through dpToPx.
     */
    private float normalStrokeWidth = 5;
    private Paint.Style selectedStyle = Paint.Style.FILL;
    private float selectedStrokeWidth = 5;
    
    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.FILL);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.page_indicator);

        // Attributes are read by index: 0–3 colors, 4 total (default 1), 5 radius, 6 spacing, 7
        // bar height, 8 gap and 9 shape (default 0, circle).
        this.selectedColor = typedArray.getColor(0, selectedColor);
        this.unselectedColor = typedArray.getColor(1, unselectedColor);
        this.selectedStrokeColor = typedArray.getColor(2,
                selectedStrokeColor);
        this.unselectedStrokeColor = typedArray.getColor(3,
                unselectedStrokeColor);
        this.total = typedArray.getInteger(4, 1);

        this.shape = IndicatorShape
                .fromValue(typedArray.getInteger(9, 0));

        this.radius = typedArray.getDimension(5, radius);
        this.itemSpacing = typedArray.getDimension(6, itemSpacing);

        this.rectHeight = typedArray.getDimension(7, rectHeight);
        this.gap = typedArray.getDimension(8, gap);

        typedArray.recycle();
    }

    public PageIndicator(Context context) {
        super(context);
        this.shape = IndicatorShape.ShapeCircle;
        paint = new Paint();
        paint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.FILL);
    }

    /**
     * The unit argument, not the name, decides the conversion; without a context the system
     * display metrics are used.
     */
    private float dpToPx(int unit, float dp) {
        Context context = this.getContext();
        Resources res = context == null ? Resources.getSystem() : context
                .getResources();
        return TypedValue.applyDimension(unit, dp, res.getDisplayMetrics());
    }

    /**
     * The width is used only when style is STROKE.
     */
    public void setNormalStroke(Paint.Style style, int unit, float size) {
        this.normalStyle = style;
        this.normalStrokeWidth = dpToPx(unit, size);
    }

    public void setSelectedStroke(Paint.Style style, int unit, float size) {
        this.selectedStyle = style;
        this.selectedStrokeWidth = dpToPx(unit, size);
    }

    public int getCursor() {
        return cursor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Circle slot width is the diameter plus the gap; for example, radius 6 and gap 4 give 16.
        float rd = radius * 2 + gap;
        // Rectangle slots use itemSpacing + gap, and centering uses the slot width of the drawn
        // shape.
        float unit = itemSpacing + gap;
        float width = this.total * (this.shape == IndicatorShape.ShapeRect ? unit : rd);
        // For example, a width of 200 and 5 circle slots of 16 (80 in all) give a left offset of
        // 60.
        float gapX = (this.getWidth() - width) / 2;// 当前view的宽度与需要绘制的所有的圆宽度的差值，计算x的偏移量
        for (int i = 0; i < total; i++) {
            int color = i == cursor ? selectedColor : unselectedColor;

            paint.setStyle(i == cursor ? this.selectedStyle : this.normalStyle);
            if (paint.getStyle() == Paint.Style.STROKE) {
                paint.setStrokeWidth(i == cursor ? this.selectedStrokeWidth
                        : this.normalStrokeWidth);
            }
            paint.setColor(color);

            switch (this.shape) {
                case ShapeRect: {
                    float offset = 0;
                    if (paint.getStyle() == Paint.Style.STROKE) {
                        strokePaint.setColor(i == cursor ? this.selectedStrokeColor : this.unselectedStrokeColor);
                        // The backing bar fills its slot minus half a gap on each side.
                        float strokeLeft = gap / 2 + unit * i + gapX;
                        float strokeTop = (this.getHeight() - rectHeight) / 2;
                        float strokeRight = unit * (i + 1) - gap / 2 + gapX;
                        float strokeBottom = (this.getHeight() - rectHeight) / 2 + rectHeight;
                        canvas.drawRect(strokeLeft, strokeTop, strokeRight, strokeBottom, strokePaint);
                    }
                    if (paint.getStyle() == Paint.Style.STROKE) {
                        offset = i == cursor ? this.selectedStrokeWidth
                                : this.normalStrokeWidth;
                    }
                    // The bar is inset by half the stroke width, so the outline's outer edge lines
                    // up with the backing bar. With a stroke of 4, each side moves in by 2.
                    float left = gap / 2 + unit * i + gapX + offset / 2;
                    float top = (this.getHeight() - rectHeight) / 2 + offset / 2;
                    float right = unit * (i + 1) - gap / 2 + gapX - offset / 2;
                    float bottom = (this.getHeight() - rectHeight) / 2
                            + rectHeight - offset / 2;
                    canvas.drawRect(left, top, right, bottom, paint);
                    break;
                }
                default: {
                    if (paint.getStyle() == Paint.Style.STROKE) {
                        strokePaint.setColor(i == cursor ? this.selectedStrokeColor : this.unselectedStrokeColor);
                        // The center is rd*i + rd/2 + gapX; with rd 16 and gapX 60, the first
                        // circle is centered at 68.
                        canvas.drawCircle(rd * (i + 1) - rd / 2 + gapX,
                                this.getHeight() / 2, radius, strokePaint);
                    }
                    float circleRadius = radius;
                    if (paint.getStyle() == Paint.Style.STROKE) {
                        if (i == cursor) {
                            // Shrinking the radius by half the stroke keeps the outline's outer
                            // edge at radius.
                            circleRadius -= this.selectedStrokeWidth / 2;
                        } else {
                            circleRadius -= this.normalStrokeWidth / 2;
                        }
                    }
                    canvas.drawCircle(rd * (i + 1) - rd / 2 + gapX,
                            this.getHeight() / 2, circleRadius, paint);
                    break;
                }
            }
        }
        if (lastMeasuredTotal != this.total) {
            // The width uses the bar slot width for both shapes, minus one trailing gap.
            this.setMeasuredDimension((int) (this.total * unit - gap),
                    this.getHeight());
            lastMeasuredTotal = this.total;
        }
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
        this.postInvalidate();
    }

    public void setShape(IndicatorShape shape) {
        this.shape = shape;
    }

    public void setTotal(int total) {
        this.total = total;
        this.postInvalidate();
    }

    /**
     * 自定义指示器的形状.
     */
    public enum IndicatorShape {
        ShapeCircle(0), ShapeRect(1);
        public final int value;

        IndicatorShape(int value) {
            this.value = value;
        }

        /**
         * Linear search over the constants; returns null when no value matches.
         */
        public static IndicatorShape fromValue(int value) {
            for (IndicatorShape constant : values()) {
                if (constant.value == value) {
                    return constant;
                }
            }
            return null;
        }
    }

}
