/*
 * Forwards a tap on the gift button of a download's action row to the adapter callback's
 * onGiftClick, passing the Game captured at bind time.
 */
package com.cw.gamebox.adapter;

import android.view.View;

import com.cw.gamebox.model.Game;

class GiftClickListener2 implements View.OnClickListener {
    final DownloadListAdapter2 adapter;
    private final Game gameItem;

    GiftClickListener2(DownloadListAdapter2 adapter, Game gameItem) {
        this.adapter = adapter;
        this.gameItem = gameItem;
    }

    @Override
    public void onClick(View v) {
        adapter.callback.onGiftClick(gameItem);
    }
}
