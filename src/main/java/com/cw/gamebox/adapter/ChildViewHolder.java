/*
 * Holds the five action buttons of an expanded download row so DownloadListAdapter can rebind
 * their click handlers.
 */
package com.cw.gamebox.adapter;

import android.widget.LinearLayout;

public class ChildViewHolder
{
    LinearLayout prefectureBtn;
    LinearLayout giftBtn;
    LinearLayout raidersBtn;
    LinearLayout bbsBtn;
    LinearLayout uninstallBtn;
    final DownloadListAdapter adapter;
    public ChildViewHolder(DownloadListAdapter adapter)
    {
        this.adapter = adapter;
    }
}
