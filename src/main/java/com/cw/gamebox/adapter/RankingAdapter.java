/*
 * List adapter that shows Archive items as a numbered ranking. Each row gets its 1-based index,
 * with its own background for each of the first three positions and one shared background for the
 * rest. RankingViewHolder fills in the title and publish date.
 */
package com.cw.gamebox.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.model.Archive;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯类型适配器
 *
 */
public class RankingAdapter extends BaseAdapter
{
    private List items;
    private int mode = 0;
    public RankingAdapter(List items, int type)
    {
        // A null list becomes an empty one, so the count and position checks stay valid.
        this.items = (items == null) ? new ArrayList() : items;
        this.mode = type;
    }

    public int getCount()
    {
        return items.size();
    }

    public Object getItem(int position)
    {
        return getRankItemAt(position);
    }

    public Archive getRankItemAt(int position)
    {
        // Positions outside the list give null, and RankingViewHolder.bind then leaves the row's
        // text as it was.
        if (position < 0 || position >= this.getCount())
        {
            return null;
        }

        return (Archive) items.get(position);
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
        RankingViewHolder holder;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_item_module_text, null);
            holder = new RankingViewHolder(this, convertView);
            convertView.setTag(holder);

            // The remark icon is hidden only when the row is inflated. This adapter never shows it
            // again, so recycled rows keep it hidden.
            convertView.findViewById(R.id.item_icon_remark)
                .setVisibility(View.GONE);
        }
        else
        {
            holder = (RankingViewHolder)convertView.getTag();
        }

        // a fresh holder is bound on every call
        holder = new RankingViewHolder(this, convertView);
        Archive item = getRankItemAt(position);
        holder.bind(item);

        // 前3条使用单独的背景
        holder.indexText = (TextView)convertView.findViewById(R.id.item_index);
        // The shown index is position plus one. For example, position 0 shows 1 with the first
        // background, and position 3 shows 4 with the shared one.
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
