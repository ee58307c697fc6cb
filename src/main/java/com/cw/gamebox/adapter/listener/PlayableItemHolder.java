package com.cw.gamebox.adapter.listener;

/**
 * A list row that can play a video; kept as the row view's holder tag so the list can start and
 * stop videos as rows scroll in and out.
 */
public interface PlayableItemHolder {

    void stopVideo();

    void resumeVideo();

    boolean isVideoPlaying();

    /** Starts the row's video if it has one that may play now; returns whether it started. */
    boolean tryPlayVideo();
}
