/*
 * Binds one Archive into a row's widgets. The widgets are looked up once, when the holder is
 * built, and each bind call then sets the hot flag, the title, the description, an optional image
 * and a month-day date. The owning adapter supplies the shared image-loading options.
 */
package com.cw.gamebox.adapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.common.TimeUtil;
import com.cw.gamebox.model.Archive;

/**
 * 自定义子项的Holder信息
 */
class ArchiveItemHolder {

    /**
     * Read only for its options when the image is loaded in bind.
     */
    final ArchiveListAdapter adapter;

    private ImageView icon;
    private TextView flag;
    private TextView title;
    private TextView date;
    private TextView description;

    /**
     * Finds the child views once, so later bind calls only set values and skip the lookups.
     */
    public ArchiveItemHolder(ArchiveListAdapter adapter, View view) {
        this.adapter = adapter;
        flag = (TextView) view.findViewById(R.id.item_flag);
        icon = (ImageView) view.findViewById(R.id.item_img);
        title = (TextView) view.findViewById(R.id.item_title);
        date = (TextView) view.findViewById(R.id.item_date);
        description = (TextView) view.findViewById(R.id.item_description);
    }

    /**
     * A null archive leaves every widget as the previous bind left it.
     */
    public void bind(Archive archive) {
        if (archive != null) {
            // The flag shows whenever the flag string contains "h" anywhere: "h" or "ch" shows it,
            // while null or "c" hides it.
            if (archive.getFlag() != null && archive.getFlag().contains("h")) {
                flag.setVisibility(View.VISIBLE);
                flag.setText(flag.getContext().getString(R.string.string_hot));
            } else {
                flag.setVisibility(View.GONE);
            }
            title.setText(archive.getTitle());
            description.setText(archive.getDescription());
            // Both the image URL and the description are read here without null checks, so both
            // must be non-null. With an image, the description stays visible even when it is
            // empty.
            if (archive.getImgUrl().isEmpty()) {
                icon.setVisibility(View.GONE);
                if (archive.getDescription().isEmpty()) {
                    description.setVisibility(View.GONE);
                } else {
                    description.setVisibility(View.VISIBLE);
                }
            } else {
                description.setVisibility(View.VISIBLE);
                icon.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(archive.getImgUrl(), icon, adapter.options);
            }
            // A null date clears the text so that a previous bind's date does not remain.
            if (archive.getPubDate() != null) {
                date.setText(TimeUtil.format(archive.getPubDate(), "MM-dd"));
            } else {
                date.setText("");
            }
        }
    }
}
