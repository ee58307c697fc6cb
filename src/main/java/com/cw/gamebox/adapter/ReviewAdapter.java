/*
 * List adapter that shows BbsThread items as a numbered list. Each row gets its 1-based index,
 * with its own background for each of the first three and one shared background after that.
 * ReviewViewHolder fills in the title and view count. Rows use the same text layout as the ranking
 * list, but with the remark icon shown as a review icon.
 */
package com.cw.gamebox.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.model.BbsThread;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论类型适配器
 *
 */
public class ReviewAdapter extends BaseAdapter
{
    private List items;
    public ReviewAdapter(List items)
    {
        // A null list becomes an empty one, so the count and position checks stay valid.
        this.items = (items == null) ? new ArrayList() : items;
    }

    public int getCount()
    {
        return items.size();
    }

    public Object getItem(int position)
    {
        return getReviewAt(position);
    }

    public BbsThread getReviewAt(int position)
    {
        // Positions outside the list give null, and ReviewViewHolder.bind then leaves the row's
        // text as it was.
        if (position < 0 || position >= this.getCount())
        {
            return null;
        }

        return (BbsThread) items.get(position);
    }

    public long getItemId(int position)
    {
        return 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ReviewViewHolder holder;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_item_module_text, null);
            holder = new ReviewViewHolder(this, convertView);
            convertView.setTag(holder);

            // The remark icon is made visible and given its image only at inflation. A recycled
            // row keeps both settings.
            convertView.findViewById(R.id.item_icon_remark).setVisibility(
                View.VISIBLE);
            convertView.findViewById(R.id.item_icon_remark)
                .setBackgroundResource(R.drawable.ic_review);
        }
        else
        {
            holder = (ReviewViewHolder)convertView.getTag();
        }

        BbsThread bean = getReviewAt(position);
        holder.bind(bean);

        // 前3条使用单独的背景
        holder.indexText = (TextView)convertView.findViewById(R.id.item_index);
        // The shown index is position plus one. For example, position 2 shows 3 with the third
        // background.
        holder.indexText.setText(Integer.toString(position + 1));
        if (position == 0)
        {
            holder.indexText
                .setBackgroundResource(R.drawable.bg_public_list_index_1);
        }
        else if (position == 1)
        {
            holder.indexText
                .setBackgroundResource(R.drawable.bg_public_list_index_2);
        }
        else if (position == 2)
        {
            holder.indexText
                .setBackgroundResource(R.drawable.bg_public_list_index_3);
        }
        else
        {
            // The else branch resets the background, so a view recycled from a top-three row does
            // not keep that row's special background.
            holder.indexText
                .setBackgroundResource(R.drawable.bg_public_list_index_more);
        }

        return convertView;
    }

}
