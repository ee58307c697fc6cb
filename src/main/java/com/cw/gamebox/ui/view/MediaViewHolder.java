package com.cw.gamebox.ui.view;

import android.text.TextUtils;
import android.view.View;

import cn.jzvd.Jzvd;

/**
 * 列表条目里的视频: 条目视图以 R.id.holder_tag 挂着它, 列表滚动时由页面决定哪一条自动播放。
 * Only the holder whose item is in the middle of the list plays; the page stops the others.
 */
public class MediaViewHolder {

    /** Shared by every list: auto play only on wifi (the page sets it). */
    public static boolean autoPlayEnabled = true;

    protected final View itemView;
    protected final Jzvd player;
    private String videoUrl;
    private String title;
    private boolean pausedByPage;

    public MediaViewHolder(View itemView, Jzvd player) {
        this.itemView = itemView;
        this.player = player;
    }

    /** Sets the item's video; an empty url means the item has none. */
    public void setMedia(String videoUrl, String title) {
        this.videoUrl = videoUrl;
        this.title = title == null ? "" : title;
        pausedByPage = false;
        if (player != null && !TextUtils.isEmpty(videoUrl)) {
            player.setUp(videoUrl, this.title);
        }
    }

    private boolean hasVideo() {
        return player != null && !TextUtils.isEmpty(videoUrl);
    }

    private boolean isPlaying() {
        return hasVideo() && (player.state == Jzvd.STATE_PLAYING
                || player.state == Jzvd.STATE_PREPARING
                || player.state == Jzvd.STATE_PREPARED);
    }

    /** Starts the video from its start when it is idle; true if this item plays now. */
    public boolean tryPlay() {
        if (!hasVideo()) {
            return false;
        }
        if (isPlaying()) {
            return true;
        }
        if (player.state == Jzvd.STATE_PAUSE) {
            return false;
        }
        player.startVideo();
        return true;
    }

    /** Continues a video that the list paused; true if it plays again. */
    public boolean tryResumePlay() {
        if (!hasVideo() || player.state != Jzvd.STATE_PAUSE || player.mediaInterface == null) {
            return false;
        }
        player.mediaInterface.start();
        player.onStatePlaying();
        return true;
    }

    /** The item scrolled out of the middle: its video stops and goes back to the cover. */
    public void stop() {
        if (hasVideo() && player.state != Jzvd.STATE_NORMAL && player.state != Jzvd.STATE_IDLE) {
            player.reset();
        }
    }

    /** The page went to the background: a playing video pauses. */
    public void pause() {
        if (isPlaying() && player.mediaInterface != null) {
            player.mediaInterface.pause();
            player.onStatePause();
            pausedByPage = true;
        }
    }

    /** The page is back: a video this holder paused goes on. */
    public void resume() {
        if (pausedByPage) {
            pausedByPage = false;
            tryResumePlay();
        }
    }

    /** The page is closing: the player lets its decoder go. */
    public void release() {
        if (hasVideo()) {
            player.reset();
        }
        pausedByPage = false;
    }
}
