/*
 * Shows the caller's SearchWord list in a grid, capped at maxCount cells. When highlightTop is
 * set, the first three words are drawn yellow. The adapter holds the caller's list instance, so
 * its changes show after notifyDataSetChanged.
 */
package com.cw.gamebox.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cw.gamebox.R;
import com.cw.gamebox.model.SearchWord;

import java.util.List;

/**
 * 热门搜索词网格: 最多 maxCount 个; highlightTop 时前三个词用黄色显示。
 * The list is the caller's own instance; it changes it and calls notifyDataSetChanged.
 */
public class HotWordAdapter extends BaseAdapter {
    private final List<SearchWord> words;
    private final int maxCount;
    private final boolean highlightTop;

    public HotWordAdapter(List<SearchWord> words, int maxCount, boolean highlightTop) {
        this.words = words;
        this.maxCount = maxCount;
        this.highlightTop = highlightTop;
    }

    @Override
    public int getCount() {
        // For example, 12 words with maxCount 8 give 8 cells, while 5 words give 5.
        return Math.min(words.size(), maxCount);
    }

    @Override
    public SearchWord getItem(int position) {
        return words.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gridview_item_string, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.search_keyword_text_id);
        text.setText(words.get(position).getWord());
        // The color is set on every bind in both cases, so a recycled cell that was yellow turns
        // dark again when it moves past the third position.
        text.setTextColor(ContextCompat.getColor(parent.getContext(),
                highlightTop && position < 3 ? R.color.public_color_yellow : R.color.start_text_dark));
        return convertView;
    }
}
