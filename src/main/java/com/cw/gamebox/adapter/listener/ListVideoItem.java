package com.cw.gamebox.adapter.listener;

/**
 * An article list item that can play its video in the list.
 */
public interface ListVideoItem {

    boolean isVideoPlaying();

    /** Starts the video if auto play is allowed; returns whether it started. */
    boolean autoPlayVideo();

    void pauseVideo();
}
