/*
 * A MetricAffectingSpan that sets a fixed color and text size. The size is converted from sp to
 * pixels once, when the span is built.
 */
package com.cw.gamebox.common;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.TypedValue;

/**
 * 给一段文字设置颜色和字号（sp），例如回复里 "@昵称：" 的前缀。
 */
public class TextColorSpan extends MetricAffectingSpan {

    private final int color;

    private final float textSizePx;

    public TextColorSpan(Context context, int color, int textSizeSp) {
        this.color = color;
        // Converts with the display metrics current at construction, including the user's font
        // scale. A later scale change does not update it.
        this.textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setColor(color);
        tp.setTextSize(textSizePx);
    }

    @Override
    public void updateMeasureState(TextPaint tp) {
        // Sets the size here as well so that line measurement and layout match the drawn size.
        // Color does not affect measuring.
        tp.setTextSize(textSizePx);
    }
}
