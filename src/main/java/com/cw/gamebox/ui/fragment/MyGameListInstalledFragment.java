/*
 * Shows the installed-games list and keeps it in step with download and status changes. The game
 * lists, the loading flag and the current fragment are static, so requestGameList can fill the
 * lists with or without a visible fragment and reaches the UI only through instance. loadData
 * posts refresh once after 200 ms; refresh and a swipe both call requestData. The response
 * callback runs applyGameListResult, which replaces or extends the lists, syncs download and
 * install states, sorts, notifies the adapter and toggles the empty view. The listeners registered
 * in onActivityCreated patch matching entries and then redraw either the whole adapter or only the
 * visible rows.
 */
package com.cw.gamebox.ui.fragment;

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
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.GameActionHelper;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.download.manager.open.DownloadListener2;
import com.cw.gamebox.download.manager.open.DownloadTask;
import com.cw.gamebox.listener.AdapterRefreshListener;
import com.cw.gamebox.listener.StatusListener;
import com.cw.gamebox.model.GameInfo2;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.model.GameStatus;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.ui.GameInfoActivity;
import com.cw.gamebox.ui.base.BaseActivity;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 已安装游戏列表Fragment视图类。
 */
public class MyGameListInstalledFragment extends GameTabItemBaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, GameItemListener {

    /**
     * 已安装游戏列表，兼容下载管理和游戏盒接口。
     */
    public static List<GameInfo2> installedGames = new ArrayList<GameInfo2>();

    /**
     * 已安装游戏列表（原始数据，用于排序后重新过滤使用），兼容下载管理和游戏盒接口。
     */
    public static List<GameInfo2> installedGamesBackup = new ArrayList<GameInfo2>();

    /**
     * 是否正在加载中。
     */
    public static boolean isLoading = false;

    /**
     * Fragment实例。
     */
    public static MyGameListInstalledFragment instance = null;

    /**
     * 已安装游戏列表变化监听器。
     */
    private static List<OnInstalledGamesChangedListener> listeners = null;

    /**
     * 当前地区代码。
     */
    private static String currentRegionCode = "0";

    /**
     * Monitor held around adapter.refreshItems() in the download-state callback; no other shown
     * code locks it.
     */
    private static final byte[] LOCK = new byte[1];
    /**
     * 空界面。
     */
    private RelativeLayout emptyLayout;
    /**
     * 列表容器。
     */
    private SwipeRefreshLayout refreshLayout;
    /**
     * 列表视图。
     */
    private ListView listView;
    /**
     * 列表适配器。
     */
    private GameListAdapter3 adapter;
    /**
     * 地区代码2。
     */
    private String argumentRegionCode = "0";

    /**
     * 是否已加载过一次数据。
     */
    private boolean hasLoaded = false;

    /**
     * The down load listener2.
     */
    private DownloadListener2 downloadListener;

    /**
     * The data listener.
     */
    private AdapterRefreshListener dataListener;

    /**
     * The action listener.
     */
    private StatusListener actionListener;

