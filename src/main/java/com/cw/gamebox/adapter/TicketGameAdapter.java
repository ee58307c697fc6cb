/*
 * Lists games with an icon and a name, and checks every game whose app id equals selectedId.
 * setSelectedId redraws the rows, so the check moves to the new choice.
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
import com.cw.gamebox.model.GameInfo2;

import java.util.List;

/**
 * Games a ticket can be claimed for; one of them (by app id, 0 = none) is marked as chosen.
 */
public class TicketGameAdapter extends BaseAdapter {

    private final List<GameInfo2> games;
    /**
     * Starts at 0. The check shows on any game whose app id equals this value.
     */
    private int selectedId = 0;

    public TicketGameAdapter(List<GameInfo2> games) {
        this.games = games;
    }

    public GameInfo2 getGame(int position) {
        // An out-of-range position, including any position on a null list, returns null instead of
        // throwing; getItem relies on this.
        return position >= 0 && position < getCount() ? games.get(position) : null;
    }

    public int getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return games == null ? 0 : games.size();
    }

    @Override
    public Object getItem(int position) {
        return getGame(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_ticket_game, parent, false);
        }
        GameInfo2 game = games.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.item_icon);
        Glide.with(icon).load(game.getIconUrl()).placeholder(R.drawable.bg_icon_on_loading).into(icon);
        ((TextView) convertView.findViewById(R.id.item_name)).setText(game.getName());
        // INVISIBLE rather than GONE keeps the row's layout the same whether or not it is checked.
        convertView.findViewById(R.id.item_check).setVisibility(game.getAppId() == selectedId ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
