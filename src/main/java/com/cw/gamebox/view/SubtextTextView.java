/*
 * Paints an extra string after a text view's centered label, with a size and padding given in dip
 * and an alpha set by the caller. Each setter stores the pixel value and invalidates. onDraw draws
 * the normal text first, creates the sub-text paint once from the view's own paint, and re-applies
 * the label color and the chosen alpha on every frame.
 */
package com.cw.gamebox.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class SubtextTextView extends TextView {

    private float subTextSize;
    private String subText;
    private TextPaint subTextPaint;
    private float subTextPadding;
    /**
     * Defaults to 128; setSubTextAlpha keeps it within 0 to 255.
     */
    private int subTextAlpha = 128;


    public SubtextTextView(Context context) {
        super(context);
    }

    public SubtextTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubtextTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSubText(String subText) {
        this.subText = subText;
        invalidate();
    }

    /**
     * Dip to pixels through the display metrics, e.g. 14 at density 3.0 gives 42 px; a missing
     * context falls back to system resources. A paint that already exists is resized here, since
     * onDraw sizes it only when creating it.
     */
    public void setSubTextSizeDip(float subTextSize) {
        Context context = getContext();
        Resources res;
        if (context == null) {
            res = Resources.getSystem();
        } else {
            res = context.getResources();
        }
        this.subTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, subTextSize, res.getDisplayMetrics());
        if (subTextPaint != null) {
            subTextPaint.setTextSize(this.subTextSize);
        }
        invalidate();
    }

    public void setSubTextPadding(float padding) {
        Context context = getContext();
        Resources res;
        if (context == null) {
            res = Resources.getSystem();
        } else {
            res = context.getResources();
        }
        this.subTextPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, res.getDisplayMetrics());
        invalidate();
    }

    /**
     * Values outside 0..255 are ignored without a redraw.
     */
    public void setSubTextAlpha(int subTextAlpha) {
        if (subTextAlpha >= 0 && subTextAlpha <= 255) {
            this.subTextAlpha = subTextAlpha;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing beyond the normal text is drawn for a null or empty sub-text.
        if (subText == null || subText.length() <= 0) {
            return;
        }
        Paint.FontMetrics fontMetrics;
        if (subTextPaint == null) {
            subTextPaint = new TextPaint(getPaint());
            subTextPaint.setTextSize(subTextSize);
        }
        subTextPaint.setColor(getPaint().getColor());
        subTextPaint.setAlpha(subTextAlpha);
        canvas.save();
        // Shift by the scroll offset so the sub-text does not move with scrolled content, then put
        // the origin at the center.
        canvas.translate(getScrollX(), getScrollY());
        //-----居中绘制-------------vv
        canvas.translate((float) getWidth() / 2f, (float) getHeight() / 2f);
        int text_len = (int) getPaint().measureText(getText().toString().trim());
        fontMetrics = getPaint().getFontMetrics();
        // Baseline offset from center, taken from the label's own metrics: top -40 and descent 10
        // give |-30| / 2 = 15 px below.
        float half_text_height = Math.abs(fontMetrics.top + fontMetrics.descent) / 2;
        // Float division keeps the half width exact, so a 101 px label starts the sub-text 50.5 px
        // plus padding right of center.
        canvas.drawText(subText, (float) text_len / 2f + subTextPadding, half_text_height, subTextPaint);
        canvas.restore();
    }

}
