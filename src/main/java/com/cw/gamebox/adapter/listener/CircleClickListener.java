package com.cw.gamebox.adapter.listener;

import com.cw.gamebox.model.GameCircle;

/**
 * Clicks on a game circle row: the row (opens the circle), or its choose button.
 */
public interface CircleClickListener {

    void onCircleClick(GameCircle circle);

    void onChooseClick(GameCircle circle);
}
