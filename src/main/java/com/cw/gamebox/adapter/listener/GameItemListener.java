package com.cw.gamebox.adapter.listener;

import com.cw.gamebox.model.GameInfo2;
import com.cw.gamebox.model.GameStatus;

/**
 * Clicks on a game row: the row itself, its picture / video, or its action (download, open,
 * reserve...) button.
 */
public interface GameItemListener {

    void onGameClick(GameInfo2 game);

    void onMediaClick(GameInfo2 game, GameStatus status);

    void onButtonClick(GameInfo2 game);
}
