/*
 * Click handler for the delete button of an expanded download row. It passes the DownloadBean
 * captured at bind time to removeDownload, which deletes its record, apk and list entry.
 */
package com.cw.gamebox.adapter;

import android.view.View;

import com.cw.download.manager.DownloadBean;

class UninstallClickListener implements View.OnClickListener
{
    final DownloadListAdapter adapter;
    private final DownloadBean download;
    UninstallClickListener(DownloadListAdapter adapter, DownloadBean item)
    {
        this.adapter = adapter;
        this.download = item;
    }

    @Override
    public void onClick(View v)
    {
        adapter.removeDownload(download);
    }
}
