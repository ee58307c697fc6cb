/*
 * Shows one tab's game list with pull-to-refresh, paging as the user scrolls, live download and
 * reservation button updates, and inline video previews. Requests go out through requestGames; the
 * reply comes back through handleResponse, which updates the shared games list, firstId, lastId
 * and noMore that the adapter and the next request read. Listeners registered in onActivityCreated
 * update the models and the visible rows until onDestroy unregisters them. Video playback follows
 * scroll state and lifecycle, and videoPlaying carries a playing video over when the detail screen
 * is opened.
 */
package com.cw.gamebox.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jzvd.Jzvd;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.adapter.GameListAdapter3;
import com.cw.gamebox.adapter.listener.DownloadStateHolder;
import com.cw.gamebox.adapter.listener.GameItemListener;
import com.cw.gamebox.adapter.listener.PlayableItemHolder;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.DeviceUtils;
import com.cw.gamebox.common.GameActionHelper;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.VideoReporter;
import com.cw.gamebox.common.ViewUtils;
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
import com.cw.gamebox.ui.GameVideoPlayActivity;
import com.cw.gamebox.ui.MainActivity;
import com.cw.gamebox.ui.dialog.UniversalTwoHorBtnDialog;
import com.cw.gamebox.view.EwJzvdStdNew;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import com.cw.gamebox.http.HttpHelper;

