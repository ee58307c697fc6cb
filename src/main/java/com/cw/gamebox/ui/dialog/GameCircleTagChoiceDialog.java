/*
 * The adapter exists from construction, so showTags can fill it before the list view is created;
 * onCreate then attaches that adapter and the caller's listener to the list. showTags copies the
 * given tags into the adapter's own list, refreshes it and shows the dialog.
 */
package com.cw.gamebox.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.model.GameCircleTag2;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏圈分类（标签）选择框。列表项点击交给调用方的监听器（adapter.getItem 即 GameCircleTag2），
 * 由监听器关闭对话框。
 */
public class GameCircleTagChoiceDialog extends BaseDialog {

    private final AdapterView.OnItemClickListener itemClickListener;
    /**
     * Created with the dialog rather than in onCreate, so showTags also works on its first call.
     */
    private final TagAdapter adapter = new TagAdapter();

    public GameCircleTagChoiceDialog(Context context, AdapterView.OnItemClickListener listener) {
        super(context);
        this.itemClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_game_circle_tag_choice);
        ListView listView = (ListView) findViewById(R.id.circle_tag_choice_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * 换上当前圈子的分类列表并弹出对话框。
     */
    public void showTags(List<GameCircleTag2> tags) {
        // Copies the entries, so later changes to the caller's list do not reach the dialog until
        // the next showTags; null shows an empty list.
        adapter.tags.clear();
        if (tags != null) {
            adapter.tags.addAll(tags);
        }
        adapter.notifyDataSetChanged();
        show();
    }

    /**
     * Static, so it holds no reference to the dialog.
     */
    private static class TagAdapter extends BaseAdapter {

        final List<GameCircleTag2> tags = new ArrayList<>();

        @Override
        public int getCount() {
            return tags.size();
        }

        @Override
        public Object getItem(int position) {
            return tags.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are simply positions and change meaning whenever showTags replaces the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycles convertView; item_game_circle_tag_choice must have a TextView as its root,
            // or the cast fails.
            TextView view = (TextView) convertView;
            if (view == null) {
                view = (TextView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_game_circle_tag_choice, parent, false);
            }
            view.setText(tags.get(position).getName());
            return view;
        }
    }
}
