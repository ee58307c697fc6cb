/*
 * Grid adapter over a comma-separated keyword string, which the constructor splits once and caps
 * at a row limit. Each cell is a text view showing one keyword, and its holder is cached in the
 * view's tag.
 */
package com.cw.gamebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cw.gamebox.R;

import java.util.ArrayList;
import java.util.List;

public class KeywordGridAdapter extends BaseAdapter
{
    private List keywords = null;
    private Context context;
    private int maxCount;
    public KeywordGridAdapter(Context context, String keywords, int maxRows)
    {
        this.context = context;
        maxCount = maxRows;
        // Splitting follows String.split: empty pieces between commas are kept, trailing empty
        // pieces are dropped, and a null string throws.
        String[] arr = keywords.split(",");
        this.keywords = new ArrayList();
        for (int i = 0; i < arr.length; i++)
        {
            this.keywords.add(arr[i]);
            // The check runs after each add, so at most maxRows keywords are kept, and a maxRows
            // of 0 or less still keeps the first one. For example, "a,b,c" with 2 keeps a and b.
            if (this.keywords.size() >= maxCount)
            {
            	return;
            }
        }
    }

    public int getCount()
    {
        return keywords.size();
    }

    public Object getItem(int position)
    {
        return keywords.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        KeywordViewHolder holder;

        if (convertView == null)
        {
            holder = new KeywordViewHolder(this);
            convertView = LayoutInflater.from(context).inflate(
                R.layout.gridview_item_string, null);
            holder.keywordText = (TextView) convertView.findViewById(R.id.search_keyword_text_id);
            convertView.setTag(holder);
        }
        else
        {
            holder = (KeywordViewHolder) convertView.getTag();
        }

        holder.keywordText.setText((String)keywords.get(position));

        return convertView;
    }
}
