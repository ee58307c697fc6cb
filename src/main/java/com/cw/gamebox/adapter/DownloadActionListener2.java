/*
 * Callbacks raised by the download list adapter: a group position when a row is toggled, or the
 * row's Game when one of its action buttons is tapped.
 */
package com.cw.gamebox.adapter;

import com.cw.gamebox.model.Game;

/**
 * 下载ListView回调
 */
public interface DownloadActionListener2 {
    
    void onToggleDownload(int position);
    void onDetailClick(Game gameItem);
    void onGiftClick(Game gameItem);
    void onRaidersClick(Game gameItem);
    void onBbsClick(Game gameItem);
    
}
