/*
 * Keeps ManageFragment's installed and recommended game lists in step with download events. For
 * each event it attaches the download bean and state to the matching game in both lists. For state
 * 0 it then updates only the matching rows' buttons; for any other state it redraws both adapters.
 * The fragment registers it in onActivityCreated and unregisters it in onDestroy.
 */
package com.cw.gamebox.ui.home;

import android.app.Activity;
import android.view.View;

import com.cw.download.manager.DownloadBean;
import com.cw.gamebox.R;
import com.cw.gamebox.adapter.GameViewHolder2;
import com.cw.gamebox.model.Game;
import com.cw.gamebox.receiver.DownloadReceiver;

import java.util.List;

/**
 * 下载监听器  fragment管理接口
 */
class ManageDownloadListener extends DownloadReceiver {

    final ManageFragment manageFragment;

    ManageDownloadListener(ManageFragment fragment, Activity activity) {
        super(activity);
        manageFragment = fragment;
    }

    @Override
    public void onDownload(DownloadBean downloadBean, int downloadState) {
        //附加Download Task到相应Game实体
        if (downloadBean == null || downloadBean.getAppId() == 0) return;

        // Matching is by app id, and the break stops at the first match, so a later duplicate id
        // in the same list keeps its old task and state.
        for (Game item : (List<Game>)manageFragment.installedGames) {
            if (item.getAppId() == downloadBean.getAppId()) {
                item.setDownloadTask(downloadBean);
                item.setDownloadState(downloadState);
                break;
            }
        }
        for (Game item : (List<Game>)manageFragment.recommendGames) {
            if (item.getAppId() == downloadBean.getAppId()) {
                item.setDownloadTask(downloadBean);
                item.setDownloadState(downloadState);
                break;
            }
        }
        // State 0 takes the light path: rows are found by a view tag equal to the app id, so only
        // rows that currently have such a view get redrawn. The data updated above covers the
        // rest.
        if (downloadState == 0) {
            // 更新Item中的显示进度与按钮
            if (downloadBean != null) {
                View gameView = manageFragment.installedGameList.findViewWithTag(downloadBean.getAppId());
                if (gameView != null) {
                    // The row's holder is stored under R.id.Tag_First, and the instanceof check
                    // skips views that carry something else there.
                    Object Tag_First = gameView.getTag(R.id.Tag_First);
                    if (Tag_First != null && Tag_First instanceof GameViewHolder2) {
                        GameViewHolder2 holder = (GameViewHolder2) gameView.getTag(R.id.Tag_First);
                        holder.updateButton(manageFragment.getActivity());
                    }
                }
                gameView = manageFragment.recommendGameList.findViewWithTag(downloadBean.getAppId());
                if (gameView != null) {
                    Object Tag_First = gameView.getTag(R.id.Tag_First);
                    if (Tag_First != null && Tag_First instanceof GameViewHolder2) {
                        GameViewHolder2 holder = (GameViewHolder2) gameView.getTag(R.id.Tag_First);
                        holder.updateButton(manageFragment.getActivity());
                    }
                }
            }
        } else {
            // refresh all
            manageFragment.installedAdapter.refresh();
            manageFragment.recommendAdapter.refresh();
        }
    }
}
