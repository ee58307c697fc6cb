/*
 * A generic RecyclerView adapter over a caller-owned list, where every row is inflated from one
 * layout and bound through the abstract convert. onCreateViewHolder adds tap and long-press
 * handlers to each new row. At event time those handlers read the holder's current adapter
 * position and pass the matching item to the ItemClickListener. The list is shared with the caller
 * rather than copied, so after changing it the caller has to trigger the usual notify call.
 */
package com.cw.gamebox.common.adapter.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cw.gamebox.common.adapter.ViewHolder;

import java.util.List;

/**
 * RecyclerView adapter over a list, every row from one layout; subclasses fill a row in
 * {@link #convert}. Taps and long presses go to the {@link ItemClickListener}.
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    protected final Context context;
    protected final int layoutId;
    protected final List<T> items;
    /**
     * May be null or replaced at any time. The row handlers read it at each event, so handlers on
     * rows created earlier still pick up a new listener.
     */
    private ItemClickListener onItemClickListener;

    public CommonAdapter(Context context, int layoutId, List<T> items) {
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
    }

    public abstract void convert(ViewHolder holder, T item);

    public void setOnItemClickListener(ItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so that the layout's size parameters resolve.
        final ViewHolder holder = new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not captured at creation, because
                // holders are reused across positions. NO_POSITION covers a row being removed or
                // not yet laid out.
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(parent, v, items.get(position), position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    // Returns the listener's answer, so a long press it does not consume can still
                    // reach other handlers. With no listener, it returns false.
                    return onItemClickListener.onItemLongClick(parent, v, items.get(position), position);
                }
                return false;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        convert(holder, items.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows. onBindViewHolder is then never called, so it has no
        // null check of its own.
        return items == null ? 0 : items.size();
    }
}
