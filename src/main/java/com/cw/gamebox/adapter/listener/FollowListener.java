package com.cw.gamebox.adapter.listener;

import com.cw.gamebox.account.model.UserAccount;

/**
 * Clicks on a user row: the follow button, or the user.
 */
public interface FollowListener {

    void onFollowClick(UserAccount user);

    void onUserClick(UserAccount user);
}
