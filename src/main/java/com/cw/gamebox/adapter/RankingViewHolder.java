/*
 * Looks up the index, title and remark text views of a ranking row once, and fills the title and
 * remark from an Archive. RankingAdapter sets the index itself.
 */
package com.cw.gamebox.adapter;

import android.view.View;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.common.TimeUtil;
import com.cw.gamebox.model.Archive;

/**
 * 资讯类型ViewHolder绑定
 *
 */
class RankingViewHolder
{
    TextView indexText;
    TextView titleText;
    TextView remarkText;
    final RankingAdapter adapter;
    public RankingViewHolder(RankingAdapter adapter, View view)
    {
        this.adapter = adapter;
        indexText = (TextView)view.findViewById(R.id.item_index);
        titleText = (TextView)view.findViewById(R.id.item_title);
        remarkText = (TextView)view.findViewById(R.id.item_remark);
    }

    /**
     * A null item leaves both texts unchanged. A null title shows as empty. The remark shows the
     * publish date as month-day, for example 03-15, or stays empty when there is no date.
     */
    public void bind(Archive item)
    {
        if (item != null)
        {
            titleText.setText((item.getTitle() == null) ? "" : item
                .getTitle());
            if (item.getPubDate() != null)
            {
                remarkText.setText(TimeUtil.format(item.getPubDate(),
                    "MM-dd"));
            }
            else
            {
                remarkText.setText("");
            }
        }
    }
}
