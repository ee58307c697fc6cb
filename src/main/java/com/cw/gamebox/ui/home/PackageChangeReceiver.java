/*
 * Reacts to package added and removed broadcasts by having the manage fragment reload its
 * installed games.
 */
package com.cw.gamebox.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 管理界面的安装/卸载监听：包变化后重新加载已安装游戏列表（推荐列表随之重算）。
 */
class PackageChangeReceiver extends BroadcastReceiver {

    final ManageFragment fragment;

    PackageChangeReceiver(ManageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)
                || Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            // The flag is set before the reload starts, so the fragment reads as loading for the
            // whole reload.
            fragment.installedLoading = true;
            fragment.loadInstalledGames();
        }
    }
}
