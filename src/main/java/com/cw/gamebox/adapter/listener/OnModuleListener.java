package com.cw.gamebox.adapter.listener;

/**
 * Keeps a home card's page across rebinds: told when the page changes, asked for it on bind.
 */
public interface OnModuleListener {

    void onPageChanged(int cardId, int page);

    int getIndexByCardId(int cardId);
}
