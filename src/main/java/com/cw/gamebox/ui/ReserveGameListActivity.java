/*
 * Shows the signed-in user's reserved games in a pull-to-refresh list, loading them from the
 * server into a static shared list that the adapter reads directly. Each response goes through
 * handleReserveResponse, which sorts the games, drops ones already installed or finished
 * downloading, attaches live download tasks, then notifies the adapter, toggles the empty view and
 * tells any ReserveListListener. Three listeners registered in onCreate and released in onDestroy
 * keep rows in step with download progress, data refreshes and reservation status changes. The
 * static instance field lets the static request callbacks reach the visible activity, and the
 * static loading flag tells finishLoading when to stop the spinner.
 */
package com.cw.gamebox.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.Jzvd;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.adapter.GameListAdapter3;
import com.cw.gamebox.adapter.listener.GameItemListener;
import com.cw.gamebox.adapter.listener.DownloadStateHolder;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.GameActionHelper;
import com.cw.gamebox.common.VideoReporter;
import com.cw.gamebox.download.manager.open.DownloadTask;
import com.cw.gamebox.download.manager.open.DownloadListener2;
import com.cw.gamebox.download.manager.open.DownloadManager;
import com.cw.gamebox.download.manager.open.DownloadItem;
import com.cw.gamebox.listener.AdapterRefreshListener;
import com.cw.gamebox.listener.StatusListener;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.model.GameStatus;
import com.cw.gamebox.model.GameInfo2;
import com.cw.gamebox.model.PackageQuery;
import com.cw.gamebox.ui.dialog.UniversalTwoHorBtnDialog;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import com.cw.gamebox.http.HttpHelper;

