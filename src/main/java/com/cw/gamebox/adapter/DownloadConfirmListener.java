/*
 * Handles the answer to the warning dialog shown before a paused download resumes. Confirming
 * restyles the row's button with the 暂停 label and sends command 5 for the task. Either answer
 * dismisses the dialog held in the adapter's shared tipsDialog field, which is reached through the
 * click listener that opened it.
 */
package com.cw.gamebox.adapter;

import android.graphics.Color;

import com.cw.download.manager.DownloadBean;
import com.cw.gamebox.R;
import com.cw.gamebox.ui.dialog.DialogActionListener;

class DownloadConfirmListener implements DialogActionListener {
    final GroupButtonClickListener parent;
    private final GroupViewHolder2 holder;
    private final DownloadBean task;

    DownloadConfirmListener(GroupButtonClickListener parent, GroupViewHolder2 holder, DownloadBean task) {
        this.parent = parent;
        this.holder = holder;
        this.task = task;
    }

    @Override
    public void onConfirm() {
        holder.actionButton.setText("暂停");
        holder.actionButton.setTextColor(Color.WHITE);
        holder.actionButton.setBackgroundResource(R.drawable.bg_public_btn_main_color_2);
        parent.adapter.sendDownloadCommand(5, task);
        if (null != parent.adapter.tipsDialog && parent.adapter.tipsDialog.isShowing()) {
            parent.adapter.tipsDialog.dismiss();
        }
    }

    @Override
    public void onCancel() {
        if (null != parent.adapter.tipsDialog && parent.adapter.tipsDialog.isShowing()) {
            parent.adapter.tipsDialog.dismiss();
        }
    }
}
