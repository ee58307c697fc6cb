/*
 * Shows each GiftPackItem as a game header followed by one row per GiftPack, all inside a single
 * ListView row. Taps go to OnGiftPackItemClickListener with either the game's app id or the tapped
 * pack. The pack container is emptied and refilled on every getView, so a recycled row never keeps
 * an earlier game's packs. Each pack row shows its name and remark, a percentage bar with a count
 * of getExpNums over getTotalNums, and a receive button.
 */
package com.cw.gamebox.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cw.gamebox.R;
import com.cw.gamebox.model.GiftPack;
import com.cw.gamebox.model.GiftPackItem;

import java.util.List;

/**
 * Gift packs grouped by game: a game row (icon and name open the game, "more" its gift pack list)
 * followed by the game's packs, each opening its detail, with a receive button.
 */
public class GiftPackListAdapter2 extends BaseAdapter {

    public interface OnGiftPackItemClickListener {
        void onGameClick(int appId);

        void openGiftPackList(int appId);

        void onItemClick(GiftPack giftPack);

        void onButtonClick(GiftPack giftPack);
    }

    private final List<GiftPackItem> groups;
    private final OnGiftPackItemClickListener listener;

    public GiftPackListAdapter2(List<GiftPackItem> groups, OnGiftPackItemClickListener listener) {
        this.groups = groups;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return groups == null ? 0 : groups.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= 0 && position < getCount() ? groups.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is fetched once per call and also used to build each pack row.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_giftpack_group, parent, false);
        }
        final GiftPackItem group = groups.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.item_icon);
        Glide.with(icon).load(group.getIconUrl()).placeholder(R.drawable.bg_icon_on_loading).into(icon);
        ((TextView) convertView.findViewById(R.id.item_name)).setText(group.getName());
        // One listener is shared by the icon and the name. It captures this position's group and
        // is set again on each bind, so a recycled row opens the game it now shows.
        View.OnClickListener openGame = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onGameClick(group.getAppId());
            }
        };
        icon.setOnClickListener(openGame);
        convertView.findViewById(R.id.item_name).setOnClickListener(openGame);
        // The "more" view passes the same app id but calls openGiftPackList instead.
        convertView.findViewById(R.id.item_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openGiftPackList(group.getAppId());
            }
        });
        LinearLayout packs = (LinearLayout) convertView.findViewById(R.id.item_packs);
        // Removes the pack rows from the last bind before this group's packs are added.
        packs.removeAllViews();
        if (group.getGiftPacks() != null) {
            for (final GiftPack pack : group.getGiftPacks()) {
                View row = inflater.inflate(R.layout.list_item_giftpack, packs, false);
                // Pack rows hide the icon that the pack row layout provides.
                row.findViewById(R.id.item_icon).setVisibility(View.GONE);
                ((TextView) row.findViewById(R.id.item_name)).setText(pack.getPackName());
                ((TextView) row.findViewById(R.id.item_remark)).setText(pack.getRemark());
                // The bar takes an integer percentage of exp over total. For example, 3 of 8 gives
                // 300 / 8 = 37 and the text reads "3/8". A total of zero or below gives 0, which
                // avoids dividing by zero.
                int total = pack.getTotalNums();
                ((android.widget.ProgressBar) row.findViewById(R.id.item_progress_bar))
                        .setProgress(total > 0 ? pack.getExpNums() * 100 / total : 0);
                ((TextView) row.findViewById(R.id.item_progress_txt)).setText(pack.getExpNums() + "/" + total);
                ((TextView) row.findViewById(R.id.item_btn)).setText(R.string.giftpack_center_receive);
                // A tap on the pack row goes to onItemClick; the button has its own listener, so
                // taps on it go to onButtonClick instead.
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(pack);
                    }
                });
                row.findViewById(R.id.item_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onButtonClick(pack);
                    }
                });
                packs.addView(row);
            }
        }
        return convertView;
    }
}
