/*
 * Shows the user's reserved games from one static list that every fragment instance and every
 * registered ReserveListener shares. requestReserveList posts the region code. On success,
 * applyReserveResult sorts the returned games, replaces reserveGames in place, drops games that
 * are installed or already downloaded, and attaches in-progress download tasks. It then redraws
 * the current instance's adapter and notifies listeners. Three listener objects are registered in
 * onActivityCreated and unregistered in onDestroy; they keep the list and the visible row buttons
 * in step with download progress, data changes and reserve status changes. Static callbacks reach
 * views only through the instance field.
 */
package com.cw.gamebox.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.adapter.GameListAdapter3;
import com.cw.gamebox.adapter.listener.DownloadStateHolder;
import com.cw.gamebox.adapter.listener.GameItemListener;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.GameActionHelper;
import com.cw.gamebox.download.manager.open.DownloadListener2;
import com.cw.gamebox.download.manager.open.DownloadManager;
import com.cw.gamebox.download.manager.open.DownloadTask;
import com.cw.gamebox.download.manager.open.DownloadItem;
import com.cw.gamebox.listener.AdapterRefreshListener;
import com.cw.gamebox.listener.StatusListener;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.model.GameStatus;
import com.cw.gamebox.model.GameInfo2;
import com.cw.gamebox.model.PackageQuery;
import com.cw.gamebox.ui.GameInfoActivity;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyGameListReserveFragment extends GameTabItemBaseFragment implements GameItemListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set while a reserve list request is in flight. Both request callbacks clear it before
     * calling stopRefreshing, which leaves the spinner running while it is true.
     */
    public static boolean loading = false;
    /**
     * The fragment whose views the static callbacks update. When it is null, results still update
     * reserveGames and the listeners, but no view changes.
     */
    public static MyGameListReserveFragment instance = null;
    /**
     * The adapter built in initViews wraps this exact object, so it is only changed in place
     * (clear, addAll, remove). Assigning a new list would leave the adapter showing the old one.
     */
    public static List<GameInfo2> reserveGames = new ArrayList<GameInfo2>();
    /**
     * Created lazily by addListener. Each entry is handed reserveGames after every applied result
     * and after clearGames.
     */
    private static List<ReserveListener> dataListeners = null;
    /**
     * Monitor held by the download callback while it prunes the list and notifies the adapter.
     */
    private static final byte[] lock = new byte[1];
    /**
     * Region code from the last successful response. Game clicks pass it on, so detail pages and
     * actions use the region the list came from.
     */
    private static String lastRegionCode = "0";

    /**
     * Duplicates are not filtered, so a listener added twice is notified twice per change.
     */
    public static void addListener(ReserveListener listener) {
        if (dataListeners == null) {
            dataListeners = new ArrayList<>();
        }
        dataListeners.add(listener);
    }

    /**
     * Returns false if no listener was ever added or the argument is null. Otherwise it removes
     * one occurrence and reports whether one was found.
     */
    public static boolean removeListener(ReserveListener listener) {
        if (dataListeners == null) {
            return false;
        }
        if (listener == null) {
            return false;
        }
        return dataListeners.remove(listener);
    }

    private boolean initialLoaded = false;
    private RelativeLayout emptyView;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private String argumentRegionCode = "0";
    private GameListAdapter3 gameAdapter;
    private DownloadListener2 downloadCallback;
    private AdapterRefreshListener updateListener;
    private StatusListener statusListener;

    /**
     * The region code is stored under "regioncode", which onActivityCreated reads back into
     * argumentRegionCode.
     */
    public static MyGameListReserveFragment newInstance(String regionCode) {
        Bundle bundle = new Bundle();
        bundle.putString("regioncode", regionCode);
        MyGameListReserveFragment fragment = new MyGameListReserveFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = super.inflateContentView(inflater, container, savedInstanceState,
                R.layout.activity_mygame_list);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set before the listeners are built, so static callbacks arriving from here on can reach
        // this fragment's views.
        instance = this;
        initViews();
        argumentRegionCode = getArguments().getString("regioncode");

        // Unregisters listeners left from an earlier onActivityCreated on this instance, so a
        // recreated activity does not end up with duplicate registrations.
        if (downloadCallback != null) {
            downloadCallback.unregister();
        }
        if (updateListener != null) {
            updateListener.unregister();
        }
        if (statusListener != null) {
            statusListener.unregister();
        }
        downloadCallback = new DownloadListener2(getActivity()) {
            @Override
            public void onDownloadStateChanged(DownloadTask task, int downloadStatus) {
                // Tasks with app id 0 or flagged silent are ignored entirely; they neither change
                // list entries nor redraw rows.
                if ((task == null) || (task.getAppId() == 0) || task.isSilent()) {
                    return;
                }

                // 同步对应游戏的下载任务和状态
                for (GameInfo2 gameInfo : reserveGames) {
                    if (gameInfo.getAppId() == task.getAppId()) {
                        gameInfo.setDownloadTask(task);
                        gameInfo.setDownloadState(downloadStatus);
                        break;
                    }
                }
                // For these four status values, only the buttons of visible rows for this app id
                // are redrawn. Any other status prunes and re-syncs the whole list and notifies
                // the adapter.
                if ((downloadStatus == 0)
                        || (downloadStatus == 3)
                        || (downloadStatus == 6)
                        || (downloadStatus == 5)) {
                    if (task != null) {
                        int appId = 0;
                        // Scans only the rows currently attached to the ListView, matching each by
                        // its appid_tag. Rows without an Integer tag are skipped, and there is no
                        // break, so every matching row is redrawn.
                        for (int idx = 0; idx < (listView.getChildCount()); idx++) {
                            View item = listView.getChildAt(idx);
                            Object itemObj = item.getTag(R.id.appid_tag);
                            if ((itemObj != null) && (itemObj instanceof Integer)) {
                                appId = (int) itemObj;
                                if (task.getAppId() != appId) {
                                    continue;
                                }
                                itemObj = item.getTag(R.id.holder_tag);
                                if ((itemObj != null) && (itemObj instanceof DownloadStateHolder)) {
                                    DownloadStateHolder dlstH = (DownloadStateHolder) itemObj;
                                    dlstH.updateButton(MyGameListReserveFragment.this.getActivity());
                                }
                            }
                        }
                    }
                } else {
                    // Pruning and notifying happen under lock, so this sequence does not
                    // interleave with another holder of the same monitor.
                    synchronized (lock) {
                        // 从列表中移除本地已有的和已有下载任务的游戏
                        removeOwnedGames();
                        syncDownloadState();
                        gameAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
        downloadCallback.register();

        // Any reported data change re-runs the same prune, sync and notify sequence used after a
        // fresh result.
        updateListener = new AdapterRefreshListener(getActivity()) {

            @Override
            public void onDataChanged() {
                removeOwnedGames();
                syncDownloadState();
                gameAdapter.notifyDataSetChanged();
            }
        };
        updateListener.register();

        statusListener = new StatusListener(getActivity()) {

            @Override
            public void onStatusChanged(int appId) {
                // Every entry with this app id gets reserve status 9. The row scan below runs only
                // if at least one entry matched, and the adapter is not notified.
                boolean updated = false;
                for (GameInfo2 gameInfo : reserveGames) {
                    if (gameInfo.getAppId() == appId) {
                        gameInfo.setReserveStatus(9);
                        updated = true;
                    }
                }
                if (updated == false) {
                    return;
                }
                for (int idx = 0; idx < listView.getChildCount(); idx++) {
                    View item = listView.getChildAt(idx);
                    Object itemObj = item.getTag(R.id.appid_tag);
                    if ((itemObj != null) && (itemObj instanceof Integer)) {
                        int i = (int) itemObj;
                        if (appId != i) {
                            continue;
                        }
                        itemObj = item.getTag(R.id.holder_tag);
                        if ((itemObj != null) && (itemObj instanceof DownloadStateHolder)) {
                            DownloadStateHolder dlstH = (DownloadStateHolder) itemObj;
                            dlstH.updateButton(MyGameListReserveFragment.this.getActivity());
                        }
                    }
                }
            }
        };
        statusListener.register();
    }

    @Override
    public void onDestroy() {
        // Each listener is unregistered and nulled, so none of them calls back into this fragment
        // after destroy.
        if (downloadCallback != null) {
            downloadCallback.unregister();
            downloadCallback = null;
        }
        if (updateListener != null) {
            updateListener.unregister();
            updateListener = null;
        }
        if (statusListener != null) {
            statusListener.unregister();
            statusListener = null;
        }
        instance = null;//销毁时把当前实例置空
        super.onDestroy();
    }

    private void initViews() {
        // With no view yet, nothing is built, and listView, refreshLayout and gameAdapter stay
        // null.
        View root = getView();
        if (root == null) {
            return;
        }
        emptyView = (RelativeLayout) root.findViewById(R.id.game_list_empty);
        TextView emptyHint = (TextView) root.findViewById(R.id.game_list_empty_tips);
        emptyHint.setText("没有你的预约游戏数据");

        // This list hides the empty state's home button.
        root.findViewById(R.id.btn_empty_to_home).setVisibility(View.GONE);


        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.public_refresh_scheme_backgroup_color);

        listView = (ListView) root.findViewById(R.id.game_list);
        // Because the adapter wraps the static reserveGames itself, any static update becomes
        // visible on the next notifyDataSetChanged.
        gameAdapter = new GameListAdapter3(reserveGames, this);
        listView.setAdapter(gameAdapter);
    }

    /**
     * Static so it can run with no fragment attached. It uses the application context and touches
     * views only through instance.
     */
    public static void requestReserveList(final String regionCode) {
        Map<String, String> params = new HashMap<>();
        params.put("regioncode", regionCode);

        Context context = GameBoxApplication.getInstance();
        HttpClient.request(context, ApiUrls.RESERVE_GAME_LIST, params, new ResponseCallback() {

            // The callback's regionCode parameter shadows the requested one, so the region
            // returned by the response becomes lastRegionCode. A result that is not a JSONObject
            // leaves the list, adapter and empty view untouched.
            @Override
            public void onSuccess(Object resultObj, String regionCode) {
                loading = false;
                if (instance != null) {
                    instance.stopRefreshing();
                }
                lastRegionCode = regionCode;
                if (resultObj instanceof JSONObject) {
                    applyReserveResult(new GameListResponse.GameListResult((JSONObject) resultObj));
                }
            }

            // The list keeps its previous contents. retry decides whether the error message is
            // also shown as a toast, and the empty view appears only if the kept list is empty.
            @Override
            public void onFailure(int msgCode, boolean retry, int errorCode, String errorMsg) {
                loading = false;
                if (instance != null) {
                    instance.stopRefreshing();
                }
                LogUtil.e("MyGameListReserveFragment", errorMsg);
                if (retry) {
                    GameBoxApplication.showToast(errorMsg);
                }
                if (instance != null) {
                    if (reserveGames.isEmpty()) {
                        instance.emptyView.setVisibility(View.VISIBLE);
                    } else {
                        instance.emptyView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void loadData() {
        super.loadData();
        // Only the first call schedules a refresh, 200 ms later on the main thread. initialLoaded
        // is set immediately, so repeat calls within that delay queue nothing more.
        if (!initialLoaded) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {
                    MyGameListReserveFragment.this.refresh();
                }
            }, 200);
            initialLoaded = true;
        }
    }

    /**
     * Shows the spinner and redraws the current list before requesting. loadData2 then sets
     * loading, so the spinner stays until a callback ends the request.
     */
    public void refresh() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
        if (gameAdapter != null) {
            gameAdapter.notifyDataSetChanged();
        }
        loadData2();
    }

    private void loadData2() {
        loading = true;
        requestReserveList(argumentRegionCode);
    }

    /**
     * Skipped while detached from an activity or view, or while loading is still true, so the
     * spinner only stops after a request has finished.
     */
    private void stopRefreshing() {
        View root = getView();
        Context context = getActivity();
        if (context == null || root == null || loading) {
            return;
        }
        refreshLayout.setRefreshing(false);
    }

    /**
     * A null result changes nothing except the empty view and the listener notification. A result
     * with no game list still redraws the adapter. Listeners are notified in every case with the
     * current reserveGames.
     */
    private static void applyReserveResult(final GameListResponse.GameListResult result) {
        if (result != null) {
            if ((result.getList() != null)
                    && (result.getList().getList() != null)) {
                List<GameInfo2> gamelist = result.getList().getList();
                Collections.sort(gamelist, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareGames((GameInfo2) o1, (GameInfo2) o2);
                    }

                    // Puts RESERVE_STATE_TOP first, then RESERVE_STATE_NEXT, then everything else;
                    // all other statuses compare equal. Collections.sort is stable, so those keep
                    // their server order. For example, statuses [other, NEXT, TOP] sort to [TOP,
                    // NEXT, other].
                    public int compareGames(GameInfo2 game1, GameInfo2 game2) {
                        int v1 = game1.getReserveStatus();
                        int v2 = game2.getReserveStatus();

                        if (v1 == v2) {
                            return 0;
                        }
                        if (v1 == GameInfo2.RESERVE_STATE_TOP) {
                            return -1;
                        }
                        if (v2 == GameInfo2.RESERVE_STATE_TOP) {
                            return 1;
                        }
                        if (v1 == GameInfo2.RESERVE_STATE_NEXT) {
                            return -1;
                        }
                        if (v2 == GameInfo2.RESERVE_STATE_NEXT) {
                            return 1;
                        }
                        return 0;
                    }
                });
                // The sorted games replace the shared list in place. Pruning runs before the sync,
                // so download tasks are attached only to games that remain.
                reserveGames.clear();
                reserveGames.addAll(0, gamelist);
                removeOwnedGames();
                syncDownloadState();
            }
            if (instance != null) {
                instance.gameAdapter.notifyDataSetChanged();
            }
        }
        if (instance != null) {
            if (reserveGames.isEmpty()) {
                instance.emptyView.setVisibility(View.VISIBLE);
            } else {
                instance.emptyView.setVisibility(View.GONE);
            }
        }
        if (dataListeners != null) {
            for (ReserveListener listener : dataListeners) {
                if (listener != null) {
                    listener.onDataChanged(reserveGames);
                }
            }
        }
    }

    /**
     * Empties the shared list and notifies listeners, but does not redraw any adapter or change
     * the empty view.
     */
    public static void clearGames() {
        reserveGames.clear();
        if (dataListeners != null) {
            for (ReserveListener listener : dataListeners) {
                if (listener != null) {
                    listener.onDataChanged(reserveGames);
                }
            }
        }
    }

    /**
     * 列表中移除包名出现在本地包列表中的游戏
     */
    private static void removeOwnedGames() {
        // For each installed package, removes the first game with the same package name, compared
        // with String.equals. The break right after remove ends that inner loop at once. A second
        // game with the same package name stays until the next call.
        if (reserveGames == null) {
            return;
        }
        List<PackageQuery> packages = GameBoxApplication.getInstance().getInstalledGames();
        if (packages == null) {
            return;
        }

        // Removal runs under the application's dataLock, the same monitor syncDownloadState takes
        // for its removals.
        synchronized (GameBoxApplication.dataLock) {
            for (PackageQuery pkg : packages) {
                if (pkg == null) {
                    continue;
                }
                for (GameInfo2 gameInfo : reserveGames) {
                    if (gameInfo == null) {
                        continue;
                    }
                    if (pkg.packageName.equals(gameInfo.getPackageName())) {
                        reserveGames.remove(gameInfo);
                        break;
                    }
                }
            }
        }
    }

    /**
     * The first pass attaches each download item's task to the first game with the same app id.
     * The second pass removes one game per completed task. As a result, completed downloads leave
     * the list, while in-progress ones stay with their task attached.
     */
    private static void syncDownloadState() {
        if (reserveGames == null) {
            return;
        }
        List<DownloadItem> dlis = DownloadManager.getInstance().getDownloadItems();
        if (dlis != null) {
            for (DownloadItem di : dlis) {
                if ((di == null)
                        || (di.getTask() == null)) {
                    continue;
                }
                for (GameInfo2 gameInfo : reserveGames) {
                    if (gameInfo == null) {
                        continue;
                    }
                    if (di.getTask().getAppId() == gameInfo.getAppId()) {
                        gameInfo.setDownloadTask(di.getTask());
                        break;
                    }
                }
            }
        }

        // The removal pass runs under dataLock, matching removeOwnedGames; the task-attaching pass
        // above does not.
        List<DownloadTask> dltasks = DownloadManager.getInstance().getCompletedTasks();
        if (dltasks != null) {
            synchronized (GameBoxApplication.dataLock) {
                for (DownloadTask task : dltasks) {
                    if (task == null) {
                        continue;
                    }
                    for (GameInfo2 gameInfo : reserveGames) {
                        if (gameInfo == null) {
                            continue;
                        }
                        if (task.getAppId() == gameInfo.getAppId()) {
                            reserveGames.remove(gameInfo);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // A swipe has already shown the spinner, so unlike refresh this only starts the request.
        loadData2();
    }

    /**
     * Ignored when ClickGuard rejects the click or the game is null. A RESERVE_STATE_DETAIL_ONLY
     * game opens the detail page as onGameClick does. Any other status goes to GameActionHelper
     * with lastRegionCode.
     */
    @Override
    public void onButtonClick(GameInfo2 gameInfo) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }

        if (gameInfo != null) {
            if (gameInfo.getReserveStatus()
                    == GameInfo2.RESERVE_STATE_DETAIL_ONLY) {
                Intent intent = new Intent(getActivity(), GameInfoActivity.class);
                intent.putExtra("gameinfokey", gameInfo);
                intent.putExtra("regioncode", lastRegionCode);
                startActivity(intent);
            } else {
                GameActionHelper.handleAction(getActivity(), gameInfo, 1, 0, 0, lastRegionCode);
            }
        }
    }

    /**
     * The whole GameInfo2 travels as the "gameinfokey" extra, so the detail page starts from this
     * entry's data.
     */
    @Override
    public void onGameClick(GameInfo2 gameInfo) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        Intent intent = new Intent(getActivity(), GameInfoActivity.class);
        intent.putExtra("gameinfokey", gameInfo);
        intent.putExtra("regioncode", lastRegionCode);
        startActivity(intent);
    }

    /**
     * Media clicks do nothing in this list.
     */
    @Override
    public void onMediaClick(GameInfo2 gameInfo, GameStatus status) {
    }

    /**
     * onDataChanged receives the shared reserveGames object itself, so any change a listener makes
     * alters what this fragment shows.
     */
    public interface ReserveListener {

        void onDataChanged(List<GameInfo2> reserveGames);
    }
}
