package com.cw.gamebox.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal RecyclerView placed inside a paging or scrolling parent. ViewPagerInsideHorizontal
 * recognises it and leaves horizontal drags over it to the list instead of turning the page.
 */
public class RecyclerViewHorInScore extends RecyclerView {

    public RecyclerViewHorInScore(Context context) {
        super(context);
    }

    public RecyclerViewHorInScore(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewHorInScore(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
