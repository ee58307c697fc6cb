/*
 * Runs 500 ms after each repeat onResume and compares the current token with the one stored in
 * lastRegion. If either is null or the two differ, it restarts the gift pack load with the spinner
 * showing. If they match, it only refreshes the existing gift module. It then stores the current
 * token.
 */
package com.cw.gamebox.ui.home;

import com.cw.gamebox.GameBoxApplication;

import com.example.ewansocialsdk.util.StringUtils;

class ResumeRefreshTask implements Runnable {
    final TabHomeFragment home;

    ResumeRefreshTask(TabHomeFragment home) {
        this.home = home;
    }

    @Override
    public void run() {
        //刷新礼包模块的登陆状态
        if (StringUtils.isEmpty(GameBoxApplication.getToken()) && StringUtils.isEmpty(home.lastRegion)) {
            home.lastRegion = GameBoxApplication.getToken();
            return;
        } else if (home.lastRegion == null || GameBoxApplication.getToken() == null) {
            // Gift packs are reloaded only when tab "4" is configured. pendingGift is set first so
            // that finishRefresh waits for this request.
            for (String tabId : home.tabIds) {
                if (tabId.equals("4")) {
                    home.refreshLayout.setRefreshing(true);
                    home.pendingGift = true;
                    home.loadGiftPacks();
                    break;
                }
            }
        } else if (!home.lastRegion.equals(GameBoxApplication.getToken())) {
            for (String tabId : home.tabIds) {
                if (tabId.equals("4")) {
                    home.refreshLayout.setRefreshing(true);
                    home.pendingGift = true;
                    home.loadGiftPacks();
                    break;
                }
            }
        } else if (home.giftPackModule != null) {
            home.giftPackModule.refreshGiftPacks();
        }
        home.lastRegion = GameBoxApplication.getToken();
    }
}
