/*
 * Binds one list row that shows two game categories side by side. Both halves use the owning
 * adapter as their click listener. Each half's tag carries its GameType so that listener can tell
 * which item was tapped, and a half with a null tag has no item. bind takes a list of one or two
 * items.
 */
package com.cw.gamebox.adapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.model.GameType;

import java.util.List;

/**
 * 游戏类别成对出现item视图holder
 */
class PairItemHolder {
    final TabGameTypeAdapter owner;
    private LinearLayout layout1;
    private ImageView icon1;
    private TextView name1;
    private TextView remark1;
    private LinearLayout layout2;
    private ImageView icon2;
    private TextView name2;
    private TextView remark2;

    public PairItemHolder(TabGameTypeAdapter owner, View view) {
        this.owner = owner;
        layout1 = (LinearLayout) view.findViewById(R.id.item_layout1);
        icon1 = (ImageView) view.findViewById(R.id.item_icon1);
        name1 = (TextView) view.findViewById(R.id.item_name1);
        remark1 = (TextView) view.findViewById(R.id.item_remark1);
        layout2 = (LinearLayout) view.findViewById(R.id.item_layout2);
        icon2 = (ImageView) view.findViewById(R.id.item_icon2);
        name2 = (TextView) view.findViewById(R.id.item_name2);
        remark2 = (TextView) view.findViewById(R.id.item_remark2);
        // Listeners are set once per holder and only the tags change on bind, so the same listener
        // serves every item the row shows.
        layout1.setOnClickListener(owner);
        layout2.setOnClickListener(owner);
    }

    public void bind(List<GameType> pair) {
        if (pair != null && pair.size() > 0) {
            layout1.setTag(pair.get(0));
            ImageLoader.getInstance().displayImage(pair.get(0).getPic(), icon1, owner.options);
            name1.setText(pair.get(0).getTitle());
            remark1.setText(pair.get(0).getRemark());
            // A single item fills only the first half: the second is hidden and its tag cleared so
            // an item from an earlier bind cannot be reported.
            if (pair.size() == 1) {
                layout2.setVisibility(View.INVISIBLE);
                layout2.setTag(null);
            } else {
                // Visibility is restored because an earlier single-item bind may have left this
                // half invisible.
                layout2.setVisibility(View.VISIBLE);
                layout2.setTag(pair.get(1));
                ImageLoader.getInstance().displayImage(pair.get(1).getPic(), icon2, owner.options);
                name2.setText(pair.get(1).getTitle());
                remark2.setText(pair.get(1).getRemark());
            }
        } else {
            // A null or empty pair clears both tags, but text, images and visibility keep whatever
            // the last bind left.
            layout1.setTag(null);
            layout2.setTag(null);
        }
    }
    
}
