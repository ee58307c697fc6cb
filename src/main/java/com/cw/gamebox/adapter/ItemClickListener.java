/*
 * Click handler for a whole group row. It asks the adapter to toggle that row's arrows, using the
 * holder and group position captured when the row was bound.
 */
package com.cw.gamebox.adapter;

import android.view.View;

class ItemClickListener implements View.OnClickListener
{
    final DownloadListAdapter adapter;
    private final GroupViewHolder holder;
    private final int position;
    ItemClickListener(DownloadListAdapter adapter, GroupViewHolder h, int pos)
    {
        this.adapter = adapter;
        this.holder = h;
        this.position = pos;
    }

    @Override
    public void onClick(View v)
    {
        adapter.toggleActions(holder, position);
    }
}
