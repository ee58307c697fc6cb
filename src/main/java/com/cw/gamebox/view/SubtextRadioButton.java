/*
 * Draws a second, separately sized string beside the centered label of a radio button. The setters
 * convert dip values to pixels and invalidate. onDraw lets RadioButton paint itself first. It then
 * builds the sub-text paint once from the button's own paint and recolors it on every frame: alpha
 * 255 when checked and 128 otherwise, so the sub-text follows the label color and the checked
 * state.
 */
package com.cw.gamebox.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RadioButton;

public class SubtextRadioButton extends RadioButton {

    /**
     * Pixels, set only by setSubTextSizeDip; it stays 0 until then and is copied into subTextPaint
     * when onDraw creates the paint.
     */
    private float subTextSize;
    private String subText;
    private TextPaint subTextPaint;
    private float subTextPadding;


    public SubtextRadioButton(Context context) {
        super(context);
    }

    public SubtextRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubtextRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSubText(String subText) {
        this.subText = subText;
        invalidate();
    }

    /**
     * Converts with the display metrics, e.g. 12 dip at density 2.0 gives 24 px; system resources
     * stand in when there is no context. A paint that already exists is resized here, because
     * onDraw sizes it only on creation.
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

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A null or empty sub-text leaves only the normal button drawing.
        if (subText == null || subText.length() <= 0) {
            return;
        }
        Paint.FontMetrics fontMetrics;
        if (subTextPaint == null) {
            subTextPaint = new TextPaint(getPaint());
            subTextPaint.setTextSize(subTextSize);
        }
        subTextPaint.setColor(getPaint().getColor());
        subTextPaint.setAlpha(isChecked() ? 255 : 128);
        canvas.save();
        // Cancel the scroll offset so the sub-text stays put when content scrolls, then move the
        // origin to the view's center.
        canvas.translate(getScrollX(), getScrollY());
        //-----居中绘制-------------vv
        canvas.translate(getWidth() / 2, getHeight() / 2);
        int text_len = (int) getPaint().measureText(getText().toString().trim());
        fontMetrics = getPaint().getFontMetrics();
        // Baseline below center, from the label's metrics rather than the sub-text's: top -40 and
        // descent 10 give 15 px.
        float half_text_height = Math.abs(fontMetrics.top + fontMetrics.descent) / 2;
        // Starts half the trimmed label width plus padding right of center; integer division, so a
        // 101 px label gives 50.
        canvas.drawText(subText, text_len / 2 + subTextPadding, half_text_height, subTextPaint);
        canvas.restore();
    }

}
