package com.cw.gamebox.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Article or comment text shown folded to a few lines, ending in "…"; a tap on it goes to
 * its click listener (which opens the full text). Style 1 content is HTML, style 0 plain text.
 */
public class ArticleContentFolderView extends TextView {

	private static final int FOLDED_LINES = 4;

	public ArticleContentFolderView(Context context) {
		this(context, null);
	}

	public ArticleContentFolderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMaxLines(FOLDED_LINES);
		setEllipsize(TextUtils.TruncateAt.END);
	}

	public void setContent(String content, int style) {
		if (content == null) {
			content = "";
		}
		if (style == 1) {
			setText(Html.fromHtml(content));
		} else {
			setText(content);
		}
		setTypeface(Typeface.DEFAULT);
	}
}
