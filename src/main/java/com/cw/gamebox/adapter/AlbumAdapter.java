/*
 * Shows one name per row for a list of album items, painting the one whose selected flag is set
 * yellow and the rest white.
 */
package com.cw.gamebox.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.common.MediaHelper;

import java.util.List;

/**
 * 相册目录列表：每行一个相册名，当前选中的相册高亮。
 */
public class AlbumAdapter extends BaseAdapter {

    private final List<MediaHelper.AlbumItem> albums;

    public AlbumAdapter(List<MediaHelper.AlbumItem> albums) {
        this.albums = albums;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the albums' own ids, not positions.
        return albums.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album, parent, false);
        }
        MediaHelper.AlbumItem album = albums.get(position);
        TextView nameView = convertView.findViewById(R.id.album_name);
        nameView.setText(album.getName());
        // The colour is set on every bind, so a recycled row never keeps the highlight of the
        // album it showed before.
        nameView.setTextColor(parent.getResources().getColor(album.isSelected() ? R.color.public_color_yellow : R.color.public_color_white));
        return convertView;
    }
}
