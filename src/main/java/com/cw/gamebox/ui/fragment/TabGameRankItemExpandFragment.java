/*
 * Shows a paged, pull-to-refresh list of games for one tag, tag collection and tab, fetched from
 * the rank-list endpoint and kept in step with download and install events. Arguments set by
 * newInstance are read in onActivityCreated, which also builds the views and registers three
 * listeners that patch the shared gameList and its visible rows; onDestroy unregisters them. The
 * first load happens on the first onTabChanged, and later loads on swipe refresh or when scrolling
 * near the bottom. Each request goes through requestGameList, whose callback clears the refreshing
 * or loadingMore flag and hands the page to applyResponse, which merges it into gameList and moves
 * the firstGameId/lastGameId cursors. Click handlers open the detail screen, run an item action or
 * play a video, and report the click with the region the server returned.
 */
package com.cw.gamebox.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.adapter.GameListAdapter3;
import com.cw.gamebox.adapter.listener.GameItemListener;
import com.cw.gamebox.adapter.listener.DownloadStateHolder;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.GameActionHelper;
import cn.mibetia.common.utility.LogUtil;
import com.example.ewansocialsdk.util.StringUtils;
import com.cw.gamebox.common.VideoReporter;
import com.cw.gamebox.download.manager.open.DownloadListener2;
import com.cw.gamebox.download.manager.open.DownloadTask;
import com.cw.gamebox.listener.AdapterRefreshListener;
import com.cw.gamebox.listener.StatusListener;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.model.GameStatus;
import com.cw.gamebox.model.GameInfo2;
import com.cw.gamebox.ui.GameInfoActivity;
import com.cw.gamebox.ui.GameRankListTabActivity;
import com.cw.gamebox.ui.GameVideoPlayActivity;
import com.cw.gamebox.ui.dialog.UniversalTwoHorBtnDialog;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import com.cw.gamebox.http.HttpHelper;

