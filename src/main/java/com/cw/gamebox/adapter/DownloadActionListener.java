/*
 * Callbacks DownloadListAdapter uses to hand row taps, the four game actions and an emptied list
 * back to its host.
 */
package com.cw.gamebox.adapter;

import com.cw.gamebox.model.Game;

public interface DownloadActionListener
{
    public void onIndexSelected(int index);

    public void onPrefectureClick(Game bean);

    public void onGiftClick(Game bean);

    public void onRaidersClick(Game bean);

    public void onBbsClick(Game bean);

    public void onEmpty();
}
