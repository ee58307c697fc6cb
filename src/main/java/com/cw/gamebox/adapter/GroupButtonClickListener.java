/*
 * Handles the pause or resume button of a download row. The task is looked up again in
 * runningTasks by the position captured at bind time. A running task is paused at once with
 * command 3. An interrupted task is resumed with command 5, either directly or through a warning
 * dialog, depending on network type and the WiFi-only setting.
 */
package com.cw.gamebox.adapter;

import android.graphics.Color;
import android.view.View;

import com.cw.download.manager.DownloadBean;
import com.cw.download.manager.DownloadManager;
import com.cw.download.manager.DownloadTask;
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.http.HttpHelper;
import com.cw.gamebox.ui.dialog.TipsDialog;

class GroupButtonClickListener implements View.OnClickListener {
    final DownloadListAdapter2 adapter;
    private final int position;
    private final GroupViewHolder2 holder;

    GroupButtonClickListener(DownloadListAdapter2 adapter, int position, GroupViewHolder2 holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The position is rechecked because the task list can shrink after the row was bound; an
        // out-of-range position or a null bean does nothing.
        if (position >= 0 && position < DownloadManager.runningTasks.size()) {
            DownloadBean bean = ((DownloadTask) DownloadManager.runningTasks.get(position)).callback;
            if (null != bean) {
                if (bean.isInterrupted()) {
                    // Network types 4, 5 and 6 lead to a dialog first; any other type resumes
                    // straight away.
                    switch (HttpHelper.getNetworkType(adapter.context)) {
                        case 4:
                        case 5:
                        case 6:
                            // With WiFi-only on, the dialog only offers the settings screen
                            // through WifiTipListener and never resumes; otherwise
                            // DownloadConfirmListener resumes on confirm.
                            if (GameBoxApplication.isWifiOnly()) {
                                // The new dialog replaces the adapter's single tipsDialog
                                // reference, which both dialog listeners use to dismiss it.
                                adapter.tipsDialog = null;
                                adapter.tipsDialog = new TipsDialog(adapter.context, "提示", "当前网络环境非WIFI，您已经禁止了在2G/3G/4G网络环境中下载游戏。", "去设置", "再逛逛", new WifiTipListener(this));
                                adapter.tipsDialog.show();
                            } else {
                                adapter.tipsDialog = null;
                                adapter.tipsDialog = new TipsDialog(adapter.context, "提示", "当前不是WIFI网络，下载游戏将会产生流量费用（具体资费情况请咨询当地运营商），确认继续下载吗？", "我是土豪", "容我三思", new DownloadConfirmListener(this, holder, bean));
                                adapter.tipsDialog.show();
                            }
                            break;
                        default:
                            // 执行当点击事件后更新UI状态,改变按钮样式
                            holder.actionButton.setText("暂停");
                            holder.actionButton.setTextColor(Color.WHITE);
                            holder.actionButton.setBackgroundResource(R.drawable.bg_public_btn_main_color_2);
                            adapter.sendDownloadCommand(5, bean);
                            break;
                    }
                } else {
                    // 执行当点击事件后更新UI状态,改变按钮样式
                    holder.actionButton.setText("继续");
                    holder.actionButton.setTextColor(Color.WHITE);
                    holder.actionButton.setBackgroundResource(R.drawable.bg_public_btn_main_color_2);
                    // The speed text is zeroed along with the pause.
                    holder.speedText.setText("0K/S");
                    adapter.sendDownloadCommand(3, bean);
                }
            }
        }
    }
}
