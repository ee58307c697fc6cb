/*
 * Handles the action row's last button, labelled 删除 by the adapter: a tap passes the row's
 * DownloadBean to resumeDownload, which sends command code 4 to the download service.
 */
package com.cw.gamebox.adapter;

import android.view.View;

import com.cw.download.manager.DownloadBean;

class UninstallClickListener2 implements View.OnClickListener {
    final DownloadListAdapter2 adapter;
    private final DownloadBean task;

    UninstallClickListener2(DownloadListAdapter2 adapter, DownloadBean task) {
        this.adapter = adapter;
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        adapter.resumeDownload(task);
    }
}
