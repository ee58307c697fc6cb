/*
 * Builds one ellipsized line from an optional label and a title: the label, padded by a space on
 * each side, gets orange-background white-text spans, then a plain space and the title follow.
 */
package com.cw.gamebox.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One line of a pinned article: its label (e.g. "置顶") as a coloured tag, then its title.
 */
public class ArticleContentView extends TextView {

	public ArticleContentView(Context context) {
		this(context, null);
	}

	public ArticleContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.END);
	}

	public void setContent(String title, String label) {
		SpannableStringBuilder text = new SpannableStringBuilder();
		if (!TextUtils.isEmpty(label)) {
			text.append(' ').append(label).append(' ');
			// Spans end at the padded label, e.g. " 置顶 " covers 0..4, so the next space and title
			// stay unstyled.
			text.setSpan(new BackgroundColorSpan(0xFFFF6A3D), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			text.append(' ');
		}
		// A null title leaves only the tag.
		if (title != null) {
			text.append(title);
		}
		setText(text);
	}
}
