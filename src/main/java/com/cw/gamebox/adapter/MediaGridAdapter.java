/*
 * Lays media items out four to a ListView row. Each row is a horizontal LinearLayout of four
 * cells, built once and rebound for each position. Each cell's image and check views carry their
 * MediaInfo under R.id.item_tag, and the adapter is their shared click listener: check taps go to
 * onMediaSelect and image taps to onMediaOpen. An item whose path equals the camera marker shows a
 * camera icon and no check box. Selection numbers come from searching selectedItems by path, so
 * after the caller changes that list, refreshSelection redraws them.
 */
package com.cw.gamebox.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cw.gamebox.R;
import com.cw.gamebox.common.MediaHelper;

import java.io.File;
import java.util.List;

/**
 * 本地图片/视频网格：每行 4 格，放在 ListView 里。
 * 点缩略图交给 onMediaOpen（预览/播放），点右上角选择框交给 onMediaSelect。
 * 传入选中列表时（多图选择）选择框显示选中序号；不传时（单视频选择）只显示空框。
 * 超过 maxFileSize 的文件显示为半透明。
 */
public class MediaGridAdapter extends BaseAdapter implements View.OnClickListener {

    private static final int COLUMNS = 4;
    /**
     * A path with this value marks the camera cell instead of a real file.
     */
    private static final String CAMERA_PATH = "#camera_path#";

    public interface MediaGridListener {
        void onMediaSelect(MediaHelper.MediaInfo info);

        void onMediaOpen(MediaHelper.MediaInfo info);
    }

    private final List<MediaHelper.MediaInfo> items;
    private final List<MediaHelper.MediaInfo> selectedItems;
    private final MediaGridListener listener;
    /**
     * Defaults to no limit, so no item is dimmed until setMaxFileSize lowers it.
     */
    private long maxFileSize = Long.MAX_VALUE;

    public MediaGridAdapter(List<MediaHelper.MediaInfo> items, List<MediaHelper.MediaInfo> selectedItems, MediaGridListener listener) {
        this.items = items;
        this.selectedItems = selectedItems;
        this.listener = listener;
    }

    /**
     * Without a selected list, selectedIndex is always 0, so every check box shows empty.
     */
    public MediaGridAdapter(List<MediaHelper.MediaInfo> items, MediaGridListener listener) {
        this(items, null, listener);
    }

    public void setMaxFileSize(long maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public long getMaxFileSize() {
        return maxFileSize;
    }

    /** 选中列表变了以后重画选择框。 */
    public void refreshSelection() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Rounds up: 9 items give (9 + 3) / 4 = 3 rows, the last holding one item, and 0 items
        // give 0 rows.
        return (items.size() + COLUMNS - 1) / COLUMNS;
    }

    /** 一行的第一个条目。 */
    @Override
    public Object getItem(int position) {
        // Returns the row's first item; for example, row 2 gives item 8.
        return items.get(position * COLUMNS);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reused views are the LinearLayout rows built below, so the cast holds for rows this
        // adapter made.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Click listeners are set once per cell; the tags that bindCell sets tell onClick
            // which item was tapped.
            for (int i = 0; i < COLUMNS; i++) {
                View cell = inflater.inflate(R.layout.item_media_grid_cell, row, false);
                cell.findViewById(R.id.media_image).setOnClickListener(this);
                cell.findViewById(R.id.media_check).setOnClickListener(this);
                row.addView(cell);
            }
        }
        for (int i = 0; i < COLUMNS; i++) {
            // For example, row 2, column 1 maps to index 9.
            int index = position * COLUMNS + i;
            View cell = row.getChildAt(i);
            if (index < items.size()) {
                cell.setVisibility(View.VISIBLE);
                bindCell(cell, items.get(index));
            } else {
                // INVISIBLE rather than GONE keeps the empty cell's space in a short last row.
                cell.setVisibility(View.INVISIBLE);
            }
        }
        return row;
    }

    private void bindCell(View cell, MediaHelper.MediaInfo info) {
        ImageView imageView = cell.findViewById(R.id.media_image);
        TextView checkView = cell.findViewById(R.id.media_check);
        imageView.setTag(R.id.item_tag, info);
        checkView.setTag(R.id.item_tag, info);
        if (CAMERA_PATH.equals(info.getPath())) {
            // Clears any pending Glide load on this recycled cell so it cannot replace the camera
            // icon.
            Glide.with(imageView).clear(imageView);
            imageView.setImageResource(R.drawable.ic_select_media_camera);
            checkView.setVisibility(View.GONE);
            // Resets the alpha because the recycled cell may have been dimmed for an oversized
            // file.
            imageView.setAlpha(1f);
            return;
        }
        Glide.with(imageView).load(new File(info.getPath())).placeholder(R.drawable.bg_image_on_loading).centerCrop().into(imageView);
        // Files larger than maxFileSize are drawn at 30% opacity; they still take taps.
        imageView.setAlpha(info.getSize() > maxFileSize ? 0.3f : 1f);
        checkView.setVisibility(View.VISIBLE);
        // The order is 1-based, so the third entry of selectedItems shows "3" and an unselected
        // item shows an empty box.
        int order = selectedIndex(info);
        if (order > 0) {
            checkView.setText(String.valueOf(order));
            checkView.setBackgroundResource(R.drawable.bg_media_checked);
        } else {
            checkView.setText("");
            checkView.setBackgroundResource(R.drawable.bg_media_unchecked);
        }
    }

    /** 在选中列表里的序号（从 1 开始），没选中为 0；按路径比较。 */
    private int selectedIndex(MediaHelper.MediaInfo info) {
        if (selectedItems != null) {
            for (int i = 0; i < selectedItems.size(); i++) {
                // Compares by path, so a different MediaInfo object with the same path counts as
                // selected. The first match wins.
                if (selectedItems.get(i).getPath().equals(info.getPath())) {
                    return i + 1;
                }
            }
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag(R.id.item_tag);
        // A tap without a bound MediaInfo tag, or with no listener, is ignored.
        if (listener == null || !(tag instanceof MediaHelper.MediaInfo)) return;
        if (v.getId() == R.id.media_check) {
            listener.onMediaSelect((MediaHelper.MediaInfo) tag);
        } else {
            listener.onMediaOpen((MediaHelper.MediaInfo) tag);
        }
    }
}
