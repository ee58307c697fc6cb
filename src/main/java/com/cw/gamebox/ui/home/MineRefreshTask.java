/*
 * Delayed task posted by MineFragment.onResume. It returns if the fragment is detached, refreshes
 * the user name, and handles broken sessions. When a token exists without user info, it clears
 * token, user info and session, shows a toast and opens the login screen with the fragment's
 * region code.
 */
package com.cw.gamebox.ui.home;

import android.content.Intent;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.LoginActivity;

class MineRefreshTask implements Runnable {

    final MineFragment mineFragment;

    MineRefreshTask(MineFragment fragment) {
        mineFragment = fragment;
    }

    @Override
    public void run() {
        if (mineFragment.getActivity() == null || mineFragment.getView() == null) return;

        mineFragment.refreshUserName();

        // A non-empty token with no user info counts as a broken session. refreshUserName has
        // already shown the not-logged-in text for this case.
        if (!GameBoxApplication.getToken().isEmpty() && GameBoxApplication.getUserInfo() == null) {
            GameBoxApplication.clearToken();
            GameBoxApplication.clearUserInfo();
            GameBoxApplication.clearLoginSession();
            GameBoxApplication.showToast(R.string.tips_account_abnormal);

            Intent intent = new Intent(mineFragment.getActivity(), LoginActivity.class);
            intent.putExtra("regioncode", mineFragment.regionCode);
            mineFragment.getActivity().startActivity(intent);
        }
    }
}
