/*
 * Caches the views of one download group row so they are looked up once per inflated row. The
 * adapter stores it under the Tag_First tag, and its listeners restyle these views directly.
 */
package com.cw.gamebox.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 存放ExpandableListView Group部分的控件<br>
 */
public class GroupViewHolder2 {
    final DownloadListAdapter2 adapter; // 外部适配器的引用
    ImageView icon;
    TextView nameText;
    TextView sizeText;
    /**
     * Its tag holds the Integer flag that bindDownloadInfo sets and updateDownloadProgress reads.
     */
    TextView totalSizeText;
    TextView actionButton;
    ProgressBar progressBar;
    TextView speedText;
    RelativeLayout downloadingLayout;
    Button downButton;
    Button upButton;

    public GroupViewHolder2(DownloadListAdapter2 adapter) {
        this.adapter = adapter;
    }

}
