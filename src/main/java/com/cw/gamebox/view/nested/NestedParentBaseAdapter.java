/*
 * Maps each item's own type code to a row kind. Header items go to the subclass's top holder. The
 * tab item goes to a child holder whose height is forced to the parent's current height, so a
 * fully scrolled parent shows only that row. Binding picks its path by the holder's class, not by
 * the view type.
 */
package com.cw.gamebox.view.nested;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Adapter of a {@link NestedParentRecyclerView}: items of type {@link #TYPE_TOP} become header rows,
 * type {@link #TYPE_CHILD} the tab row, which is made as tall as the list.
 */
public abstract class NestedParentBaseAdapter<T extends NestedParentBaseAdapter.Item> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_TOP = 0;
    public static final int TYPE_CHILD = 1;

    public interface Item {
        int getItemType();
    }

    protected final List<T> items;

    public NestedParentBaseAdapter(List<T> items) {
        this.items = items;
    }

    public abstract RecyclerView.ViewHolder onCreateTopViewHolder(ViewGroup parent, int viewType);

    public abstract NestedBaseChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType);

    @Override
    public int getItemViewType(int position) {
        // The item decides its row kind; any value other than TYPE_CHILD is created through
        // onCreateTopViewHolder.
        return items.get(position).getItemType();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is ever created or bound from it.
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_CHILD) {
            NestedBaseChildViewHolder holder = onCreateChildViewHolder(parent, viewType);
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp == null) {
                lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getHeight());
            }
            // The height is overwritten even when the inflated layout already set one.
            // parent.getHeight() is read at creation time, so a parent not yet laid out gives a
            // row of height 0.
            lp.height = parent.getHeight();
            holder.itemView.setLayoutParams(lp);
            return holder;
        }
        return onCreateTopViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        T item = items.get(position);
        // A holder derived from neither base class, which onCreateTopViewHolder may return, is
        // left unbound here.
        if (holder instanceof NestedBaseTopViewHolder) {
            ((NestedBaseTopViewHolder<T>) holder).bind(item);
        } else if (holder instanceof NestedBaseChildViewHolder) {
            ((NestedBaseChildViewHolder<T>) holder).bind(item);
        }
    }
}