public class TabGameItemFragment extends GameTabItemBaseFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, GameItemListener,
        EwJzvdStdNew.VideoClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * View fields are looked up in initViews, so they stay null until onActivityCreated has run.
     */
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private TextView footerText;
    private View footerView;
    private View errorNetLayout;

    /**
     * The adapter reads the same games list that handleResponse changes, so every change to that
     * list is followed by a notify or refresh call.
     */
    private GameListAdapter3 adapter;
    /**
     * The three listeners below are registered in onActivityCreated and unregistered there again
     * or in onDestroy, so each fragment keeps at most one of each.
     */
    private DownloadListener2 downloadListener;
    private AdapterRefreshListener refreshListener;
    private StatusListener statusListener;

    /**
     * 没有更多数据了
     */
    private boolean noMore = false;
    /**
     * 当前第一个游戏的id
     * 当下拉刷新或从未刷新过时使用
     */
    private int firstId = 0;
    /**
     * 当前最后一个游戏的id
     * 当上拉加载时使用
     */
    private int lastId = 0;

    /**
     * 游戏列表
     */
    private ArrayList<GameInfo2> games = new ArrayList<GameInfo2>();

    /**
     * 标记是否正在刷新
     */
    private boolean refreshing = false;
    /**
     * 标记是否正在加载更多
     */
    private boolean loadingMore = false;

    /**
     * Holds the raw text of the last successful list response and is passed on to every detail
     * screen or action this fragment opens.
     */
    private String fromTag = "0";

    //当前数据是否加载过，否则第一次加载
    private boolean initialized = false;

    /**
     * Static, so all instances share it. It is set from the Wi-Fi state in onActivityCreated, and
     * when false updateVideoVisibility neither stops nor starts any preview.
     */
    public static boolean preloadEnabled = true;
    /**
     * Set when a video player is handed over to the detail screen. onPause then leaves videos
     * running, and onResume resumes them and clears the flag.
     */
    public boolean videoPlaying = false;
    /**
     * Skips the resume logic on the first onResume, which follows creation rather than a return
     * from another screen.
     */
    private boolean resumedOnce = false;

    /**
     * The first call schedules one delayed refresh, 200 ms later, on the main looper. initialized
     * is set at once, so later calls schedule nothing even if that run was skipped because
     * tabIndex was 0 or the view was gone.
     */
    @Override
    public void loadData() {
        super.loadData();
        if (!initialized) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A detached fragment or a missing view would make the findViewById calls
                    // below fail, so the refresh runs only while both exist.
                    if (tabIndex != 0 && getActivity() != null && getView() != null) {
                        requestRefresh(firstId, tabIndex);
                        getView().findViewById(R.id.refresh_progress_layout).setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.refresh_progress).setVisibility(View.VISIBLE);
                    }
                }
            }, 200);
            initialized = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.inflateContentView(inflater, container, savedInstanceState, R.layout.fragment_game_item_game);
    }

    /**
     * Builds the views first, because the listeners created below touch listView and adapter. Any
     * listeners from an earlier call are unregistered before new ones replace them, so duplicates
     * never stay registered.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        if (downloadListener != null) {
            downloadListener.unregister();
        }
        if (refreshListener != null) {
            refreshListener.unregister();
        }
        if (statusListener != null) {
            statusListener.unregister();
        }
        downloadListener = new DownloadListener2(getActivity()) {
            @Override
            public void onDownloadStateChanged(DownloadTask task, int event) {
                // Tasks with no app id, or marked silent, never change the list.
                if (task == null || task.getAppId() == 0 || task.isSilent()) {
                    return;
                }
                // Only the first game with a matching app id takes the new task and state, so the
                // loop stops there.
                for (GameInfo2 game : games) {
                    if (game.getAppId() == task.getAppId()) {
                        game.setDownloadTask(task);
                        game.setDownloadState(event);
                        break;
                    }
                }
                // For these event codes only the visible rows showing this app redraw their
                // buttons. Every other code refreshes the whole adapter under the static lock.
                if (event == 0 || event == 3 || event == 6 || event == 5) {
                    for (int i = 0; i < listView.getChildCount(); i++) {
                        View itemView = listView.getChildAt(i);
                        Object o = itemView.getTag(R.id.appid_tag);
                        if (o instanceof Integer && task.getAppId() == (Integer) o) {
                            Object tag = itemView.getTag(R.id.holder_tag);
                            if (tag instanceof DownloadStateHolder) {
                                DownloadStateHolder holder = (DownloadStateHolder) tag;
                                holder.updateButton(TabGameItemFragment.this.getActivity());
                            }
                        }
                    }
                } else {
                    synchronized (lock) {
                        adapter.refreshItems();
                    }
                }
            }
        };
        downloadListener.register();
        refreshListener = new AdapterRefreshListener(getActivity()) {
            @Override
            public void onDataChanged() {
                adapter.refreshItems();
            }
        };
        refreshListener.register();
        statusListener = new StatusListener(getActivity()) {
            @Override
            public void onStatusChanged(int appId) {
                // Unlike the download listener, every matching entry is updated, not just the
                // first. Visible rows are redrawn only if at least one entry matched.
                boolean contains = false;
                for (GameInfo2 game : games) {
                    if (game.getAppId() == appId) {
                        contains = true;
                        game.setReserveStatus(9);
                    }
                }
                if (contains) {
                    for (int i = 0; i < listView.getChildCount(); i++) {
                        View itemView = listView.getChildAt(i);
                        Object o = itemView.getTag(R.id.appid_tag);
                        if (o instanceof Integer && appId == (Integer) o) {
                            Object tag = itemView.getTag(R.id.holder_tag);
                            if (tag instanceof DownloadStateHolder) {
                                DownloadStateHolder holder = (DownloadStateHolder) tag;
                                holder.updateButton(TabGameItemFragment.this.getActivity());
                            }
                        }
                    }
                }
            }
        };
        statusListener.register();
        // Previews are enabled only when Wi-Fi is connected at the time the view is created.
        preloadEnabled = DeviceUtils.isWifiConnected(getActivity());
    }

    @Override
    public void onResume() {
        // Visible holders are resumed only after a return from a screen opened with a video
        // hand-off, and only on Wi-Fi. The flag is cleared in either case so the next pause
        // behaves normally.
        if (resumedOnce) {
            if (videoPlaying && DeviceUtils.isWifiConnected(getActivity()) && listView != null) {
                for (int i = 0; i < listView.getChildCount(); i++) {
                    View container = listView.getChildAt(i);
                    Object o = container.getTag(R.id.holder_tag);
                    if (o instanceof PlayableItemHolder) {
                        ((PlayableItemHolder) o).resumeVideo();
                    }
                }
            }
            videoPlaying = false;
        }
        super.onResume();
        resumedOnce = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Visible videos are stopped unless one was handed to the next screen.
        if (!videoPlaying) {
            pauseVisibleItems(listView);
        }
    }

    @Override
    public void onDestroy() {
        // Lets the Jzvd player leave fullscreen or release its state before the listeners go away.
        cn.jzvd.Jzvd.backPress();
        if (downloadListener != null) {
            downloadListener.unregister();
            downloadListener = null;
        }
        if (refreshListener != null) {
            refreshListener.unregister();
            refreshListener = null;
        }
        if (statusListener != null) {
            statusListener.unregister();
            statusListener = null;
        }
        super.onDestroy();
    }

    /**
     * Refreshes from the current firstId with the swipe spinner showing. Tab index 0 is never
     * requested, as in loadData.
     */
    public void startRefresh() {
        if (tabIndex != 0) {
            refreshLayout.setRefreshing(true);
            requestRefresh(firstId, tabIndex);
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        errorNetLayout = getView().findViewById(R.id.errornet_layout);
        getView().findViewById(R.id.errornet_btn).setOnClickListener(this);
        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.public_refresh_scheme_backgroup_color);

        listView = (ListView) getView().findViewById(R.id.game_list);
        // The check keeps a second footer from being added when the view is rebuilt on an existing
        // ListView. footerView and footerText are only assigned when the footer is created here.
        if (listView.getFooterViewsCount() == 0) {
            footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_public_list_loading, null);
            footerText = (TextView) footerView.findViewById(R.id.footer_loading_txt);
            listView.addFooterView(footerView);
        }

        adapter = new GameListAdapter3(games, this);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (view == null) {
                    return;
                }
                // Visibility is checked only once scrolling stops, not on every scroll frame.
                if (scrollState == SCROLL_STATE_IDLE) {
                    updateVideoVisibility(view);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next page when fewer than 9 rows lie below the visible window and no
                // request is running. For example, total 40, first visible 25, visible 8 gives 40
                // - 25 - 8 = 7, which is under 9, so it loads. A total of 1 is the footer alone,
                // meaning nothing is loaded yet.
                if (!loadingMore && !refreshing && !noMore && totalItemCount != 1
                        && (totalItemCount - firstVisibleItem - visibleItemCount) < 9) {
                    loadMore();
                }
                // An inline player that has scrolled out of the visible range is released. A
                // fullscreen player, or one with a negative list position, is left alone.
                if (cn.jzvd.Jzvd.CURRENT_JZVD != null && cn.jzvd.Jzvd.CURRENT_JZVD.screen != cn.jzvd.Jzvd.SCREEN_FULLSCREEN && cn.jzvd.Jzvd.CURRENT_JZVD.positionInList >= 0 && (cn.jzvd.Jzvd.CURRENT_JZVD.positionInList < firstVisibleItem || cn.jzvd.Jzvd.CURRENT_JZVD.positionInList >= firstVisibleItem + visibleItemCount)) cn.jzvd.Jzvd.releaseAllVideos();
            }
        });
    }

    /**
     * 请求刷新列表数据
     *
     * @param firstId 最后请求的数据中第一个游戏的id
     */
    private void requestRefresh(int firstId, int tabId) {
        // Sets the flag before the request so the scroll listener will not start a load-more at
        // the same time.
        refreshing = true;
        requestGames(firstId, tabId, LoadType.REFRESH);
    }

    /**
     * 请求加载更多
     *
     * @param lastId 最后请求的数据中最后一个游戏的id
     */
    private void requestLoadMore(int lastId, int tabId) {
        // Set before the request for the same reason: onScroll checks it and does not queue a
        // second page.
        loadingMore = true;
        requestGames(lastId, tabId, LoadType.LOADMORE);
    }

    /**
     * 结束刷新的操作
     */
    private void finishRefresh() {
        // Callbacks can arrive after the fragment has left its activity, so the views are not
        // touched then.
        if (getActivity() == null || getView() == null) {
            return;
        }
        // The spinner and progress overlay are hidden only once the refreshing flag has been
        // cleared by the request callback.
        if (!refreshing) {
            refreshLayout.setRefreshing(false);
            getView().findViewById(R.id.refresh_progress_layout).setVisibility(View.GONE);
            ViewUtils.hideProgress(getView().findViewById(R.id.refresh_progress));
        }
    }

    /**
     * 结束加载更多的操作
     */
    private void finishLoadMore() {
        if (getActivity() == null || getView() == null) {
            return;
        }
        // Only the swipe spinner is stopped here. The footer text is updated by handleResponse.
        if (!loadingMore) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * 解析返回数据
     */
    private void handleResponse(GameListResponse.GameListResult lResponse) {
        // Runs under the application-wide data lock, so the list is never changed while other code
        // holding that lock reads it. A null list in the response leaves the current state
        // untouched.
        synchronized (GameBoxApplication.dataLock) {
            if (getActivity() == null || getView() == null) {
                return;
            }
            if (lResponse.getList() == null || lResponse.getList().getList() == null) {
                return;
            }
            footerView.setVisibility(View.VISIBLE);
            // 数据核对
            GameActionHelper.syncDownloadStates(lResponse.getList().getList());
            GameActionHelper.syncInstallStates(lResponse.getList().getList());
            // A short page ends paging. With 27 requested, a page of 20 sets noMore, and the
            // entries are appended at the end.
            if (lResponse.getList().getLoadType().equals(LoadType.LOADMORE)) {
                noMore = lResponse.getList().getList().size() < lResponse.getList().getMaxCount();
                games.addAll(lResponse.getList().getList());
            } else if (lResponse.getList().getLoadType().equals(LoadType.REFRESH)) {
                // On refresh, a full page replaces the list: it is cleared, noMore is reset, and
                // the page is inserted. A short page is put in front of the current entries. It
                // sets noMore only when the list was empty, for example 10 results on an empty
                // list.
                if (lResponse.getList().getList().size() < lResponse.getList().getMaxCount()) {
                    if (games.size() == 0) {
                        noMore = true;
                    }
                } else {
                    games.clear();
                    if (games.size() == 0) {
                        noMore = false;
                    }
                }
                games.addAll(0, lResponse.getList().getList());
            }

            footerText.setText(noMore ? R.string.string_footer_no_more : R.string.string_footer_loading);
            // firstId and lastId become the starting ids for the next refresh and the next
            // load-more. An empty list keeps the old ids and shows the no-data footer text.
            if (games.size() > 0) {
                firstId = games.get(0).getAppId();
                lastId = games.get(games.size() - 1).getAppId();
            } else {
                footerText.setText(R.string.string_footer_no_date);
            }
            synchronized (GameBoxApplication.dataLock) {
                adapter.notifyDataSetChanged();
            }
            // Playback is re-evaluated after 500 ms, after the notify call, once the ListView has
            // laid out the new rows.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateVideoVisibility(listView);
                }
            }, 500);
        }
    }

    /**
     * 从服务端获取游戏列表
     *
     * @param topId 作为请求起点的游戏的id
     * @param type  刷新类型（加载更多、刷新）
     */
    private void requestGames(int topId, int tabId, LoadType type) {
        // Only when the application reports init state 1 does the request go out. Otherwise
        // MainActivity is told it is not ready, and the matching flag is cleared right away so
        // later refreshes or loads are not blocked.
        if (GameBoxApplication.getInstance().getInitState() == 1) {
            Map<String, String> params = new HashMap<>();
            params.put("flagid", "0");
            params.put("modelid", Integer.toString(tabId));
            params.put("tagid", "0");
            // topId is firstId for a refresh and lastId for a load-more, and actiontype tells the
            // server which of the two it is.
            params.put("appid", Integer.toString(topId));
            params.put("actiontype", Integer.toString(type.value));
            // This 27 is the page size that handleResponse compares against getMaxCount to decide
            // noMore.
            params.put("maxcount", Integer.toString(27));
            params.put("position", "2");
            params.put("regioncode", regionCode);
            HttpClient.request(GameBoxApplication.getInstance(), ApiUrls.TAB_GAME_LIST, params, new ResponseCallback() {
                @Override
                public void onSuccess(Object data, String dataText) {
                    // Flags are cleared before parsing, so a reply that is not a JSONObject still
                    // ends the spinner.
                    notifyFinished();
                    fromTag = dataText;
                    if (data instanceof JSONObject) {
                        GameListResponse.GameListResult lResponse = new GameListResponse.GameListResult((JSONObject) data);
                        handleResponse(lResponse);
                    }
                }

                @Override
                public void onFailure(int errCode, boolean showToast, int logCode, String msg) {
                    notifyFinished();
                    LogUtil.e("TabGameFragment", msg);
                    if (showToast) {
                        GameBoxApplication.showToast(msg);
                    }
                    // The error screen replaces the list only when nothing has been loaded. A
                    // failure with games on screen just ends the spinner.
                    if (games.size() == 0) {
                        errorNetLayout.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    }
                }

                // Clears only the flag that matches this request's type, then hides that type's
                // progress.
                private void notifyFinished() {
                    if (type.equals(LoadType.REFRESH)) {
                        refreshing = false;
                        finishRefresh();
                    } else if (type.equals(LoadType.LOADMORE)) {
                        loadingMore = false;
                        finishLoadMore();
                    }
                }
            });
        } else {
            ((MainActivity) getActivity()).isInitReady(false);
            if (type.equals(LoadType.REFRESH)) {
                refreshing = false;
                finishRefresh();
            } else if (type.equals(LoadType.LOADMORE)) {
                loadingMore = false;
                finishLoadMore();
            }
        }
    }


    @Override
    public void onRefresh() {
        // Swipe-to-refresh starts from the current first id, the same request as startRefresh but
        // without setting the spinner itself.
        requestRefresh(firstId, tabIndex);
    }

    /**
     * 加载更多
     */
    public void loadMore() {
        // A lastId of 0 means no page has loaded yet, so there is no starting point. The spinner
        // is just stopped.
        if (lastId == 0) {
            refreshLayout.setRefreshing(false);
        } else {
            requestLoadMore(lastId, tabIndex);
        }
    }

    /**
     * Stops every visible row whose holder can play video. Other rows are skipped.
     */
    private void pauseVisibleItems(AbsListView container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View itemView = container.getChildAt(i);
            Object o = itemView.getTag(R.id.holder_tag);
            if (o instanceof PlayableItemHolder) {
                ((PlayableItemHolder) o).stopVideo();
            }
        }
    }

    /**
     * Works in three passes over the visible rows, each using a row's vertical center. The first
     * pass stops players whose center is outside the list. The second checks whether a player with
     * its center inside is already playing. Only if none is does the third start the first inside
     * row whose tryPlayVideo succeeds. For example, with a height of 1000, a row from -100 to 80
     * has center -10 and is stopped.
     */
    private void updateVideoVisibility(AbsListView container) {
        int height = container.getHeight();
        // The height is read before this check, but nothing is stopped or started while previews
        // are disabled.
        if (!preloadEnabled) {
            return;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            View itemView = container.getChildAt(i);
            Object o = itemView.getTag(R.id.holder_tag);
            int centerY = (itemView.getTop() + itemView.getBottom()) / 2;
            if (o instanceof PlayableItemHolder && (centerY <= 0 || centerY >= height)) {
                ((PlayableItemHolder) o).stopVideo();
            }
        }
        boolean playing = false;
        for (int i = 0; i < container.getChildCount(); i++) {
            View itemView = container.getChildAt(i);
            Object o = itemView.getTag(R.id.holder_tag);
            int centerY = (itemView.getTop() + itemView.getBottom()) / 2;
            if (o instanceof PlayableItemHolder && (centerY > 0 && centerY < height)) {
                playing = ((PlayableItemHolder) o).isVideoPlaying();
                if (playing) {
                    break;
                }
            }
        }
        if (!playing) {
            for (int i = 0; i < container.getChildCount(); i++) {
                View itemView = container.getChildAt(i);
                Object o = itemView.getTag(R.id.holder_tag);
                int centerY = (itemView.getTop() + itemView.getBottom()) / 2;
                if (o instanceof PlayableItemHolder && (centerY > 0 && centerY < height)) {
                    playing = ((PlayableItemHolder) o).tryPlayVideo();
                    if (playing) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Finds the player only among rows on screen, matching by the app id tag. It returns null when
     * the game's row has scrolled away.
     */
    private EwJzvdStdNew findVideoView(int appId) {
        for (int i = 0; i < listView.getChildCount(); i++) {
            View container = listView.getChildAt(i);
            Object v = container.getTag(R.id.appid_tag);
            if (v instanceof Integer && appId == (int) v) {
                return (EwJzvdStdNew) container.findViewById(R.id.item_video);
            }
        }
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        // The footer row yields no GameInfo2, so clicks on it open nothing.
        Object item = parent.getAdapter().getItem(position);
        if (item instanceof GameInfo2) {
            GameInfo2 game = (GameInfo2) item;
            // For a game with a visible inline player, that player is started if it is not the
            // current Jzvd one. It is then flagged and videoPlaying is set, so onPause leaves it
            // running while the detail screen opens.
            if (game.hasVideo()) {
                EwJzvdStdNew player = findVideoView(game.getAppId());
                if (player != null && player.getVisibility() == View.VISIBLE) {
                    if (player != cn.jzvd.Jzvd.CURRENT_JZVD) {
                        player.startHomePageVideo();
                    }
                    player.ignoreDetach = true;
                    videoPlaying = true;
                    GameInfoActivity.start(getActivity(), game, 0, 0, fromTag);
                } else {
                    GameInfoActivity.start(getActivity(), game, 0, 0, fromTag);
                }
            } else {
                GameInfoActivity.start(getActivity(), game, 0, 0, fromTag);
            }
        }
    }

    @Override
    public void onButtonClick(GameInfo2 game) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        if (game != null) {
            // Detail-type actions open the detail screen with the same video hand-off as a row
            // click. Every other action type goes to GameActionHelper.handleAction.
            if (game.getActionType() == GameInfo2.ACTION_TYPE_DETAIL.intValue()) {
                if (game.hasVideo()) {
                    EwJzvdStdNew player = findVideoView(game.getAppId());
                    if (player != null && player.getVisibility() == View.VISIBLE) {
                        if (player != cn.jzvd.Jzvd.CURRENT_JZVD) {
                            player.startHomePageVideo();
                        }
                        player.ignoreDetach = true;
                        videoPlaying = true;
                        GameInfoActivity.start(getActivity(), game, 0, 0, fromTag);
                    } else {
                        GameInfoActivity.start(getActivity(), game, 0, 0, fromTag);
                    }
                } else {
                    GameInfoActivity.start(getActivity(), game, 0, 0, fromTag);
                }
            } else {
                GameActionHelper.handleAction(getActivity(), game, 1, 0, 0, fromTag);
            }
        }
    }

    @Override
    public void onMediaClick(GameInfo2 game, final GameStatus status) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        if (status == null) {
            return;
        }
        // Network type 0 shows a toast and opens nothing, and type 1 opens the player screen at
        // once. Any other type asks through a dialog first, and only the right button opens the
        // player. An empty URL is just logged.
        if (!TextUtils.isEmpty(status.getVideoUrl())) {
            if (HttpHelper.getNetworkType(getActivity()) == 0) {
                if (HttpHelper.getNetworkType(getActivity()) == 0) {
                    GameBoxApplication.showToast("网络不可用，请检查网络设置！");
                }
            } else if (HttpHelper.getNetworkType(getActivity()) == 1) {
                Intent intent = new Intent();
                intent.putExtra("videourl", status.getVideoUrl());
                intent.putExtra("videotitle", status.getVideoTitle());
                intent.setClass(getActivity(), GameVideoPlayActivity.class);
                getActivity().startActivity(intent);
            } else {
                wifiDialog = null;
                wifiDialog = new UniversalTwoHorBtnDialog(getActivity(), "提示",
                        "您处于非WIFI环境，请注意数据流量消耗。", "继续播放", "取消", new UniversalTwoHorBtnDialog.TwoButtonDialogListener() {
                    @Override
                    public void onDialogRightButtonClick(UniversalTwoHorBtnDialog dialog, View v) {
                        Intent intent = new Intent();
                        intent.putExtra("videourl", status.getVideoUrl());
                        intent.putExtra("videotitle", status.getVideoTitle());
                        intent.setClass(getActivity(), GameVideoPlayActivity.class);
                        getActivity().startActivity(intent);
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onDialogLeftButtonClick(UniversalTwoHorBtnDialog dialog, View v) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
                wifiDialog.show();
            }
            // The play report is sent whenever the URL is non-empty, whatever branch ran above and
            // whatever the dialog choice.
            VideoReporter.report(getActivity(), game.getAppId(), status.getVideoUrl(), status.getVideoTitle(), 4);
        } else {
            LogUtil.d("TabGameFragment", " video url is null---");
        }
    }

    /**
     * Keeps a reference to the last mobile-data warning dialog. Each new media click replaces it.
     */
    private UniversalTwoHorBtnDialog wifiDialog;
    /**
     * Static, so every instance of this fragment shares one monitor for full adapter refreshes
     * from download events.
     */
    private static final byte[] lock = new byte[1];

    @Override
    public void onClick(View v) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        // Only the retry button is handled. It swaps the error screen back to the list before
        // refreshing.
        switch (v.getId()) {
            case R.id.errornet_btn:
                if (errorNetLayout.getVisibility() == View.VISIBLE) {
                    errorNetLayout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                }
                startRefresh();
                break;
        }
    }

    @Override
    public void onGameClick(GameInfo2 game) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        // Same video hand-off as onItemClick: a visible inline player keeps playing into the
        // detail screen, and otherwise the screen opens plainly.
        if (game.hasVideo()) {
            EwJzvdStdNew player = findVideoView(game.getAppId());
            if (player != null && player.getVisibility() == View.VISIBLE) {
                if (player != cn.jzvd.Jzvd.CURRENT_JZVD) {
                    player.startHomePageVideo();
                }
                player.ignoreDetach = true;
                videoPlaying = true;
                GameInfoActivity.start(getActivity(), game, 0, 0, fromTag);
            } else {
                GameInfoActivity.start(getActivity(), game, 0, 0, fromTag);
            }
        } else {
            GameInfoActivity.start(getActivity(), game, 0, 0, fromTag);
        }
    }

    @Override
    public void onVideoClicked(EwJzvdStdNew view) {
        // The game comes from the player view's own tag. A player without a GameInfo2 tag does
        // nothing when clicked.
        Object tag = view.getTag();
        if (tag instanceof GameInfo2) {
            GameInfo2 game = (GameInfo2) tag;
            if (view != cn.jzvd.Jzvd.CURRENT_JZVD) {
                view.startHomePageVideo();
            }
            view.ignoreDetach = true;
            videoPlaying = true;
            GameInfoActivity.start(getActivity(), game, 0, 0, fromTag);
        }
    }
}
