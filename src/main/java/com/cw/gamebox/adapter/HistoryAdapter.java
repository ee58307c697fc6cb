/*
 * Turns a comma-joined search history string into at most maxCount SearchWord cells of a grid,
 * kept in the order they appear in the string. setWords replaces the list in place and does not
 * call notifyDataSetChanged itself.
 */
package com.cw.gamebox.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.model.SearchWord;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史网格: 历史是逗号连接的一串词(新的在前), 最多显示 maxCount 个。
 */
public class HistoryAdapter extends BaseAdapter {
    private final List<SearchWord> words = new ArrayList<SearchWord>();
    private final int maxCount;

    public HistoryAdapter(String words, int maxCount) {
        this.maxCount = maxCount;
        // The constructor goes through setWords, so it applies the same splitting and limit.
        setWords(words);
    }

    /** Replaces the shown words with the comma-joined history; empty pieces are skipped. */
    public void setWords(String history) {
        words.clear();
        // For example, "a,,b,c" with maxCount 2 gives a and b: the empty piece is skipped and c
        // comes after the limit is reached. String.split also drops trailing empty pieces.
        for (String word : history.split(",")) {
            if (word.length() > 0 && words.size() < maxCount) {
                words.add(new SearchWord(word));
            }
        }
    }

    @Override
    public int getCount() {
        return words.size();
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
        ((TextView) convertView.findViewById(R.id.search_keyword_text_id)).setText(words.get(position).getWord());
        return convertView;
    }
}
