/*
 * Shows GiftPackItem games with their icon, name and pack count in a ListView. Rows set no click
 * handling of their own. The adapter keeps the caller's list, and a null list counts as empty.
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
import com.cw.gamebox.model.GiftPackItem;

import java.util.List;

/**
 * Games with gift packs: icon, name and how many packs the game has. The list is the caller's own.
 */
public class GiftPackListAdapter extends BaseAdapter {

    private final List<GiftPackItem> items;

    public GiftPackListAdapter(List<GiftPackItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is never asked for a position in it.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // A position outside the list gives null; this also covers a null list, where getCount is
        // zero.
        return position >= 0 && position < getCount() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_giftpack_game, parent, false);
        }
        GiftPackItem item = items.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.item_icon);
        // The placeholder shows while loading; no error drawable is set for a failed load.
        Glide.with(icon).load(item.getIconUrl()).placeholder(R.drawable.bg_icon_on_loading).into(icon);
        ((TextView) convertView.findViewById(R.id.item_name)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.item_num)).setText(
                convertView.getContext().getString(R.string.string_num_giftpack, item.getNum()));
        return convertView;
    }
}