public class TabGameRankItemExpandFragment extends GameTabItemBaseFragment
        implements AdapterView.OnItemClickListener, GameItemListener,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set by applyResponse when a page comes back shorter than the requested size; while true,
     * scrolling no longer triggers load-more, and reloadList clears it.
     */
    private boolean noMore = false;
    /**
     * Paging cursors holding the app ids of the first and last entries in gameList; refresh sends
     * the first and load-more sends the last as the appid parameter, and 0 means nothing has been
     * loaded.
     */
    private int firstGameId = 0;
    private int lastGameId = 0;
    /**
     * Backing list shared with the adapter and the listeners; applyResponse and reloadList change
     * it, and the adapter is notified after each change.
     */
    private ArrayList<GameInfo2> gameList = new ArrayList();
    /**
     * In-flight flags that are set before a request and cleared in the callback's finishLoading;
     * the scroll listener skips load-more while either one is true.
     */
    private boolean refreshing = false;
    private boolean loadingMore = false;
    private int gameFlag = 0;
    private int gameType = 0;
    private String searchWords = "";
    private int tagId;
    private int tagCollId;
    /**
     * Region string handed back by the last successful response; it, not argumentRegionCode, goes
     * into detail intents, item actions and click reports.
     */
    private String serverRegion = "0";
    /**
     * Region code from the arguments, sent as the regioncode request parameter.
     */
    private String argumentRegionCode = "0";

    /**
     * Set on the first onTabChanged so the initial load is scheduled only once per fragment
     * instance.
     */
    private boolean hasLoaded = false;

    private DownloadListener2 downloadStateObserver;
    private AdapterRefreshListener dataChangeWatcher;
    private StatusListener installWatcher;
    private SwipeRefreshLayout refreshLayout;
    private ListView resultList;
    private GameListAdapter3 adapter;
    private View footerView;
    private TextView footerText;
    /**
     * Static, so every instance shares one lock; it serialises the full adapter refreshes made by
     * the download observer.
     */
    private static final byte[] updateLock = new byte[1];

    /**
     * The latest mobile-data prompt of this fragment.
     */
    private UniversalTwoHorBtnDialog networkDialog;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Delegates to the base class with this fragment's layout; initViews looks the views up
        // later, once getView() is non-null.
        return inflateContentView(inflater, container, savedInstanceState,
                R.layout.fragment_game_rank_list);
    }

    /**
     * Packs the parameters into the arguments bundle so they survive re-creation; the keys must
     * match the ones read in onActivityCreated.
     */
    public static TabGameRankItemExpandFragment newInstance(int tagId,
                                                            int tagCollId, String regionCode, int gameFlag,
                                                            int gameType, String searchWords) {
        TabGameRankItemExpandFragment f = new TabGameRankItemExpandFragment();
        Bundle args = new Bundle();
        args.putInt("tagid", tagId);
        args.putInt("tagcollid", tagCollId);
        args.putString("regioncode", regionCode);
        args.putInt("gameFlag", gameFlag);
        args.putInt("gameType", gameType);
        args.putString("searchWords", searchWords);
        f.setArguments(args);
        return f;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews needs the view created by onCreateView and returns early if getView() is null,
        // which leaves the list fields unset.
        initViews();
        Bundle bundle = getArguments();
        this.tagId = bundle.getInt("tagid");
        this.tagCollId = bundle.getInt("tagcollid");
        this.argumentRegionCode = bundle.getString("regioncode");
        this.gameFlag = bundle.getInt("gameFlag");
        this.gameType = bundle.getInt("gameType");
        this.searchWords = bundle.getString("searchWords");

        // Unregisters listeners left from an earlier call before creating new ones, so a repeated
        // onActivityCreated does not leave duplicate observers firing on the same list.
        if (this.downloadStateObserver != null) {
            this.downloadStateObserver.unregister();
        }
        if (this.dataChangeWatcher != null) {
            this.dataChangeWatcher.unregister();
        }
        if (this.installWatcher != null) {
            this.installWatcher.unregister();
        }
        this.downloadStateObserver = new DownloadListener2(this.getActivity()) {
            @Override
            public void onDownloadStateChanged(DownloadTask task, int state) {
                // Ignores events that have no task, have app id 0, or come from silent tasks.
                if (task == null || task.getAppId() == 0 || task.isSilent()) {
					return;
				}

                // Stores the task and state on the first game with a matching app id only, then
                // stops searching.
                for (GameInfo2 gameInfo : gameList) {
                    if (gameInfo.getAppId() == task.getAppId()) {
                        gameInfo.setDownloadTask(task);
                        gameInfo.setDownloadState(state);
                        break;
                    }
                }

                // These states only refresh the visible rows of the matching game
                if (state == 0
                        || state == 3
                        || state == 6
                        || state == 5) {
                    // Matches visible rows by the app id stored under R.id.appid_tag and redraws
                    // just their button through the DownloadStateHolder.
                    for (int pos = 0; pos < resultList.getChildCount(); pos++) {
                        View v = resultList.getChildAt(pos);
                        Object tag = v.getTag(R.id.appid_tag);
                        if (tag instanceof Integer) {
                            if (task.getAppId() == (Integer) tag) {
                                Object holderObj = v.getTag(R.id.holder_tag);
                                if (holderObj instanceof DownloadStateHolder) {
                                    DownloadStateHolder holder = (DownloadStateHolder) holderObj;
                                    holder.updateButton(getActivity());
                                }
                            }
                        }
                    }
                } else {
                    // Every other state refreshes the whole adapter under the static lock.
                    synchronized (updateLock) {
                        adapter.refreshItems();
                    }
                }
            }
        };
        this.downloadStateObserver.register();


        this.dataChangeWatcher = new AdapterRefreshListener(this.getActivity()) {
            @Override
            public void onDataChanged() {
                // Any data-change callback refreshes all items, with no filtering by game.
                adapter.refreshItems();
            }
        };
        this.dataChangeWatcher.register();


        this.installWatcher = new StatusListener(this.getActivity()) {
            @Override
            public void onStatusChanged(int packageName) {
                // Unlike the download observer, marks every game whose app id equals the given int
                // with reserve status 9, and touches the views only if at least one game matched.
                boolean updated = false;
                for (GameInfo2 gameInfo : gameList) {
                    if (gameInfo.getAppId() == packageName) {
                        gameInfo.setReserveStatus(9);
                        updated = true;
                    }
                }

                if (updated) {
                    for (int pos = 0; pos < resultList.getChildCount(); pos++) {
                        View v = resultList.getChildAt(pos);
                        Object tag = v.getTag(R.id.appid_tag);
                        if (tag instanceof Integer) {
                            if (packageName == (Integer) tag) {
                                Object holderObj = v.getTag(R.id.holder_tag);
                                if (holderObj instanceof DownloadStateHolder) {
                                    DownloadStateHolder holder = (DownloadStateHolder) holderObj;
                                    holder.updateButton(getActivity());
                                }
                            }
                        }
                    }
                }
            }
        };
        this.installWatcher.register();
    }

    public void onPause() {
        super.onPause();
    }

    public void onDestroy() {
        if (this.downloadStateObserver != null) {
            this.downloadStateObserver.unregister();
            this.downloadStateObserver = null;
        }

        if (this.dataChangeWatcher != null) {
            this.dataChangeWatcher.unregister();
            this.dataChangeWatcher = null;
        }

        if (this.installWatcher != null) {
            this.installWatcher.unregister();
            this.installWatcher = null;
        }

        if (networkDialog != null) {
            if (networkDialog.isShowing()) {
                networkDialog.dismiss();
            }
            networkDialog = null;
        }
        super.onDestroy();
    }

    private void initViews() {
        if (getView() == null) {
            return;
        }

        // The casts assume the layout defines these ids with exactly these view types.
        this.refreshLayout = ((SwipeRefreshLayout) getView()
                .findViewById(R.id.refresh_layout));
        this.refreshLayout.setOnRefreshListener(this);
        this.refreshLayout.setProgressBackgroundColorSchemeResource(
                R.color.public_refresh_scheme_backgroup_color);
        this.resultList = ((ListView) getView().findViewById(R.id.result_list));
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Adds the loading footer only once, so a second initViews call on the same ListView does
        // not stack footers; reloadList and applyResponse later switch its text.
        if (this.resultList.getFooterViewsCount() == 0) {
            this.footerView = inflater.inflate(R.layout.footer_public_list_loading, null);
            this.footerText = ((TextView) this.footerView.findViewById(R.id.footer_loading_txt));
            this.resultList.addFooterView(this.footerView);
        }
        // The adapter receives the same gameList instance that applyResponse mutates and then
        // notifies.
        this.adapter = new GameListAdapter3(this.gameList, this);

        this.resultList.setAdapter(this.adapter);
        this.resultList.setOnItemClickListener(this);
        this.resultList
                .setOnScrollListener(new AbsListView.OnScrollListener() {
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                        // Triggers load-more when no request is running, more pages may exist, the
                        // list holds more than the footer alone, and fewer than 9 items remain
                        // below the visible window. Example: 27 games plus the footer give a
                        // totalItemCount of 28; with firstVisibleItem 15 and visibleItemCount 8,
                        // 28-15-8 = 5, so loading starts.
                        if (!(loadingMore ||
                                refreshing ||
                                noMore ||
                                totalItemCount == 1 ||
                                totalItemCount - firstVisibleItem - visibleItemCount >= 9)) {
                            loadMoreIfNeeded();
                        }
                    }
                });
    }

    public void onTabChanged(int tabIndex) {
        super.onTabChanged(tabIndex);
        // Sets hasLoaded at once, so further tab changes within the 200 ms delay do not queue a
        // second reload; the delayed reload runs on the main looper.
        if (!this.hasLoaded) {
            Handler handler = new Handler(Looper
                    .getMainLooper());
            handler.postDelayed(new Runnable() {
                public void run() {
                    reloadList();
                }
            }, 200L);
            this.hasLoaded = true;
        }
    }

    /**
     * Does a full reset: it shows the spinner, resets the footer, zeroes both cursors and empties
     * the list before asking for the first page, so the request goes out with appid 0.
     */
    public void reloadList() {
        if (this.refreshLayout != null) {
            this.refreshLayout.setRefreshing(true);
        }
        this.noMore = false;
        if (this.footerText != null) {
            this.footerText
                    .setText(this.noMore ? R.string.string_footer_no_more : R.string.string_footer_loading);
        }
        this.firstGameId = 0;
        this.lastGameId = 0;
        if (this.gameList != null) {
            this.gameList.clear();
        }
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
        requestRefresh();
    }

    private void requestRefresh() {
        this.refreshing = true;
        // The tabIndex from the base class goes out as the modelid parameter.
        requestGameList(this.firstGameId, this.gameFlag, this.gameType,
                this.tagId, this.tagCollId, this.tabIndex, this.searchWords,
                LoadType.REFRESH);
    }

    private void requestLoadMore() {
        this.loadingMore = true;
        requestGameList(this.lastGameId, this.gameFlag, this.gameType,
                this.tagId, this.tagCollId, this.tabIndex, this.searchWords,
                LoadType.LOADMORE);
    }

    /**
     * Runs after finishLoading has cleared the flag, so the spinner stops unless the fragment has
     * lost its view; the refresh and load-more variants each check only their own flag.
     */
    private void finishRefresh() {
        if ((getActivity() != null) && (getView() != null)) {
            if (!this.refreshing) {
                this.refreshLayout.setRefreshing(false);
            }
        }
    }

    private void finishLoadMore() {
        if ((getActivity() != null) && (getView() != null)) {
            if (!this.loadingMore) {
                this.refreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Holds the application-wide data lock while merging, and does nothing if the fragment has
     * lost its activity or view or the response carries no list.
     */
    private void applyResponse(GameListResponse.GameListResult response) {
        synchronized (GameBoxApplication.dataLock) {
            if ((getActivity() == null) || (getView() == null)) {
                return;
            }
            if (response.getList() != null && response.getList().getList() != null) {
                this.footerView.setVisibility(View.VISIBLE);

                // Syncs download and install state into the incoming page first, then again over
                // the whole list after merging.
                GameActionHelper.syncDownloadStates(response.getList().getList());
                GameActionHelper.syncInstallStates(response.getList().getList());

                if (response.getList().getLoadType().equals(LoadType.LOADMORE)) {
                    // A load-more page shorter than maxCount ends paging, and the page is appended
                    // at the end.
                    this.noMore = (response.getList().getList().size() < response.getList().getMaxCount());
                    this.gameList.addAll(response.getList().getList());
                } else if (response.getList().getLoadType().equals(LoadType.REFRESH)) {
                    // For a refresh, a full page (size not below maxCount) replaces the list and
                    // resets noMore. A short page is prepended to what is already there and sets
                    // noMore only when the list was empty. Example: after reloadList, a page of 10
                    // against a maxCount of 27 meets an empty list, so noMore becomes true and the
                    // footer shows the no-more text.
                    if (response.getList().getList().size() < response.getList().getMaxCount()) {
                        if (this.gameList.size() == 0) {
                            this.noMore = true;
                        }
                    } else {
                        this.gameList.clear();
                        if (this.gameList.size() == 0) {
                            this.noMore = false;
                        }
                    }
                    this.gameList.addAll(0, response.getList().getList());
                }
                this.footerText
                        .setText(this.noMore ? R.string.string_footer_no_more : R.string.string_footer_loading);
                // The cursors follow the merged list's ends; an empty list keeps the old cursors
                // and shows the no-data footer text instead.
                if (this.gameList.size() > 0) {
                    this.firstGameId = this.gameList.get(0).getAppId();
                    this.lastGameId = this.gameList.get(this.gameList
                            .size() - 1).getAppId();
                } else {
                    this.footerText.setText(R.string.string_footer_no_date);
                }

                GameActionHelper.syncDownloadStates(this.gameList);
                GameActionHelper.syncInstallStates(this.gameList);

                this.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds the form parameters for one page, with maxcount fixed at 27 and position at 2. The
     * callback first clears the in-flight flag that matches loadType, on success or failure, and
     * only then parses the result.
     */
    private void requestGameList(int appid, int flagid, int typeid,
                                 int tagid, int tagcollId, int actionid,
                                 String words, final LoadType loadType) {
        Map<String, String> params = new HashMap();
        params.put("flagid", Integer.toString(flagid));
        params.put("appid", Integer.toString(appid));
        params.put("typeid", Integer.toString(typeid));
        params.put("modelid", Integer.toString(actionid));
        params.put("tagid", Integer.toString(tagid));
        params.put("tagcollid", Integer.toString(tagcollId));
        params.put("actiontype", Integer.toString(loadType.value));
        params.put("maxcount", Integer.toString(27));
        params.put("words", words);
        params.put("position", "2");
        params.put("regioncode", this.argumentRegionCode);
        HttpClient.request(GameBoxApplication.getAppContext(), ApiUrls.GAME_RANK_LIST, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object result, String region) {
                finishLoading();
                // Stores the server-reported region before applying the page, so clicks on the new
                // rows carry it.
                serverRegion = region;
                // Results that are not a JSONObject are dropped after the flag has been cleared.
                if ((result instanceof JSONObject)) {
                    GameListResponse.GameListResult response = new GameListResponse.GameListResult((JSONObject) result);

                    applyResponse(response);

                }
            }

            @Override
            public void onFailure(int statusCode, boolean isReLogin, int errorCode, String msg) {
                finishLoading();
                LogUtil.e("TabGameRankItemExpandFragment", msg);
                // Failures are always logged; a toast is shown only when the failure asks for a
                // re-login.
                if (isReLogin){
					GameBoxApplication.showToast(msg);
				}
            }

            private void finishLoading() {
                if (loadType.equals(LoadType.REFRESH)) {
                    refreshing = false;
                    finishRefresh();
                } else if (loadType
                        .equals(LoadType.LOADMORE)) {
                    loadingMore = false;
                    finishLoadMore();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        requestRefresh();
    }


    /**
     * A lastGameId of 0 means nothing has been loaded yet, so instead of sending a request this
     * only stops the spinner.
     */
    public void loadMoreIfNeeded() {
        if (this.lastGameId == 0) {
            this.refreshLayout.setRefreshing(false);
        } else {
            requestLoadMore();
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // ClickGuard gates each click handler here, so rapid repeated taps are dropped.
        if (!ClickGuard.isClickAllowed()) return;

        // Reads through the ListView's adapter so the position accounts for the footer; the footer
        // row yields no GameInfo2 and is ignored.
        Object obj = parent.getAdapter().getItem(position);
        if ((obj != null) && ((obj instanceof GameInfo2))) {
            GameInfo2 gameInfo = (GameInfo2) obj;
            if (gameInfo != null) {
                Intent intent = new Intent(getActivity(),
                        GameInfoActivity.class);
                // The same four extras, under the same keys, are built in onButtonClick and
                // onGameClick.
                intent.putExtra("gameinfokey", gameInfo);
                intent.putExtra("regioncode", this.serverRegion);
                intent.putExtra("GameTagIDKey", this.tagId);
                intent.putExtra("GameTagCollIDKey",
                        this.tagCollId);
                startActivity(intent);

            }
            // Row clicks report with code 2, the same as onGameClick; button clicks report with 3.
            GameRankListTabActivity.reportTagClick(getActivity(),this.tagId,2,this.serverRegion);
        }
    }

    @Override
    public void onButtonClick(GameInfo2 gameInfo) {
        if (!ClickGuard.isClickAllowed()) return;

        if (gameInfo != null) {
            // Detail-type actions open the detail screen; other types go to
            // GameActionHelper.handleAction with 1 and the current tag, collection and region.
            if (gameInfo.getActionType() == GameInfo2.ACTION_TYPE_DETAIL) {
                Intent intent = new Intent(getActivity(),
                        GameInfoActivity.class);
                intent.putExtra("gameinfokey", gameInfo);
                intent.putExtra("regioncode", this.serverRegion);
                intent.putExtra("GameTagIDKey", this.tagId);
                intent.putExtra("GameTagCollIDKey", this.tagCollId);
                getActivity().startActivity(intent);
            } else {
                GameActionHelper.handleAction(getActivity(),
                        gameInfo, 1, this.tagId, this.tagCollId, this.serverRegion);
            }
            GameRankListTabActivity.reportTagClick(getActivity(),this.tagId,3,this.serverRegion);
        }
    }

    @Override
    public void onGameClick(GameInfo2 gameInfo) {
        if (!ClickGuard.isClickAllowed()) return;

        // Unlike onItemClick, this does not check gameInfo for null.
        Intent intent = new Intent(getActivity(), GameInfoActivity.class);
        intent.putExtra("gameinfokey", gameInfo);
        intent.putExtra("regioncode", this.serverRegion);
        intent.putExtra("GameTagIDKey", this.tagId);
        intent.putExtra("GameTagCollIDKey", this.tagCollId);
        getActivity().startActivity(intent);
        GameRankListTabActivity.reportTagClick(getActivity(),this.tagId,2,this.serverRegion);
    }

    @Override
    public void onMediaClick(GameInfo2 appInfo, final GameStatus gameStatus) {
        if (!ClickGuard.isClickAllowed()) return;

        // Does nothing without a status, and only logs when the video URL is empty.
        if (gameStatus == null) {
			return;
		}
        if (!StringUtils.isEmpty(gameStatus.getVideoUrl())) {
            // The network type is read again in each branch: type 0 shows a toast, type 1 plays at
            // once, and any other type asks for confirmation first.
            int networkState = HttpHelper.getNetworkType(getActivity());
            if (networkState == 0) {
                if (HttpHelper.getNetworkType(getActivity()) == 0){
					GameBoxApplication.showToast("网络不可用，请检查网络设置！");
				}
            } else if (HttpHelper.getNetworkType(getActivity()) == 1) {
                Intent intent = new Intent();
                intent.putExtra("videourl", gameStatus.getVideoUrl());
                intent.putExtra("videotitle", gameStatus.getVideoTitle());
                intent.setClass(getActivity(), GameVideoPlayActivity.class);
                getActivity().startActivity(intent);
            } else {
                // Replaces the previous dialog reference so onDestroy dismisses the latest one.
                networkDialog = null;
                networkDialog = new UniversalTwoHorBtnDialog(getActivity(), "提示", "您处于非WIFI环境，请注意数据流量消耗。", "继续播放", "取消", new UniversalTwoHorBtnDialog.TwoButtonDialogListener() {
                    @Override
                    public void onDialogRightButtonClick(UniversalTwoHorBtnDialog dialog, View view) {
                        Intent intent = new Intent();
                        intent.putExtra("videourl", gameStatus.getVideoUrl());
                        intent.putExtra("videotitle", gameStatus.getVideoTitle());
                        intent.setClass(getActivity(), GameVideoPlayActivity.class);
                        getActivity().startActivity(intent);
                        if ((dialog != null) && (dialog.isShowing())) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onDialogLeftButtonClick(UniversalTwoHorBtnDialog dialog, View view) {
                        if ((dialog != null) && (dialog.isShowing())) {
                            dialog.dismiss();
                        }
                    }
                });
                networkDialog.show();
            }
            // The report is sent whenever the URL is non-empty, whichever branch ran, even before
            // the user confirms or when no network is available.
            VideoReporter.report(getActivity(), appInfo
                    .getAppId(), gameStatus.getVideoUrl(), gameStatus.getVideoTitle(), 4);
        } else {
			LogUtil.i("TabGameRankItemExpandFragment", " video url is null---");
		}
    }
}
