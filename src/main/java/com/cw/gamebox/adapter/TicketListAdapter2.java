package com.cw.gamebox.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cw.gamebox.R;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.model.TicketInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Today's tickets of the week/month card: the adapter keeps the tickets of the last page it was
 * given. A tap on a row's button hands the ticket on; a ticket that has expired since the page
 * came asks the listener for a fresh page instead.
 */
public class TicketListAdapter2 extends BaseAdapter implements View.OnClickListener {

    public interface TicketClickListener {
        void onTicketClick(TicketInfo ticket);

        void onPullRefresh();
    }

    private final List<TicketInfo> tickets = new ArrayList<TicketInfo>();
    private final TicketClickListener listener;

    public TicketListAdapter2(TicketClickListener listener) {
        this.listener = listener;
    }

    /** A page without a list clears the rows. */
    @SuppressWarnings("unchecked")
    public void setData(GameListResponse.TicketListPage page) {
        tickets.clear();
        if (page != null && page.getList() != null && page.getList().getList() != null) {
            tickets.addAll(page.getList().getList());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tickets.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= 0 && position < tickets.size() ? tickets.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_ticket, parent, false);
            convertView.findViewById(R.id.item_btn).setOnClickListener(this);
        }
        TicketListAdapter.bindTicket(convertView, tickets.get(position), true);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (listener == null || !(v.getTag() instanceof TicketInfo)) {
            return;
        }
        TicketInfo ticket = (TicketInfo) v.getTag();
        if (ticket.isValid()) {
            listener.onTicketClick(ticket);
        } else {
            listener.onPullRefresh();
        }
    }
}
