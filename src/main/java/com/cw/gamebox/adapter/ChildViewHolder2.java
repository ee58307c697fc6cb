/*
 * Holds the five action buttons of one download child row, so getChildView can keep them in the
 * row's tag and rebind their listeners when the row is reused.
 */
package com.cw.gamebox.adapter;

import android.widget.LinearLayout;

/**
 * 存放ExpandableListView Child部分的控件<br>
 */
public class ChildViewHolder2 {
    final DownloadListAdapter2 adapter;
    LinearLayout prefectureLayout;
    LinearLayout giftLayout;
    LinearLayout raidersLayout;
    LinearLayout bbsLayout;
    LinearLayout uninstallLayout;

    public ChildViewHolder2(DownloadListAdapter2 adapter) {
        this.adapter = adapter;
    }
    
}
