/*
 * Shows ticket rows and forwards a tap on a row's button, with that row's ticket, to the listener.
 * bindTicket does the filling and is package-visible, so other adapters using the list_item_ticket
 * layout can reuse it. It stores the ticket on the button, and onClick reads it back. The button
 * label follows the ticket's state, and showButton can hide the button entirely.
 */
package com.cw.gamebox.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cw.gamebox.R;
import com.cw.gamebox.model.TicketInfo;

import java.util.List;

/**
 * Rows of tickets (vouchers): icon, title, value, validity and a button. The button hands the
 * row's ticket to the listener (claim or open); without a listener it is hidden. The list is the
 * caller's own and is changed by the caller.
 */
public class TicketListAdapter extends BaseAdapter implements View.OnClickListener {

    public interface OnTicketClickListener {
        void onTicketClick(TicketInfo ticket);
    }

    private final List<TicketInfo> tickets;
    private final OnTicketClickListener listener;

    public TicketListAdapter(List<TicketInfo> tickets, OnTicketClickListener listener) {
        this.tickets = tickets;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return tickets == null ? 0 : tickets.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= 0 && position < getCount() ? tickets.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_ticket, parent, false);
            // The one click listener is attached at inflation. The tag set in bindTicket tells it
            // which ticket a recycled row now holds.
            convertView.findViewById(R.id.item_btn).setOnClickListener(this);
        }
        // The button is shown only when a listener exists, since without one taps would do
        // nothing.
        bindTicket(convertView, (TicketInfo) getItem(position), listener != null);
        return convertView;
    }

    /** Fills a list_item_ticket row; the button carries the ticket as its tag. */
    static void bindTicket(View view, TicketInfo ticket, boolean showButton) {
        ImageView icon = (ImageView) view.findViewById(R.id.item_icon);
        // A null or empty URL shows the loading placeholder directly instead of starting a Glide
        // load.
        if (ticket.getIconUrl() != null && ticket.getIconUrl().length() > 0) {
            Glide.with(icon).load(ticket.getIconUrl()).placeholder(R.drawable.bg_icon_on_loading).into(icon);
        } else {
            icon.setImageResource(R.drawable.bg_icon_on_loading);
        }
        ((TextView) view.findViewById(R.id.item_title)).setText(ticket.getTitle());
        ((TextView) view.findViewById(R.id.item_type)).setText(ticket.getTypeName());
        // coupon type 2 is a discount, the others an amount in yuan
        ((TextView) view.findViewById(R.id.item_facevalue)).setText(ticket.getCouponType() == 2
                ? ticket.getBalance() + view.getContext().getString(R.string.string_currency_discount)
                : ticket.getFaceValue() + view.getContext().getString(R.string.string_currency_rmb));
        ((TextView) view.findViewById(R.id.item_validity)).setText(ticket.getValidity());
        ((TextView) view.findViewById(R.id.item_tips)).setText(ticket.getReceiveTips());
        TextView button = (TextView) view.findViewById(R.id.item_btn);
        button.setTag(ticket);
        button.setVisibility(showButton ? View.VISIBLE : View.GONE);
        // Order matters. An invalid ticket shows expired even if its status is 1; otherwise status
        // 1 shows received; only after that does isReceivable choose between ticket_state_receive
        // and ticket_state_view.
        if (!ticket.isValid()) {
            button.setText(R.string.ticket_state_expired);
        } else if (ticket.getStatus() == 1) {
            button.setText(R.string.ticket_state_received);
        } else {
            button.setText(ticket.isReceivable() ? R.string.ticket_state_receive : R.string.ticket_state_view);
        }
    }

    @Override
    public void onClick(View v) {
        // The instanceof check rejects a button whose tag is null or not a TicketInfo.
        if (listener != null && v.getTag() instanceof TicketInfo) {
            listener.onTicketClick((TicketInfo) v.getTag());
        }
    }
}
