/*
 * Parses suggestion words from JSON and shows them one per row, coloring the first
 * case-insensitive match of the current keyword. SuggestionResponse turns each object in the items
 * array into a SuggestionItem and stores the result as its list. The adapter draws from a list
 * passed in by reference. setKeyword changes the highlight and redraws.
 */
package com.cw.gamebox.adapter;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cw.gamebox.R;
import com.cw.gamebox.model.TitledList;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cn.mibetia.common.utility.JsonUtil;

/**
 * 搜索联想词列表: 每行一个词, 其中与输入的关键词相同的部分(不分大小写)用黄色标出。
 * The list is the caller's own instance; it changes it and calls notifyDataSetChanged (setKeyword
 * does it).
 */
public class SuggestionAdapter extends BaseAdapter {

    /** One suggested word ({word} of the suggestion list). */
    public static class SuggestionItem {
        private final String word;

        public SuggestionItem(JSONObject object) {
            // JsonUtil reads the word field; getView treats a null word as empty.
            this.word = JsonUtil.getString(object, "word");
        }

        public String getWord() {
            return word;
        }
    }

    /** The suggestion page: a titled list of SuggestionItem. */
    public static class SuggestionResponse extends TitledList {
        public SuggestionResponse(JSONObject json) {
            super(json);
        }

        @Override
        protected void parseItems(JSONArray arr) {
            List<SuggestionItem> items = new ArrayList<SuggestionItem>();
            for (int i = 0; i < arr.length(); i++) {
                // optJSONObject yields null for entries that are not objects, so those entries are
                // skipped rather than failing the parse.
                JSONObject obj = arr.optJSONObject(i);
                if (obj != null) {
                    items.add(new SuggestionItem(obj));
                }
            }
            list.setList(items);
        }
    }

    private final List<SuggestionItem> items;
    private String keyword = "";

    public SuggestionAdapter(List<SuggestionItem> items) {
        this.items = items;
    }

    public void setKeyword(String keyword) {
        // Null becomes an empty keyword, which turns highlighting off in getView.
        this.keyword = keyword == null ? "" : keyword;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SuggestionItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(android.R.id.text1);
        String word = items.get(position).getWord() == null ? "" : items.get(position).getWord();
        SpannableString span = new SpannableString(word);
        // Both sides are lowercased before searching, and only the first occurrence is marked. For
        // keyword "ab" in "XAbcab", start is 1 and the span covers characters 1 and 2, the "Ab".
        int start = TextUtils.isEmpty(keyword) ? -1 : word.toLowerCase().indexOf(keyword.toLowerCase());
        if (start >= 0) {
            span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(parent.getContext(), R.color.public_color_yellow)),
                    start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        text.setText(span);
        // The text color is set again on every bind, so the unmatched part always uses the dark
        // text color.
        text.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.start_text_dark));
        return convertView;
    }
}
