/*
 * Caches the views of one download group row, found once at inflation, so DownloadListAdapter can
 * rebind them. The up and down buttons reflect whether the group is expanded.
 */
package com.cw.gamebox.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class GroupViewHolder
{
    ImageView icon;
    TextView nameText;
    TextView downloadBtn;
    TextView describeText;
    LinearLayout scoreLayout;
    ImageView giftIcon;
    Button upBtn;
    Button downBtn;
    RelativeLayout itemLayout;
    final DownloadListAdapter adapter;
    public GroupViewHolder(DownloadListAdapter adapter)
    {
        this.adapter = adapter;
    }
}
