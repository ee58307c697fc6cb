/*
 * Handles a tap on a download row's body: it asks the adapter callback to toggle the group at the
 * position captured at bind time, then flips the row's arrow buttons straight away.
 */
package com.cw.gamebox.adapter;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {
    final DownloadListAdapter2 adapter;
    private final int position;
    private final GroupViewHolder2 holder;

    ToggleClickListener(DownloadListAdapter2 adapter, int position, GroupViewHolder2 holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        adapter.callback.onToggleDownload(position);
        adapter.toggleActionButtons(holder);
    }
}
