package com.cw.gamebox.adapter.listener;

import android.content.Context;

/**
 * A list row showing a game's download button; kept as the row view's holder tag so a page can
 * redraw the button when the game's download or install state changes.
 */
public interface DownloadStateHolder {

    /** Redraws the download button from the bound game's current state. */
    void updateButton(Context context);

    /** Puts the row's views back the way the list binds them (e.g. a video player moved out of it). */
    void restoreView();
}