public class ReserveGameListActivity extends BaseActivity2 implements GameItemListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Shared by static code and the activity; the adapter holds this same list object, so it is
     * cleared and refilled in place rather than replaced.
     */
    public static List<GameInfo2> reserveGames = new ArrayList<>();
    /**
     * Set in onCreate and cleared in onDestroy; static code checks it for null before touching
     * views, so a response arriving after the screen closes only updates the static list.
     */
    public static ReserveGameListActivity instance = null;

    private GameListAdapter3 adapter;

    private ListView listView;
    private RelativeLayout emptyView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Region sent with the request; stays "0" unless the launching intent carries a non-null
     * "regioncode" extra.
     */
    private String regionCode = "0";
    /**
     * Region echoed back by the last successful request (its expandParam); detail screens and game
     * actions use this rather than regionCode.
     */
    private static String lastRegionCode = "0";

    /**
     * Compared with the session's user id on each resume to detect a change of user.
     */
    private String lastUserId = "";
    /**
     * False until the first onResume finishes; decides whether the full loading view is shown and
     * whether a same-user resume reloads.
     */
    private boolean initialized = false;
    /**
     * Set before each request and cleared in the callback's doFinish; finishLoading only stops the
     * spinner once it is false.
     */
    public static boolean loading = false;

    /**
     * Guards the prune-and-rebuild step in the download listener.
     */
    private static final byte[] lock = new byte[1];

    /**
     * Each listener is told after every handled response; null entries are skipped.
     */
    private static List<ReserveListListener> listeners = null;

    private DownloadListener2 downloadListener;
    private AdapterRefreshListener reserveDataListener;
    private StatusListener gameStatusListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game_list_reserve);

        // Published before the listeners are registered so request callbacks and static helpers
        // can reach this activity.
        instance = ReserveGameListActivity.this;
        setPageId("6");
        // 8 is the value of View.GONE.
        setRightButtonVisibility(8);

        initViews();

        Bundle b = getIntent().getExtras();
        if (b != null && b.containsKey("regioncode") && b.getString("regioncode") != null)
            regionCode = b.getString("regioncode");

        setTitle("我的游戏列表");

        downloadListener = new DownloadListener2(this) {

            @Override
            public void onDownloadStateChanged(DownloadTask task, int status) {
                // Tasks with no app id or marked silent are ignored, so they never change the
                // list.
                if (task == null || task.getAppId() == 0 || task.isSilent())
                    return;

                // Only the first game with the task's app id takes the new task and state.
                for (GameInfo2 gameInfo : reserveGames) {
                    if (gameInfo.getAppId() == task.getAppId()) {
                        gameInfo.setDownloadTask(task);
                        gameInfo.setDownloadState(status);
                        break;
                    }
                }

                // For these states only the affected rows are refreshed; otherwise the list is rebuilt
                if (status == 0 || status == 3 || status == 6 || status == 5) {
                    // Only rows currently attached to the ListView are visited; games off screen
                    // hold the new state only in the model updated above.
                    for (int i = 0; i < listView.getChildCount(); i++) {
                        View view = listView.getChildAt(i);

                        Object tag = view.getTag(R.id.appid_tag);
                        // Rows carry their app id and holder as view tags; a row redraws its
                        // button only when the id tag matches the task's app id.
                        if (tag instanceof Integer && task.getAppId() == (Integer) tag) {
                            Object holderTag = view.getTag(R.id.holder_tag);
                            if (holderTag instanceof DownloadStateHolder) {
                                ((DownloadStateHolder) holderTag).updateButton(ReserveGameListActivity.this);
                            }
                        }
                    }
                    // Returning here skips the full rebuild below for these states.
                    return;
                }

                // Other states may mean a game was installed or completed, so the list is pruned
                // and re-linked under the lock before the adapter is told.
                synchronized (lock) {
                    removeInstalledGames();
                    syncDownloadTasks();
                    adapter.notifyDataSetChanged();
                }
            }
        };
        downloadListener.register();

        reserveDataListener = new AdapterRefreshListener(this) {

            @Override
            public void onDataChanged() {
                // Same prune-then-link order as the download path, here without the static lock.
                removeInstalledGames();
                syncDownloadTasks();

                adapter.notifyDataSetChanged();
            }

        };
        reserveDataListener.register();

        gameStatusListener = new StatusListener(this) {

            @Override
            public void onStatusChanged(int appId) {
                // Unlike the download path, every game with this app id gets reserve status 9, not
                // just the first; visible rows redraw only if one matched.
                boolean hasBtnStateChanged = false;

                for (GameInfo2 game : reserveGames) {
                    if (game.getAppId() == appId) {
                        game.setReserveStatus(9);
                        hasBtnStateChanged = true;
                    }
                }

                if (hasBtnStateChanged) {
                    for (int i = 0; i < listView.getChildCount(); i++) {
                        View view = listView.getChildAt(i);

                        Object tag = view.getTag(R.id.appid_tag);
                        if (tag instanceof Integer && appId == (Integer) tag) {
                            Object holderTag = view.getTag(R.id.holder_tag);
                            if (holderTag instanceof DownloadStateHolder) {
                                ((DownloadStateHolder) holderTag).updateButton(ReserveGameListActivity.this);
                            }
                        }
                    }
                }
            }

        };
        gameStatusListener.register();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A different user than last recorded: load afresh if logged in, otherwise prompt for
        // login.
        if (!lastUserId.equals(UserSession.getUserId(this))) {
            if (!UserSession.isLoggedOut(this)) {
                // The full loading view appears only before the first resume completes; later user
                // switches rely on the swipe spinner alone.
                if (!initialized) {
                    showLoading();
                }

                refreshLayout.setRefreshing(true);
                startLoading();
            } else {
                GameBoxApplication.showToast(R.string.tips_please_login);
                LoginActivity.start(this, regionCode);
            }

            // Recorded even when logged out, so a later resume with the same id falls through to
            // the branches below.
            lastUserId = UserSession.getUserId(this);

        } else if (initialized) {
            if (!UserSession.isLoggedOut(this)) {
                onRefresh();
            }
        } else if (UserSession.isLoggedOut(this)) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(this, regionCode);
        }

        initialized = true;
    }

    @Override
    public void onDestroy() {
        // Each listener is unregistered and nulled so no event reaches this activity after it is
        // gone.
        if (downloadListener != null) {
            downloadListener.unregister();
            downloadListener = null;
        }

        if (reserveDataListener != null) {
            reserveDataListener.unregister();
            reserveDataListener = null;
        }

        if (gameStatusListener != null) {
            gameStatusListener.unregister();
            gameStatusListener = null;
        }

        // Cleared before super so responses arriving later skip view updates.
        instance = null;

        super.onDestroy();
    }

    private void initViews() {
        setTopBarLineVisibility(View.GONE);
        setTopBarVisibility(View.GONE);
        emptyView = (RelativeLayout) findViewById(R.id.game_list_empty);
        TextView tipsView = (TextView) findViewById(R.id.game_list_empty_tips);
        tipsView.setText("没有你的预约游戏数据");

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(ReserveGameListActivity.this);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.public_refresh_scheme_backgroup_color);

        listView = (ListView) findViewById(R.id.game_list);
        // Bound to the static list itself, so handleReserveResponse can refill it and just call
        // notifyDataSetChanged.
        adapter = new GameListAdapter3(reserveGames, ReserveGameListActivity.this);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Release videos that have scrolled out of view
                if (Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD.screen != Jzvd.SCREEN_FULLSCREEN && Jzvd.CURRENT_JZVD.positionInList >= 0 && (Jzvd.CURRENT_JZVD.positionInList < firstVisibleItem || Jzvd.CURRENT_JZVD.positionInList >= firstVisibleItem + visibleItemCount)) Jzvd.releaseAllVideos();
            }
        });
    }

    /**
     * Static so it can run without a live activity; it uses the application context and reaches
     * the screen only through instance.
     */
    public static void requestReserveGames(String regionCode) {
        Map<String, String> params = new HashMap<>();
        params.put("regioncode", regionCode);

        HttpClient.request(GameBoxApplication.getInstance(), ApiUrls.RESERVE_GAME_LIST, params, new ResponseCallback() {

            @Override
            public void onSuccess(Object response, String expandParam) {
                doFinish();
                // Only success updates lastRegionCode; a failure keeps the previous value.
                lastRegionCode = expandParam;

                // A non-JSON success payload only ends loading and leaves the list unchanged.
                if (response instanceof JSONObject)
                    handleReserveResponse(new GameListResponse.GameListResult((JSONObject) response));
            }

            @Override
            public void onFailure(int status, boolean showMsg, int statusCode, String statusMsg) {
                // Failure clears loading and stops the spinner but keeps the current list on
                // screen.
                doFinish();
                LogUtil.e("ReserveGameListActivity", statusMsg);
                if (showMsg) {
                    GameBoxApplication.showToast(statusMsg);
                }
            }

            // Called first in both callbacks so finishLoading sees loading already false.
            private void doFinish() {
                loading = false;

                if (instance != null) {
                    instance.finishLoading();
                }
            }
        });
    }

    /**
     * The flag is set before the request so the spinner stays until a callback clears it.
     */
    private void startLoading() {
        loading = true;
        requestReserveGames(regionCode);
    }

    @Override
    public void onRefresh() {
        startLoading();
    }

    /**
     * Stops the spinner and loading view only after doFinish has cleared loading.
     */
    private void finishLoading() {
        if (!loading) {
            refreshLayout.setRefreshing(false);
            hideLoading();
        }
    }

    protected void onRetryClick() {
        // ClickGuard throttles repeated taps before a reload is started.
        if (!ClickGuard.isClickAllowed())
            return;

        onRefresh();
    }

    /**
     * A null response still refreshes the empty view and notifies listeners; a response without a
     * list leaves reserveGames unchanged.
     */
    private static void handleReserveResponse(GameListResponse.GameListResult response) {
        if (response != null) {
            if (response.getList() != null && response.getList().getList() != null) {
                List<GameInfo2> result = response.getList().getList();

                // Sort by reserve state: RESERVE_STATE_TOP first, then RESERVE_STATE_NEXT, the rest keep their order
                Collections.sort(result, new Comparator<GameInfo2>() {
                    @Override
                    public int compare(GameInfo2 left, GameInfo2 right) {
                        int leftType = left.getReserveStatus();
                        int rightType = right.getReserveStatus();

                        if (leftType == rightType) {
                            return 0;
                        } else {
                            if (leftType == GameInfo2.RESERVE_STATE_TOP.intValue()) {
                                return -1;
                            } else if (rightType == GameInfo2.RESERVE_STATE_TOP.intValue()) {
                                return 1;
                            } else if (leftType == GameInfo2.RESERVE_STATE_NEXT.intValue()) {
                                return -1;
                            } else if (rightType == GameInfo2.RESERVE_STATE_NEXT.intValue()) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }
                    }
                });

                // Refilled in place so the adapter's reference to the list stays valid.
                reserveGames.clear();
                reserveGames.addAll(0, result);

                // Installed games are pruned first, then download tasks are linked to what
                // remains, then completed ones are removed.
                removeInstalledGames();
                syncDownloadTasks();
            }

            if (instance != null) {
                instance.adapter.notifyDataSetChanged();
            }
        }

        if (instance != null) {
            // The empty view also shows when every returned game was pruned as installed or
            // completed.
            if (reserveGames.isEmpty()) {
                instance.emptyView.setVisibility(View.VISIBLE);
            } else
                instance.emptyView.setVisibility(View.GONE);
        }
        if (listeners != null)
            for (ReserveListListener listener : listeners) {
                if (listener != null) {
                    listener.onReserveListChanged(reserveGames);
                }
            }
    }

    /**
     * For each installed package, removes at most the first reserved game with the same package
     * name.
     */
    private static void removeInstalledGames() {
        if (reserveGames == null) {
            return;
        }

        List<PackageQuery> installedPackages = GameBoxApplication.getInstance().getInstalledGames();
        if (installedPackages == null) {
            return;
        }

        // Walks the installed packages under the application's shared data lock.
        synchronized (GameBoxApplication.dataLock) {
            Iterator<PackageQuery> packages = installedPackages.iterator();
            Iterator<GameInfo2> gameInfos;
            while (packages.hasNext()) {
                PackageQuery installedPackage = packages.next();
                if (installedPackage == null) {
                    continue;
                }

                for (gameInfos = reserveGames.iterator(); gameInfos.hasNext(); ) {
                    GameInfo2 gameInfo = gameInfos.next();
                    if (gameInfo != null && installedPackage.packageName.equals(gameInfo.getPackageName())) {
                        // The break right after List.remove stops the inner iterator from being
                        // used after the list changed.
                        reserveGames.remove(gameInfo);
                        break;
                    }
                }
            }
        }
    }

    /**
     * First links each active download item's task to the first game with the same app id, then
     * removes games whose download has completed.
     */
    private static void syncDownloadTasks() {
        if (reserveGames == null) {
            return;
        }

        List<DownloadItem> downloadItems = DownloadManager.getInstance().getDownloadItems();
        if (downloadItems != null) {
            Iterator<DownloadItem> downloadItemIterator = downloadItems.iterator();
            while (downloadItemIterator.hasNext()) {
                DownloadItem item = downloadItemIterator.next();
                if (item == null || item.getTask() == null) {
                    continue;
                }

                Iterator<GameInfo2> iterator = reserveGames.iterator();

                while (iterator.hasNext()) {
                    GameInfo2 gameInfo = iterator.next();
                    if (gameInfo != null) {
                        if (item.getTask().getAppId() == gameInfo.getAppId()) {
                            // Only the first matching game takes the task; later duplicates keep
                            // whatever task they had.
                            gameInfo.setDownloadTask(item.getTask());
                            break;
                        }
                    }
                }
            }
        }

        List<DownloadTask> completedTasks = DownloadManager.getInstance().getCompletedTasks();
        if (completedTasks != null) {
            // Each completed task removes at most one matching game, breaking right after the
            // remove as in removeInstalledGames.
            synchronized (GameBoxApplication.dataLock) {
                Iterator<DownloadTask> completedTaskIterator = completedTasks.iterator();
                while (completedTaskIterator.hasNext()) {
                    DownloadTask task = completedTaskIterator.next();
                    if (task == null) {
                        continue;
                    }

                    Iterator<GameInfo2> iterator = reserveGames.iterator();
                    while (iterator.hasNext()) {
                        GameInfo2 gameInfo = iterator.next();
                        if (gameInfo != null) {
                            if (task.getAppId() == gameInfo.getAppId()) {
                                reserveGames.remove(gameInfo);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onButtonClick(GameInfo2 gameInfo) {
        if (!ClickGuard.isClickAllowed())
            return;

        if (gameInfo != null) {
            // Games in the detail-only reserve state open the detail screen; every other state is
            // handed to GameActionHelper with the last echoed region.
            if (gameInfo.getReserveStatus() == GameInfo2.RESERVE_STATE_DETAIL_ONLY.intValue()) {
                Intent mIntent = new Intent(ReserveGameListActivity.this, GameInfoActivity.class);
                mIntent.putExtra("gameinfokey", gameInfo);
                mIntent.putExtra("regioncode", lastRegionCode);
                startActivity(mIntent);
            } else {
                GameActionHelper.handleAction(this, gameInfo, 1, 0, 0, lastRegionCode);
            }
        }
    }

    @Override
    public void onGameClick(GameInfo2 gameInfo) {
        if (!ClickGuard.isClickAllowed())
            return;

        // Opens the detail screen with the game and lastRegionCode, the same extras used by
        // onButtonClick.
        Intent mIntent = new Intent(ReserveGameListActivity.this, GameInfoActivity.class);
        mIntent.putExtra("gameinfokey", gameInfo);
        mIntent.putExtra("regioncode", lastRegionCode);
        startActivity(mIntent);
    }

    @Override
    public void onMediaClick(GameInfo2 gameInfo, final GameStatus status) {
        if (!ClickGuard.isClickAllowed())
            return;

        if (status == null)
            return;

        // Branches on network type: none shows a toast, Wi-Fi plays at once, and any other type
        // asks first through a two-button dialog.
        if (!TextUtils.isEmpty(status.getVideoUrl())) {
            // Network type 0: no network, 1: Wi-Fi
            if (HttpHelper.getNetworkType(this) == 0) {
                if (HttpHelper.getNetworkType(this) == 0) {
                    GameBoxApplication.showToast("网络不可用，请检查网络设置！");
                }

            } else if (HttpHelper.getNetworkType(this) == 1) {
                Intent mIntent = new Intent();
                mIntent.putExtra("videourl", status.getVideoUrl());
                mIntent.putExtra("videotitle", status.getVideoTitle());
                mIntent.setClass(ReserveGameListActivity.this, GameVideoPlayActivity.class);
                startActivity(mIntent);

            } else {
                UniversalTwoHorBtnDialog reminderPlayDialog = new UniversalTwoHorBtnDialog(
                        ReserveGameListActivity.this, "提示",
                        "您处于非WIFI环境，请注意数据流量消耗。", "继续播放", "取消", new UniversalTwoHorBtnDialog.TwoButtonDialogListener() {

                    @Override
                    public void onDialogRightButtonClick(UniversalTwoHorBtnDialog dialog, View rightButton) {
                        Intent mIntent = new Intent();
                        mIntent.putExtra("videourl", status.getVideoUrl());
                        mIntent.putExtra("videotitle", status.getVideoTitle());
                        mIntent.setClass(ReserveGameListActivity.this, GameVideoPlayActivity.class);
                        startActivity(mIntent);

                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                    }

                    @Override
                    public void onDialogLeftButtonClick(UniversalTwoHorBtnDialog dialog, View leftButton) {

                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                    }
                });

                reminderPlayDialog.show();
            }

            // Reported for any non-empty URL whichever branch ran, including no network or a
            // dialog that is later cancelled.
            VideoReporter.report(this, gameInfo.getAppId(), status.getVideoUrl(), status.getVideoTitle(), 4);
        } else {
            // An empty video URL only logs; nothing is shown or reported.
            LogUtil.i("ReserveGameListActivity", " video url is null---");
        }

    }

    @Override
    protected void onRightButtonClick() {
    }

    protected void onTitleLeftClick() {
    }

    @Override
    protected void onSecondRightButtonClick() {
    }

    /**
     * Receives the shared reserveGames list itself after each handled response.
     */
    public interface ReserveListListener {
        public void onReserveListChanged(List<GameInfo2> reserveGames);
    }

}
