/*
 * Reserves a 20 dp strip at the right edge by widening the right padding. The view draws an × in
 * that strip while the field is focused and not empty, and clears the text when a touch is lifted
 * inside it. A text watcher redraws after each edit so the mark appears and disappears as the text
 * becomes empty or not.
 */
package com.cw.gamebox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear mark ("×") at its right end while it has focus and text; tapping the
 * mark empties the field.
 */
public class XEditText extends EditText {

	private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int markSize;

	public XEditText(Context context) {
		this(context, null);
	}

	public XEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		markSize = (int) (20 * density);
		markPaint.setColor(0xFF999999);
		markPaint.setStrokeWidth(2 * density);
		// The extra right padding keeps text from running under the mark, which is centred
		// markSize/2 in from the inner edge of the right padding.
		setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight() + markSize, getPaddingBottom());
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Redraws so that markShown is checked again after the text changes.
				invalidate();
			}
		});
	}

	private boolean markShown() {
		return isFocused() && getText() != null && getText().length() > 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (markShown()) {
			// Scroll offsets are added because the canvas follows the scrolled text; e.g. width
			// 600, paddingRight 60 and markSize 60 with no scroll give cx 570.
			float cx = getScrollX() + getWidth() - getPaddingRight() + markSize / 2f;
			float cy = getScrollY() + getHeight() / 2f;
			// h is a quarter of markSize, so each stroke of the × spans half the mark.
			float h = markSize / 4f;
			canvas.drawLine(cx - h, cy - h, cx + h, cy + h, markPaint);
			canvas.drawLine(cx - h, cy + h, cx + h, cy - h, markPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_UP is tested; the down and moves of that touch have already gone to the
		// EditText.
		if (markShown() && event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() >= getWidth() - getPaddingRight()) {
			setText("");
			// Consumed so the lift does not also place the cursor.
			return true;
		}
		return super.onTouchEvent(event);
	}
}
