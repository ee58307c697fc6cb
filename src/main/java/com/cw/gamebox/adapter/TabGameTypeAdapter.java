/*
 * Shows GameType items two to a row. getCount halves the list size, rounding up; getRowItems
 * slices out the one or two items for a row; and a PairItemHolder cached as the view tag binds
 * each slice. The adapter is also a click listener: it reads a GameType from the clicked view's
 * tag and hands it to ItemClickListener2. Its image options use the loading placeholder for empty
 * and failed URIs too.
 */
package com.cw.gamebox.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cw.gamebox.R;
import com.cw.gamebox.model.GameType;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName TabGameTypeAdapter
 * @Description 分类
 */
public class TabGameTypeAdapter extends BaseAdapter implements View.OnClickListener {

    private List items;
    private Context context;
    /**
     * May be null, in which case clicks are ignored.
     */
    private ItemClickListener2 listener;
    // 异步加载参数
    DisplayImageOptions options = null;

    @Override
    public Object getItem(int position) {
        return getRowItems(position);
    }

    public TabGameTypeAdapter(List data, ItemClickListener2 listener) {
        // A null list becomes an empty one. A non-null list is kept by reference, so slices read
        // from it directly.
        this.items = (data == null) ? new ArrayList() : data;
        this.listener = listener;
        // 异步加载参数
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg_icon_on_loading)
                .showImageForEmptyUri(R.drawable.bg_icon_on_loading)
                .showImageOnFail(R.drawable.bg_icon_on_loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public int getCount() {
        // Five items give 5 / 2 + 1 = 3 rows, four give 2, and none give 0.
        return items.size() / 2 + (items.size() % 2 == 0 ? 0 : 1);
    }

    public List getRowItems(int position) {
        // With 5 items, row 2 starts at index 4 with an end of 6. One item remains, so the end
        // drops to 5 and the slice holds that single item.
        int beginIndex = position * 2;
        int endIndex = beginIndex + 2;
        int maxCount = items.size() - beginIndex;
        if (maxCount <= 2) {
            endIndex = beginIndex + maxCount;
        }
        // subList returns a view backed by the items list, not a copy.
        return items.subList(beginIndex, endIndex);
    }

    @Override
    public long getItemId(int position) {
        // Unlike the other adapters, the id is the row position.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (context == null) {
            context = parent.getContext();
        }

        // 创建View
        PairItemHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_tab_game_type, parent, false);
            // A holder is created only for newly inflated rows. Recycled rows reuse the one in
            // their tag.
            holder = new PairItemHolder(this, view);
            view.setTag(holder);
        } else {
            holder = (PairItemHolder) view.getTag();
        }

        holder.bind(getRowItems(position));
        return view;
    }

    @Override
    public void onClick(View view) {
        // Views whose tag is not a GameType, null included, are ignored.
        Object obj = view.getTag();
        if (obj != null && obj instanceof GameType) {
            GameType gameType = (GameType) obj;
            if (gameType != null && listener != null) {
                listener.onItemClick(gameType);
            }
        }
    }

}
