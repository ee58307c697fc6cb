/*
 * Forwards a tap on the detail button of a download's action row to the adapter callback's
 * onDetailClick, passing the Game built from the task when the row was bound.
 */
package com.cw.gamebox.adapter;

import android.view.View;

import com.cw.gamebox.model.Game;

class DetailClickListener implements View.OnClickListener {
    final DownloadListAdapter2 adapter;
    private final Game gameItem;

    DetailClickListener(DownloadListAdapter2 adapter, Game gameItem) {
        this.adapter = adapter;
        this.gameItem = gameItem;
    }

    @Override
    public void onClick(View v) {
        adapter.callback.onDetailClick(gameItem);
    }
}