    /**
     * 获取MyGameListFragment实例对象。
     *
     * @param regionCode the region code
     * @return MyGameListFragment类实例 my game list fragment
     */
    public static MyGameListInstalledFragment newInstance(String regionCode) {
        // onActivityCreated reads this argument through getArguments() with no null check, so the
        // fragment has to be created here or be given an equivalent Bundle.
        Bundle bundle = new Bundle();
        bundle.putString("regioncode", regionCode);

        MyGameListInstalledFragment fragment = new MyGameListInstalledFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Goes through the base class, so a fragment whose view is recreated reuses its cached
        // view, detached from its old parent.
        return inflateContentView(inflater, container, savedInstanceState, R.layout.activity_mygame_list);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set before the listeners so that responses can update this fragment's views; onDestroy
        // clears it again.
        instance = this;
        // initViews needs getView(), which is set by now; it also creates a new adapter over the
        // shared static list.
        initViews();
        // argumentRegionCode comes from the fragment arguments set by newInstance, not from the activity
        // intent the base class reads.
        argumentRegionCode = getArguments().getString("regioncode");

        // onActivityCreated can run more than once for one fragment, for example when its view is
        // recreated, so earlier registrations are dropped first to avoid duplicate callbacks.
        if (downloadListener != null) {
            downloadListener.unregister();
        }
        if (dataListener != null) {
            dataListener.unregister();
        }
        if (actionListener != null) {
            actionListener.unregister();
        }

        downloadListener = new DownloadListener2(getActivity()) {

            @Override
            public void onDownloadStateChanged(DownloadTask baseTask, int status) {
                // Tasks with no app id, or marked silent, never change this list.
                if (baseTask == null || baseTask.getAppId() == 0 || baseTask.isSilent()) {
                    return;
                }

                // 先更新，保证下面更新数据时，状态对齐。
                for (GameInfo2 info : installedGames) {
                    // Stops at the first entry that has the task's app id.
                    if (info.getAppId() == baseTask.getAppId()) {
                        info.setDownloadTask(baseTask);
                        info.setDownloadState(status);
                        break;
                    }
                }

                // Statuses 0, 3, 5 and 6 take the row-level path below, and any other status
                // refreshes the whole adapter. For example, status 2 calls refreshItems, while
                // status 3 only redraws the button of the visible row for this app.
                if (status != 0 && status != 3
                        && status != 6 && status != 5) {
                    synchronized (LOCK) {
                        adapter.refreshItems();
                    }
                    return;
                }

                // Only visible rows are children of the ListView. A row is matched by the Integer
                // app id in its appid_tag, and its DownloadStateHolder then updates its button.
                for (int i = 0; i < listView.getChildCount(); i++) {
                    View view = listView.getChildAt(i);
                    Object tag = view.getTag(R.id.appid_tag);
                    if (tag instanceof Integer
                            && baseTask.getAppId() == (Integer) tag) {
                        Object holder = view.getTag(R.id.holder_tag);
                        if (holder instanceof DownloadStateHolder) {
                            ((DownloadStateHolder) holder).updateButton(MyGameListInstalledFragment.this.getActivity());
                        }
                    }
                }

            }
        };
        downloadListener.register();

        dataListener = new AdapterRefreshListener(getActivity()) {

            @Override
            public void onDataChanged() {
                // Each onDataChanged redraws all items through refreshItems, without the lock used
                // by the download callback.
                adapter.refreshItems();
            }
        };
        dataListener.register();

        actionListener = new StatusListener(getActivity()) {

            @Override
            public void onStatusChanged(int gameId) {
                // Unlike the download loop, this loop has no break, so every entry with the game
                // id gets reserve status 9.
                boolean needNotify = false;
                for (GameInfo2 info : installedGames) {
                    if (info.getAppId() == gameId) {
                        info.setReserveStatus(9);
                        needNotify = true;
                    }
                }

                // When no entry matched, the visible rows are left alone.
                if (!needNotify) {
                    return;
                }

                for (int i = 0; i < listView.getChildCount(); i++) {
                    View view = listView.getChildAt(i);
                    Object tag = view.getTag(R.id.appid_tag);
                    if (tag instanceof Integer && gameId == (Integer) tag) {
                        Object holder = view.getTag(R.id.holder_tag);
                        if (holder instanceof DownloadStateHolder) {
                            ((DownloadStateHolder) holder).updateButton(MyGameListInstalledFragment.this.getActivity());
                        }
                    }
                }
            }
        };
        actionListener.register();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        // Unregistering here stops callbacks that would use this fragment's listView and adapter
        // after it is destroyed.
        if (downloadListener != null) {
            downloadListener.unregister();
            downloadListener = null;
        }

        if (dataListener != null) {
            dataListener.unregister();
            dataListener = null;
        }

        if (actionListener != null) {
            actionListener.unregister();
            actionListener = null;
        }

        // Cleared so the static request callbacks stop reaching this fragment's views; the static
        // lists keep their contents.
        instance = null;
        super.onDestroy();
    }

