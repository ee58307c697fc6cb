/*
 * List adapter that shows Archive items, inflating the row layout only when no recycled view is
 * given and letting ArchiveItemHolder fill each row. Images use shared display options that show a
 * loading drawable and cache both in memory and on disk.
 */
package com.cw.gamebox.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cw.gamebox.R;
import com.cw.gamebox.model.Archive;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯类型适配器
 *
 */
public class ArchiveListAdapter extends BaseAdapter
{
    private List items;
    private Context context;
    DisplayImageOptions options = null;// 设置图片显示相关参数
    public ArchiveListAdapter(List items)
    {
        // A null list is replaced by an empty one, so getCount returns 0 instead of failing.
        this.items = (items == null) ? new ArrayList() : items;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg_image_on_loading)
                .cacheInMemory(true)
                .cacheOnDisk(true).build();
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return getArchiveAt(position);
    }

    public Archive getArchiveAt(int position)
    {
        // Out-of-range positions give null instead of throwing, and getView passes whatever comes
        // back straight to the holder's bind.
        if (position < 0 || position >= this.getCount())
        {
            return null;
        }

        return (Archive) items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ArchiveItemHolder holder;

        // The context is taken from the first parent, because the constructor receives none.
        if (context == null)
        {
            context = parent.getContext();
        }

        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_archives, parent, false);
            holder = new ArchiveItemHolder(this, convertView);
            convertView.setTag(holder);
        }
        else
        {
            // A reused row already carries its holder as a tag, so no inflation or view lookup is
            // repeated.
            holder = (ArchiveItemHolder)convertView.getTag();
        }

        Archive item = getArchiveAt(position);
        holder.bind(item);

        return convertView;
    }
}
