/*
 * Draws a drawable divider under every row except the adapter's last. getItemOffsets reserves the
 * divider's intrinsic height below each such row, and onDraw paints the divider there across the
 * list's padded width. Nothing is reserved or drawn until setDivider supplies a drawable.
 */
package com.cw.gamebox.view.beta;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider between the rows of an article list (none after the last row).
 */
public class ArticleItemDecoration extends RecyclerView.ItemDecoration {

	private Drawable divider;

	public ArticleItemDecoration(Activity activity) {
	}

	public void setDivider(Drawable divider) {
		this.divider = divider;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// A row being removed can report NO_POSITION (-1), which compares as below the last index.
		int position = parent.getChildAdapterPosition(view);
		if (divider != null && parent.getAdapter() != null && position < parent.getAdapter().getItemCount() - 1) {
			outRect.set(0, 0, 0, divider.getIntrinsicHeight());
		} else {
			outRect.setEmpty();
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		if (divider == null || parent.getAdapter() == null) {
			return;
		}
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();
		int last = parent.getAdapter().getItemCount() - 1;
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			// Same test as getItemOffsets, so no divider is drawn where no space was reserved.
			if (parent.getChildAdapterPosition(child) >= last) {
				continue;
			}
			// Adding the bottom margin starts the divider below the margin, inside the space
			// reserved by the offset.
			int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
			divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
			divider.draw(c);
		}
	}
}