    /**
     * 初始化界面。
     */
    private void initViews() {
        // Without a view nothing is bound, and emptyLayout, listView and adapter keep their
        // earlier values.
        if (getView() == null) {
            return;
        }

        // 空列表界面。
        emptyLayout = (RelativeLayout) getView().findViewById(R.id.game_list_empty);
        TextView emptyContent = (TextView) getView().findViewById(R.id.game_list_empty_tips);
        TextView emptyButton = (TextView) getView().findViewById(R.id.btn_empty_to_home);
        emptyContent.setText("你还未下载安装任何游戏哦！");
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty-state button leaves for the main screen through
                // BaseActivity.finishToMain.
                BaseActivity.finishToMain();
            }
        });

        // 刷新控件。
        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.public_refresh_scheme_backgroup_color);

        // 列表。
        listView = (ListView) getView().findViewById(R.id.game_list);
        // The adapter is given the static installedGames list, and applyGameListResult calls
        // notifyDataSetChanged on it after changing that list.
        adapter = new GameListAdapter3(installedGames, this);
        adapter.setInstalledMode(true);
        listView.setAdapter(adapter);
    }

    /**
     * 加载数据。
     */
    @Override
    public void loadData() {
        super.loadData();
        // hasLoaded is set right after posting, so only the first call schedules a refresh; two
        // calls 50 ms apart still give one refresh.
        if (!hasLoaded) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    MyGameListInstalledFragment.this.refresh();
                }
            }, 200L);

            hasLoaded = true;
        }
    }

    /**
     * 刷新数据。
     */
    public void refresh() {
        // Shows the spinner before the request; finishLoading hides it again through
        // stopRefreshing.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        requestData();
    }

    /**
     * 请求游戏列表（全本地已安装）。
     *
     * @param regionCode 地区码
     */
    public static void requestGameList(String regionCode) {
        // Static, so it works with no fragment present; results land in the static lists and reach
        // a fragment only while instance is set.
        Map<String, String> params = new HashMap<String, String>();
        params.put("regioncode", regionCode);

        HttpClient.request(GameBoxApplication.getInstance(), ApiUrls.INSTALLED_GAME_LIST, params,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object body, String routeInfo) {
                        // Runs before the body check, so the loading flag and spinner are reset
                        // even when the body is not a JSONObject.
                        finishLoading();

                        // The route info of a successful response becomes the region code passed
                        // on in GameInfoActivity intents and game actions, even if the body is
                        // then discarded.
                        currentRegionCode = routeInfo;
                        if (!(body instanceof JSONObject)) {
                            return;
                        }

                        JSONObject jobj = (JSONObject) body;
                        GameListResponse.GameListResult response = new GameListResponse.GameListResult(jobj);
                        applyGameListResult(response);
                    }

                    @Override
                    public void onFailure(int step, boolean showMessage,
                                          int errorCode, String desc) {
                        finishLoading();
                        LogUtil.e("MyGameListInstalledFragment", desc);
                        if (showMessage) {
                            GameBoxApplication.showToast(desc);
                        }

                        // On failure the lists are kept, and the empty view only shows whether
                        // earlier results left any games.
                        if (instance != null) {
                            if (installedGames.isEmpty()) {
                                instance.emptyLayout.setVisibility(View.VISIBLE);
                            } else {
                                instance.emptyLayout.setVisibility(View.GONE);
                            }
                        }
                    }

                    /**
                     * 完成数据加载。
                     */
                    private void finishLoading() {
                        // Cleared before stopRefreshing, which keeps the spinner on while
                        // isLoading is true.
                        isLoading = false;

                        if (instance != null) {
                            instance.stopRefreshing();
                        }
                    }
                }
        );
    }

    /**
     * 向服务器请求数据。
     */
    private void requestData() {
        // Set before the request so stopRefreshing can tell that a load is pending.
        isLoading = true;
        requestGameList(argumentRegionCode);
    }

    /**
     * 停止刷新UI。
     */
    private void stopRefreshing() {
        // The callback may arrive after the fragment lost its activity or view; in that case the
        // spinner is left alone.
        if (getActivity() == null || getView() == null) {
            return;
        }

        if (isLoading) {
            return;
        }

        refreshLayout.setRefreshing(false);
    }

    /**
     * 处理游戏列表请求结果回调。
     *
     * @param response 应答结果
     */
    private static void applyGameListResult(final GameListResponse.GameListResult response) {
        // A null response or list skips the update, but the empty view below is still set from the
        // current contents.
        if (response != null && response.getList() != null) {
            if (response.getList().getList() != null) {
                List<GameInfo2> list = response.getList().getList();

                // LOADMORE appends the page to both lists and REFRESH replaces both with it. A
                // REFRESH with 3 games on a list of 5 leaves 3, while LOADMORE leaves 8. Any other
                // load type leaves the contents unchanged but still syncs, sorts and notifies.
                if (response.getList().getLoadType().equals(LoadType.LOADMORE)) {
                    installedGames.addAll(list);
                    installedGamesBackup.addAll(list);
                } else if (response.getList().getLoadType().equals(LoadType.REFRESH)) {
                    installedGames.clear();
                    installedGames.addAll(0, list);

                    installedGamesBackup.clear();
                    installedGamesBackup.addAll(0, list);
                }

                // Download and install states are synced onto the entries before sortList runs.
                GameActionHelper.syncDownloadStates(installedGames); GameActionHelper.syncInstallStates(installedGames);
                // Only installedGames is sorted; installedGamesBackup keeps the order in which the
                // pages arrived.
                GameActionHelper.sortList(installedGames);
                if (instance != null) {
                    instance.adapter.notifyDataSetChanged();
                }
            }
        }

        // Runs for every result, so the empty view appears whenever the list ends up with no
        // games.
        if (instance != null) {
            if (installedGames.isEmpty()) {
                instance.emptyLayout.setVisibility(View.VISIBLE);
            } else {
                instance.emptyLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 清空已安装游戏列表。
     */
    public static void clearInstalledGames() {
        // Both lists are emptied in place; registered listeners then receive the same, now empty,
        // installedGames list.
        installedGames.clear();
        installedGamesBackup.clear();

        // listeners may be null, in which case nobody is notified.
        if (listeners != null) {
            for (OnInstalledGamesChangedListener l : listeners) {
                if (l != null) {
                    l.onInstalledGamesChanged(MyGameListInstalledFragment.installedGames);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRefresh() {
        // The swipe gesture requests data directly; refresh's notifyDataSetChanged and
        // setRefreshing(true) are not repeated here.
        requestData();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onButtonClick(GameInfo2 game) {
        // Taps rejected by ClickGuard do nothing.
        if (!ClickGuard.isClickAllowed()) {
            return;
        }

        if (game != null) {
            // Games whose action type is ACTION_TYPE_DETAIL open the detail screen, the same as a
            // tap on the row. All others go to GameActionHelper.handleAction with the current
            // region code.
            if (game.getActionType() == GameInfo2.ACTION_TYPE_DETAIL.intValue()) {
                Intent intent = new Intent(getActivity(), GameInfoActivity.class);
                intent.putExtra("gameinfokey", game);
                intent.putExtra("regioncode", currentRegionCode);
                startActivity(intent);
            } else {
                GameActionHelper.handleAction(getActivity(), game, 1, 0, 0, currentRegionCode);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onGameClick(GameInfo2 game) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }

        // Opens GameInfoActivity with the tapped game and the region code from the last successful
        // response.
        Intent intent = new Intent(getActivity(), GameInfoActivity.class);
        intent.putExtra("gameinfokey", game);
        intent.putExtra("regioncode", currentRegionCode);
        startActivity(intent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onMediaClick(GameInfo2 game, GameStatus gameStatus) {

    }

    /**
     * 已安装游戏列表变化监听器。
     */
    public interface OnInstalledGamesChangedListener {
        /**
         * 游戏列表变化回调。
         *
         * @param games 列表
         */
        void onInstalledGamesChanged(List<GameInfo2> games);
    }
}
