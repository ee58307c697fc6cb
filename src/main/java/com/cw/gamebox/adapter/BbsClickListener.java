/*
 * Click handler for a child row's bbs button. It passes the Game captured when the row was bound
 * to the adapter's DownloadActionListener.
 */
package com.cw.gamebox.adapter;

import android.view.View;

import com.cw.gamebox.model.Game;

class BbsClickListener implements View.OnClickListener
{
    final DownloadListAdapter adapter;
    private final Game item;
    BbsClickListener(DownloadListAdapter adapter, Game item)
    {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v)
    {
        adapter.listener.onBbsClick(item);
    }
}
