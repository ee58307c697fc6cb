package com.cw.gamebox.view.nested;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The tab row of a {@link NestedParentRecyclerView}: a pager of child lists, inflated from a layout.
 */
public abstract class NestedBaseChildViewHolder<T> extends RecyclerView.ViewHolder {

    public NestedBaseChildViewHolder(ViewGroup parent, int layoutRes) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    public abstract void bind(T data);

    /** The child list of the tab now showing. */
    public abstract NestedChildRecyclerView getChildRecyclerView();
}
