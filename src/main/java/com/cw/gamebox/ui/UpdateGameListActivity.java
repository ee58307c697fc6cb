/*
 * Lists the entries of the download manager's update list, lets the user start each one, and
 * closes itself once nothing is left. refreshList rebuilds the static downloadTasks list from that
 * update list, drops entries matching the manager's uninstalled download items, and refreshes the
 * adapter built on the same list. A DownloadListWatcher registered in onCreate and unregistered in
 * onDestroy reruns refreshList whenever it reports a change. onTaskClick either installs an APK
 * already on disk or hands the task to GameActionHelper and removes it from the list.
 */
package com.cw.gamebox.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.adapter.GameUpdateAdapter;
import com.cw.download.manager.DownloadUtils;
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.GameActionHelper;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.download.manager.open.DownloadManager;
import com.cw.gamebox.download.manager.open.DownloadTask;
import com.cw.gamebox.listener.DownloadListWatcher;
import com.cw.gamebox.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import com.cw.gamebox.http.HttpHelper;

public class UpdateGameListActivity extends BaseActivity.SlideBaseActivity
        implements View.OnClickListener, GameUpdateAdapter.GameUpdateListener {
    /**
     * Static, so it outlives this activity; refreshList clears and refills it in place because the
     * adapter was constructed with it.
     */
    public static List<DownloadTask> downloadTasks = new ArrayList<DownloadTask>();
    private GameUpdateAdapter gameAdapter;
    // View
    private ListView gameListView;
    private RelativeLayout emptyLayout;
    private DownloadListWatcher updateWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_game_pack);
        setPageId("3");
        initViews();
        refreshList();
        // rebuild the list whenever the download state changes
        updateWatcher = new DownloadListWatcher(this) {
            @Override
            public void onChanged() {
                refreshList();
            }
        };
        updateWatcher.register();
    }

    private void initViews() {
        ((TextView)findViewById(R.id.topbar_title)).setText(R.string.update_game_list_title);
        emptyLayout = (RelativeLayout) findViewById(R.id.clear_game_pack_list_empty);
        emptyLayout.setVisibility(View.GONE);
        gameListView = (ListView) findViewById(R.id.clear_game_pack_list);
        gameAdapter = new GameUpdateAdapter(downloadTasks, this);
        gameListView.setAdapter(gameAdapter);
    }

    @Override
    public void onClick(View v) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        if (v.getId() == R.id.btn_public_topbar_back || v.getId() == R.id.topbar_title) {
            closePage();
        }
    }

    private void refreshList() {
        LogUtil.d("UpdateGameListActivity", "refreshList~~~~~~");
        downloadTasks.clear();
        for(int i=0; i < DownloadManager.getInstance().getUpdateList().size(); i++){
            downloadTasks.add(DownloadManager.getInstance().getUpdateList().get(i));
        }
        // drop games that are already downloaded but not installed
        for(int i =0; i<DownloadManager.getInstance().getDownloadItems().size(); i++){
            // At most one task is removed for each download item, and the break keeps the loop
            // from using index j after the list has shifted.
            for (int j = 0;j<downloadTasks.size(); j++){
                if(downloadTasks.get(j).getAppId() == DownloadManager.getInstance().getDownloadItems().get(i).getTask().getAppId()
                        && (!DownloadManager.getInstance().getDownloadItems().get(i).getTask().isInstalled())) {
                    downloadTasks.remove(j);
                    break;
                }
            }
        }
        LogUtil.d("UpdateGameListActivity", "refreshList size~~~~~~" + downloadTasks.size());
        gameAdapter.refresh();

        // An empty result closes the page, both on first open and after a later watcher change.
        if (downloadTasks.size() <= 0) {
            closePage();
        }
    }

    @Override
    public void onTaskClick(DownloadTask downloadTask) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        // 判断是否已下载
        if (downloadTask != null && !TextUtils.isEmpty(downloadTask.getFinalUrl())
                && DownloadUtils.hasApk(downloadTask.getFinalUrl())) {
            // 已下载
            GameBoxApplication.installApk(DownloadUtils.getApkPath(downloadTask.getFinalUrl()));
        } else if (downloadTask != null) {
            // 未下载
            GameActionHelper.handleAction(UpdateGameListActivity.this, GameActionHelper.toGameInfo(downloadTask),
                    1,
                    0, 0, "0");
            // The started task is removed from the list by app id and the adapter is refreshed;
            // only the first match is removed.
            for (int i = 0; i < downloadTasks.size(); i++) {
                if (downloadTasks.get(i).getAppId() == downloadTask.getAppId()) {
                    downloadTasks.remove(i);
                    gameAdapter.refresh();
                    break;
                }
            }
        }
        // The page closes on an emptied list only when HttpHelper.getNetworkType returns 1; with
        // any other value the empty page stays open.
        if (HttpHelper.getNetworkType(this) == 1) {
            if (downloadTasks.size() <= 0) {
                this.closePage();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The watcher is unregistered and dropped before super.onDestroy, so it stops calling
        // refreshList once the page is gone.
        if (this.updateWatcher != null) {
            this.updateWatcher.unregister();
            this.updateWatcher = null;
        }
        super.onDestroy();
    }
}
