/*
 * Keeps the owner's games and buttons in step with download events. For a non-null bean with a
 * nonzero app id, the first game in the owner's list with that id receives the bean and flag.
 * Every icon slot whose tagged Game has the same id then has its button and progress bar redrawn
 * through updateButtonState. Events arriving before bindData has set a game list are ignored.
 */
package com.cw.gamebox.ui.module;

import android.app.Activity;

import com.cw.download.manager.DownloadBean;
import com.cw.gamebox.model.Game;
import com.cw.gamebox.receiver.DownloadReceiver;

class RecommendationDownloadListener extends DownloadReceiver {
    private final RecommendationModule owner;

    RecommendationDownloadListener(RecommendationModule owner, Activity activity) {
        super(activity);
        this.owner = owner;
    }

    @Override
    public void onDownload(DownloadBean bean, int flag) {
        if (!(bean == null || bean.getAppId() == 0 || this.owner.games == null)) {
            for (Game game : this.owner.games) {
                if (game.getAppId() == bean.getAppId()) {
                    game.setDownloadTask(bean);
                    game.setDownloadState(flag);
                    break;
                }
            }
            // Slots are found through the icon tags, which bindData sets to the same Game objects
            // as the list, so the state just stored is what gets redrawn; slots with null tags are
            // skipped.
            for (int i = 0; i < this.owner.iconViews.length; i++) {
                Object tag = this.owner.iconViews[i].getTag();
                if (!(tag == null || !(tag instanceof Game))) {
                    Game tagGame = (Game) tag;
                    if (tagGame.getAppId() == bean.getAppId()) {
                        this.owner.updateButtonState(this.owner.activity, tagGame, this.owner.installButtons[i], this.owner.progressBars[i]);
                    }
                }
            }
        }
    }
}
