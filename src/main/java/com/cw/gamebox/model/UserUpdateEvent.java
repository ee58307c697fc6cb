package com.cw.gamebox.model;

/**
 * 已登录用户的资料已更新(UserUpdateListener.onUserUpdated 的参数)。
 */
public class UserUpdateEvent {
}
