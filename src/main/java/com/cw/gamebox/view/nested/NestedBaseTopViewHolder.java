package com.cw.gamebox.view.nested;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Header row of a {@link NestedParentRecyclerView}, inflated from a layout.
 */
public abstract class NestedBaseTopViewHolder<T> extends RecyclerView.ViewHolder {

    public NestedBaseTopViewHolder(ViewGroup parent, int layoutRes) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    public abstract void bind(T data);
}
