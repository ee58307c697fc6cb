/*
 * Builds a SpannableString copy of a text with one span applied over a range.
 */
package com.cw.gamebox.common;

import android.text.SpannableString;
import android.text.Spanned;

/**
 * 富文本工具。
 */
public class SpannableUtils {

    /**
     * 返回 text 的一份 SpannableString，[start, end) 这段文字套上 span。
     */
    public static SpannableString applySpan(CharSequence text, int start, int end, Object span) {
        SpannableString spannable = new SpannableString(text);
        // EXCLUSIVE_EXCLUSIVE means text later inserted at either edge of [start, end) does not
        // take the span.
        spannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
