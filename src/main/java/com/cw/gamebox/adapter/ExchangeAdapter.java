/*
 * Shows exchange records in the shared ticket row layout, filled by TicketListAdapter.bindTicket,
 * and reports taps and long presses on a row to the OnItemActionListener.
 */
package com.cw.gamebox.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cw.gamebox.R;
import com.cw.gamebox.model.TicketInfo;

import java.util.List;

/**
 * Exchange records: the tickets a code unlocked. A tap on a row (or its button) hands the record
 * to the listener, which claims it; a long press too.
 */
public class ExchangeAdapter extends BaseAdapter {

    public interface OnItemActionListener {
        void onItemClick(TicketInfo item);

        void onItemLongClick(TicketInfo item);
    }

    private final List<TicketInfo> items;
    private final OnItemActionListener listener;

    public ExchangeAdapter(List<TicketInfo> items, OnItemActionListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a position outside the list instead of throwing.
        return position >= 0 && position < getCount() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_ticket, parent, false);
        }
        final TicketInfo item = items.get(position);
        TicketListAdapter.bindTicket(convertView, item, true);
        // New listeners are built on every bind and capture the item, so a recycled row always
        // reports the record it currently shows.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        };
        convertView.setOnClickListener(click);
        // The row and its button share one listener, so both report the same tap.
        convertView.findViewById(R.id.item_btn).setOnClickListener(click);
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(item);
                }
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
        return convertView;
    }
}
