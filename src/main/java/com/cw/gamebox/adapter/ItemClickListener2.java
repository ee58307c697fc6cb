/*
 * Receives the GameType of a category item the user tapped.
 */
package com.cw.gamebox.adapter;

import com.cw.gamebox.model.GameType;

/**
 * 游戏类别点击事件回调
 * 带有详细备注和图标
 */
public interface ItemClickListener2 {
    void onItemClick(GameType item);
}
