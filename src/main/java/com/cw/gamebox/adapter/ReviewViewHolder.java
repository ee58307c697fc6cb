/*
 * Looks up the index, title and remark text views of a review row once, and fills the title and
 * view count from a BbsThread.
 */
package com.cw.gamebox.adapter;

import android.view.View;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.model.BbsThread;

/**
 * 评论类型ViewHolder绑定
 *
 */
class ReviewViewHolder
{
    TextView indexText;
    TextView titleText;
    TextView remarkText;
    final ReviewAdapter adapter;
    public ReviewViewHolder(ReviewAdapter adapter, View view)
    {
        this.adapter = adapter;
        indexText = (TextView)view.findViewById(R.id.item_index);
        titleText = (TextView)view.findViewById(R.id.item_title);
        remarkText = (TextView)view.findViewById(R.id.item_remark);
    }

    /**
     * A null thread leaves the row unchanged. A null title shows as empty, and the remark shows
     * the view count as a plain number, for example 120.
     */
    public void bind(BbsThread bean)
    {
        if (bean != null)
        {
            titleText.setText((bean.getTitle() == null) ? "" : bean.getTitle());
            remarkText.setText(Integer.toString(bean.getViews()));
        }
    }
}
