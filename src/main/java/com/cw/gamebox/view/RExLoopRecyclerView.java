package com.cw.gamebox.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.cw.gamebox.ui.helper.HorizontalCycleLayoutManager;

/**
 * Endless horizontal carousel: items are laid out in a loop (the last is followed by the first)
 * and scrolling snaps one page at a time.
 */
public class RExLoopRecyclerView extends RecyclerView {

    private final RPagerSnapHelper snapHelper = new RPagerSnapHelper();

    public RExLoopRecyclerView(Context context) {
        this(context, null);
    }

    public RExLoopRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new HorizontalCycleLayoutManager());
        snapHelper.attachToRecyclerView(this);
    }

    public void setOnPageListener(RPagerSnapHelper.OnPageListener listener) {
        snapHelper.setOnPageListener(listener);
    }

    /** The page currently snapped into view. */
    public int getCurrentPosition() {
        return snapHelper.getCurrentPosition();
    }
}
