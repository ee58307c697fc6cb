package com.cw.gamebox.listener;

/**
 * Result of a follow / unfollow request.
 */
public interface FollowCallback {

    void onSuccess();

    void onFailure();
}
