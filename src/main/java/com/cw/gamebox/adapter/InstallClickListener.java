/*
 * Click handler for a group row's install button. It passes the DownloadBean captured at bind time
 * to the adapter's openGame, which installs its apk.
 */
package com.cw.gamebox.adapter;

import android.view.View;

import com.cw.download.manager.DownloadBean;

class InstallClickListener implements View.OnClickListener
{
    final DownloadListAdapter adapter;
    private final DownloadBean download;
    InstallClickListener(DownloadListAdapter adapter, DownloadBean item)
    {
        this.adapter = adapter;
        this.download = item;
    }

    @Override
    public void onClick(View v)
    {
        adapter.openGame(download);
    }
}
