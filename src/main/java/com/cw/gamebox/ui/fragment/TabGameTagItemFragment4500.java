/*
 * Shows a tag-filtered, paginated game list. Tags are fetched first and turned into a row of radio
 * buttons, and checking one selects a top-level tag and starts a refresh of its games. Two
 * drop-down panels share one ConditionAdapter and narrow the list by sort order or by one of the
 * selected tag's sub-tags, and every choice resets paging and reloads from the first page.
 * Scrolling near the end fetches the next page, using the last game's app id as a cursor, and the
 * refreshing, loadingMore and loading flags decide when the spinners stop. Region codes chain
 * through the calls: the tag response code is sent with game requests, and the game response code
 * goes with reports and opened detail screens.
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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.adapter.GameListAdapter3;
import com.cw.gamebox.adapter.listener.DownloadStateHolder;
import com.cw.gamebox.adapter.listener.GameItemListener;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.GameActionHelper;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.ViewUtils;
import com.cw.gamebox.download.manager.open.DownloadListener2;
import com.cw.gamebox.download.manager.open.DownloadTask;
import com.cw.gamebox.listener.AdapterRefreshListener;
import com.cw.gamebox.listener.StatusListener;
import com.cw.gamebox.model.GameInfo2;
import com.cw.gamebox.model.GameStatus;
import com.cw.gamebox.model.GameTag;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.ui.GameInfoActivity;
import com.cw.gamebox.ui.MainActivity;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TabGameTagItemFragment4500 extends GameTabItemBaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, GameItemListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Static, so one lock is shared by every instance of this fragment; it guards only the full
     * adapter refresh done from the download callback.
     */
    private static final byte[] sSyncLock = new byte[1];
    /**
     * Set when a page comes back shorter than the server's max count; it blocks further load-more
     * calls from onScroll until a reload clears it.
     */
    private boolean noMoreData = false;
    /**
     * App id of the last game in the list, sent as the appid cursor for the next page; 0 means
     * nothing is loaded yet, and loadMoreGames then stops instead of requesting.
     */
    private int lastGameId = 0;
    /**
     * Value sent as the sort parameter; the panel order differs from the values, since option
     * index 1 maps to SORT_TIME_NEW (2) and index 2 maps to SORT_PERCENT (1).
     */
    private int sortType = SORT_DEFAULT;
    private static final int SORT_PERCENT = 1;
    private static final int SORT_TIME_NEW = 2;
    private static final int SORT_DEFAULT = 0;
    /**
     * Either the id of currentTag itself, meaning the whole tag, or the id of one of its sub-tags.
     * It is sent as tagid, while currentTag's id goes out as tagcollid. It stays 0 until a tag is
     * first selected, which the panel click handlers check.
     */
    private int currentTagId;
    /**
     * Top-level tag picked in the radio group; null until the tag list has loaded, which makes
     * onRefresh stop early.
     */
    private GameTag currentTag;
    private ArrayList<GameInfo2> games = new ArrayList<>();
    /**
     * Kept in the same order as the radio buttons, whose ids are their indexes, so a checked id
     * maps straight back to an entry here.
     */
    private List<GameTag> tags = new ArrayList<>();

    private View errorNetLayout;
    private ListView gameList;
    private View footerView;
    private View emptyView;
    private TextView footerText;
    private SwipeRefreshLayout refreshLayout;
    private GameListAdapter3 gameAdapter;
    private RadioGroup tagRadioGroup;

    private View sortArrow, tagArrow;
    private TextView sortText, tagText, tagCountText;
    private ListView conditionList;
    private ConditionAdapter conditionAdapter;
    private ConstraintLayout contentLayout;

    /**
     * refreshing and loading (the tag request) must both be false before the refresh spinner and
     * the full-screen progress are hidden; loadingMore only governs the load-more path.
     */
    private boolean refreshing = false;
    private boolean loadingMore = false;
    private boolean loading = false;
    private int normalColor;
    private int selectedColor;
    private int translucentColor;
    /** regioncode returned with the latest game list, passed on when a game is opened */
    private String listRegionCode = "0";
    /** regioncode sent with the tag request */
    private String requestRegionCode = "0";
    /** regioncode returned with the tags, sent with the game list request */
    private String responseRegionCode = "0";
    private boolean sortPanelOpen = false;
    private boolean tagPanelOpen = false;
    private StatusListener installListener;
    private DownloadListener2 downloadListener;
    private AdapterRefreshListener adapterRefreshListener;

    @Override
    public void loadData() {
        // The delayed work below needs the views, so nothing happens before the content view
        // exists.
        if (contentView == null) {
            return;
        }
        super.loadData();
        // The flag is set as soon as the delayed task is posted, not when it runs, so later calls
        // never schedule another tag load, even if the task returned early; after that only the
        // retry button reloads tags.
        if (!tagsRequested) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 200 ms later on the main thread; it skips the load when tabIndex is 0
                    // or when the fragment has lost its activity or view by then.
                    if (tabIndex == 0 || getActivity() == null || getView() == null) {
                        return;
                    }
                    beginTagLoad(0);
                    // Shows the full-screen progress; hideRefreshProgress hides it once both the
                    // tag request and the refresh have ended.
                    getView().findViewById(R.id.refresh_progress_layout).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.refresh_progress).setVisibility(View.VISIBLE);
                }
            }, 200);
            tagsRequested = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateContentView(inflater, container, savedInstanceState, R.layout.fragment_game_item_gametag_4500);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        // Created after initViews because the callbacks use games, gameList and gameAdapter.
        downloadListener = new DownloadListener2(getActivity()) {
            @Override
            public void onDownloadStateChanged(DownloadTask downloadTask, int downloadStatus) {
                // Ignores tasks with no app id and silent tasks.
                if (downloadTask == null || downloadTask.getAppId() == 0 || downloadTask.isSilent()) {
                    return;
                }
                // Stores the task and status on the first game with the same app id only; later
                // duplicates in the list keep their old state.
                for (GameInfo2 gameInfo : games) {
                    if (gameInfo.getAppId() == downloadTask.getAppId()) {
                        gameInfo.setDownloadTask(downloadTask);
                        gameInfo.setDownloadState(downloadStatus);
                        break;
                    }
                }
                // Statuses 0, 3, 5 and 6 only repaint the button of matching visible rows; every
                // other status refreshes the whole adapter.
                boolean needReGetView = true;
                if (downloadStatus == 0 ||
                        downloadStatus == 3 ||
                        downloadStatus == 6 ||
                        downloadStatus == 5) {
                    needReGetView = false;
                }
                if (needReGetView) {
                    synchronized (sSyncLock) {
                        gameAdapter.refreshItems();
                    }
                } else {
                    // Walks only the attached child views. A row is matched by the app id stored
                    // under appid_tag and repainted through the DownloadStateHolder stored under
                    // holder_tag. Off-screen rows take the new state from games when they are next
                    // bound.
                    for (int i = 0; i < gameList.getChildCount(); i++) {
                        View view = gameList.getChildAt(i);
                        Object tag = view.getTag(R.id.appid_tag);
                        if (tag instanceof Integer) {
                            if (downloadTask.getAppId() == (Integer) tag) {
                                tag = view.getTag(R.id.holder_tag);
                                if (tag instanceof DownloadStateHolder) {
                                    DownloadStateHolder holder = (DownloadStateHolder) tag;
                                    holder.updateButton(TabGameTagItemFragment4500.this.getActivity());
                                }
                            }
                        }
                    }
                }
            }
        };
        downloadListener.register();
        // Any data-change callback triggers a full adapter refresh.
        adapterRefreshListener = new AdapterRefreshListener(getActivity()) {
            @Override
            public void onDataChanged() {
                gameAdapter.refreshItems();
            }
        };
        adapterRefreshListener.register();

        installListener = new StatusListener(getActivity()) {
            @Override
            public void onStatusChanged(int appid) {
                boolean isValid = false;
                // Unlike the download listener, this updates every game with this app id, not only
                // the first.
                for (GameInfo2 gameInfo : games) {
                    if (gameInfo.getAppId() == appid) {
                        gameInfo.setReserveStatus(9);
                        isValid = true;
                    }
                }
                // Returns without touching views when the app is not in this list.
                if (!isValid) {
                    return;
                }
                for (int i = 0; i < gameList.getChildCount(); i++) {
                    View view = gameList.getChildAt(i);
                    Object tag = view.getTag(R.id.appid_tag);
                    if (tag instanceof Integer) {
                        if (appid == (Integer) tag) {
                            tag = view.getTag(R.id.holder_tag);
                            if (tag instanceof DownloadStateHolder) {
                                DownloadStateHolder holder = (DownloadStateHolder) tag;
                                holder.updateButton(TabGameTagItemFragment4500.this.getActivity());
                            }
                        }
                    }
                }
            }
        };
        installListener.register();
    }

    @Override
    public void onDestroyView() {
        unregisterListeners();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        unregisterListeners();
        super.onDestroy();
    }

    /**
     * Nulls each listener after unregistering it. It runs from both onDestroyView and onDestroy,
     * and the second call finds nothing left to unregister.
     */
    private void unregisterListeners() {
        if (downloadListener != null) {
            downloadListener.unregister();
            downloadListener = null;
        }
        if (adapterRefreshListener != null) {
            adapterRefreshListener.unregister();
            adapterRefreshListener = null;
        }
        if (installListener != null) {
            installListener.unregister();
            installListener = null;
        }
    }
    /**
     * Full reload from page one: shows the swipe spinner, resets the paging state and footer text,
     * and empties the list, then lets onRefresh send the REFRESH request.
     */
    public void reloadGames() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
        noMoreData = false;
        if (footerText != null) {
            footerText.setText(R.string.string_footer_loading);
        }
        lastGameId = 0;
        if (games != null) {
            games.clear();
        }
        if (gameAdapter != null) {
            gameAdapter.notifyDataSetChanged();
        }
        onRefresh();
    }
    /**
     * Set once loadData schedules the delayed tag load; nothing in this class clears it.
     */
    private boolean tagsRequested = false;

    /**
     * Must run after the content view exists, because every lookup goes through getView().
     */
    private void initViews() {
        selectedColor = getResources().getColor(R.color.public_color_yellow);
        normalColor = getResources().getColor(R.color.public_color_gray_1);
        translucentColor = getResources().getColor(R.color.public_color_gray_1_translucent);
        errorNetLayout = getView().findViewById(R.id.errornet_layout);
        getView().findViewById(R.id.errornet_btn).setOnClickListener(this);
        contentLayout = (ConstraintLayout) getView().findViewById(R.id.content_layout);
        tagRadioGroup = (RadioGroup) getView().findViewById(R.id.radiogroup);
        tagRadioGroup.setOnCheckedChangeListener(this);

        sortText = (TextView) getView().findViewById(R.id.gametag_sort);
        tagText = (TextView) getView().findViewById(R.id.gametag_tag);
        sortArrow = getView().findViewById(R.id.arrow_gametag_sort);
        tagCountText = (TextView) getView().findViewById(R.id.num_gametag_tag);
        tagArrow = getView().findViewById(R.id.arrow_gametag_tag);

        getView().findViewById(R.id.gametag_sort_layout).setOnClickListener(this);
        getView().findViewById(R.id.gametag_tag_layout).setOnClickListener(this);
        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.public_refresh_scheme_backgroup_color);
        gameList = (ListView) getView().findViewById(R.id.game_list);
        // Adds the loading footer only if the list has none, so a second call does not stack
        // footers; footerText is assigned only when a footer is added here.
        if (gameList.getFooterViewsCount() == 0) {
            footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_public_list_loading, null);
            footerText = (TextView) footerView.findViewById(R.id.footer_loading_txt);
            gameList.addFooterView(footerView);
        }
        // The adapter is given the same games list that the callbacks change, so changes appear
        // after notifyDataSetChanged or refreshItems.
        gameAdapter = new GameListAdapter3(games, this);
        gameList.setAdapter(gameAdapter);
        gameList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Sends no page request while one is already pending, while a refresh is running,
                // or after the last page was short.
                if (loadingMore || refreshing || noMoreData) {
                    return;
                }
                // The footer is counted in totalItemCount, so a count of 1 means the list holds no
                // games and there is no cursor to page from.
                if (totalItemCount == 1) {
                    return;
                }
                // Prefetches when fewer than 9 items remain below the visible window. Example:
                // total 30, first visible 15 and 8 visible gives 30 - 15 - 8 = 7, so the next page
                // is requested.
                if (totalItemCount - firstVisibleItem - visibleItemCount < 9) {
                    loadMoreGames();
                }
            }
        });
        emptyView = getView().findViewById(R.id.game_list_none);
        // One list shows whichever panel is open; expandSortPanel and expandTagPanel reconfigure
        // its adapter.
        conditionList = (ListView) getView().findViewById(R.id.condition_list);
        conditionAdapter = new ConditionAdapter();
        conditionList.setAdapter(conditionAdapter);
    }

    /**
     * Marks the tag request as pending before sending it, so hideRefreshProgress keeps the spinner
     * up until the request ends.
     */
    private void beginTagLoad(final int tagId) {
        loading = true;
        loadTags(tagId);
    }

    private void hideRefreshProgress() {
        // Leaves the spinner and the full-screen progress up while a tag load or a refresh is
        // still pending, so whichever finishes last hides them.
        if (getActivity() == null || getView() == null || loading || refreshing) {
            return;
        }
        refreshLayout.setRefreshing(false);
        getView().findViewById(R.id.refresh_progress_layout).setVisibility(View.GONE);
        ViewUtils.hideProgress(getView().findViewById(R.id.refresh_progress));
    }

    private void hideLoadMoreProgress() {
        // Stops only the swipe spinner, and only once no load-more is pending.
        if (getActivity() == null || getView() == null || loadingMore) {
            return;
        }
        refreshLayout.setRefreshing(false);
    }

    private void applyTags(GameListResponse.GameTagResponse response) {
        if (getActivity() == null || getView() == null) {
            return;
        }
        // A response without a list keeps the previous tags.
        if (response.getList() != null && response.getList().getList() != null) {
            tags.clear();
            tags.addAll(response.getList().getList());
            gameAdapter.notifyDataSetChanged();
        }
        int radioGroupSize = tags.size();
        // With no tags, the radio buttons and games already shown stay as they are.
        if (radioGroupSize > 0) {
            // Old buttons and games are dropped before the new buttons are built.
            tagRadioGroup.removeAllViews();
            games.clear();
            gameAdapter.refreshItems();
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            for (int i = 0; i < radioGroupSize; i++) {
                GameTag tag = tags.get(i);
                RadioButton button = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.view_game_tag_item, tagRadioGroup, false);
                // Each button's id is its index in tags; onCheckedChanged relies on this to look
                // the tag up.
                button.setId(i);
                button.setText(tag.getName());
                tagRadioGroup.addView(button);
                // Checking the first button fires onCheckedChanged, which selects that tag and
                // starts the first game refresh.
                if (i == 0) {
                    button.setChecked(true);
                }
            }
        }
    }

    private void applyGames(GameListResponse.GameListResult response) {
        // Holds the application-wide data lock while the shared games list and the download and
        // install states change.
        synchronized (GameBoxApplication.dataLock) {
            if (getActivity() == null || getView() == null) {
                return;
            }
            // A response without a list changes nothing, so the footer and the empty view stay as
            // they were.
            if (response.getList() != null && response.getList().getList() != null ) {
                footerView.setVisibility(View.VISIBLE);
                // Brings the new page's download and install states in line with local data before
                // the page joins the list.
                GameActionHelper.syncDownloadStates(response.getList().getList());
                GameActionHelper.syncInstallStates(response.getList().getList());
                if (response.getList().getLoadType().equals(LoadType.LOADMORE)) {
                    // A page smaller than the max count is the last one. For example, max 20 with
                    // 12 returned sets noMoreData, and the footer switches to its no-more text.
                    noMoreData = response.getList().getList().size() < response.getList().getMaxCount();
                    games.addAll(response.getList().getList());
                } else if (response.getList().getLoadType().equals(LoadType.REFRESH)) {
                    // A short refresh page marks the end only when the list was empty before it; a
                    // full page replaces everything and allows further paging. The page is then
                    // inserted at the front.
                    if (response.getList().getList().size() < response.getList().getMaxCount()) {
                        if (games.size() == 0) {
                            noMoreData = true;
                        }
                    } else {
                        games.clear();
                        noMoreData = false;
                    }
                    games.addAll(0, response.getList().getList());
                }
                footerText.setText(noMoreData ? R.string.string_footer_no_more : R.string.string_footer_loading);
                if (games.size() > 0) {
                    // This becomes the cursor for the next load-more request.
                    lastGameId = games.get(games.size() - 1).getAppId();
                } else {
                    // An empty result shows the empty view and replaces the footer text.
                    footerText.setText(R.string.string_footer_no_date);
                    emptyView.setVisibility(View.VISIBLE);
                }
                // Runs again over the whole list so previously loaded games also carry current
                // states.
                GameActionHelper.syncDownloadStates(games);
                GameActionHelper.syncInstallStates(games);
                gameAdapter.notifyDataSetChanged();
            }
        }
    }

    private void loadTags(final int tagId) {
        // Tag requests wait for app initialisation. Until the init state is 1, MainActivity is
        // told it is not ready, and the pending flag is cleared so the spinner can go. The host
        // activity must be a MainActivity here, or the cast fails.
        if (GameBoxApplication.getInstance().getInitState() != 1) {
            ((MainActivity) getActivity()).isInitReady(false);
            loading = false;
            hideRefreshProgress();
            return;
        }
        final Map<String, String> params = new HashMap<>();
        params.put("tagid", Integer.toString(tagId));
        params.put("regioncode", requestRegionCode);
        HttpClient.request(GameBoxApplication.getInstance(), ApiUrls.GAME_TAG_LIST, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object resultObj, String rid) {
                // Clears the pending flag before the result is applied, in both outcomes.
                finishRequest();
                // The returned rid becomes the region code sent with later game list requests.
                responseRegionCode = rid;
                if (resultObj instanceof JSONObject) {
                    JSONObject response = (JSONObject) resultObj;
                    final GameListResponse.GameTagResponse jsonResponse = new GameListResponse.GameTagResponse(response);
                    applyTags(jsonResponse);
                }
            }

            @Override
            public void onFailure(int errorCode, boolean toast, int returnCode, String msg) {
                finishRequest();
                LogUtil.e("TabGameTagItemFragment4500", msg);
                if (toast) {
                    GameBoxApplication.showToast(msg);
                }
                // The error screen replaces the content only when no tags were ever loaded; with
                // tags on screen, a failure only logs and may show a toast.
                if (tags.size() == 0) {
                    errorNetLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                }
            }

            private void finishRequest() {
                loading = false;
                hideRefreshProgress();
            }
        });
    }

    private void loadGames(final int appId, final int tagId, final int tagCollectId,
                           final int sort, final LoadType loadType) {
        // Hides the empty view for every request; applyGames shows it again if the result is
        // empty.
        emptyView.setVisibility(View.GONE);
        final Map<String, String> params = new HashMap<>();
        // Only appid, tagid, tagcollid, actiontype and sort vary between calls; the other
        // parameters are fixed for this screen.
        params.put("flagid", Integer.toString(0));
        // appid is the paging cursor: 0 for a refresh and lastGameId for load-more.
        params.put("appid", Integer.toString(appId));
        params.put("typeid", Integer.toString(0));
        params.put("modelid", Integer.toString(0));
        params.put("tagid", Integer.toString(tagId));
        params.put("tagcollid", Integer.toString(tagCollectId));
        params.put("actiontype", Integer.toString(loadType.value));
        params.put("maxcount", Integer.toString(0));
        params.put("sort", Integer.toString(sort));
        params.put("words", "");
        params.put("position", "7");
        params.put("regioncode", responseRegionCode);
        HttpClient.request(GameBoxApplication.getInstance(), ApiUrls.GAME_LIST, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object resultObj, String rid) {
                finishRequest();
                // Drops responses whose tag, tag collection or sort no longer match the current
                // selection, so a slow reply for an earlier choice cannot overwrite the list; the
                // pending flags have already been cleared above.
                if (tagId == currentTagId && tagCollectId == currentTag.getId() && sort == sortType) {
                    listRegionCode = rid;
                    if (resultObj instanceof JSONObject) {
                        JSONObject response = (JSONObject) resultObj;
                        final GameListResponse.GameListResult jsonResponse  = new GameListResponse.GameListResult(response);
                        applyGames(jsonResponse);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, boolean toast, int returnCode, String msg) {
                finishRequest();
                LogUtil.e("TabGameTagItemFragment4500", msg);
                if (toast) {
                    GameBoxApplication.showToast(msg);
                }
            }

            private void finishRequest() {
                // Clears only the flag for this request's load type and hides the matching
                // spinner.
                if (loadType.equals(LoadType.REFRESH)) {
                    refreshing = false;
                    hideRefreshProgress();
                } else if (loadType.equals(LoadType.LOADMORE)){
                    loadingMore = false;
                    hideLoadMoreProgress();
                }
            }
        });
    }

    /**
     * Sent with a null callback, so its result is ignored; it is called just before a detail
     * screen is opened.
     */
    private static void reportDownload(int appid, int tagid, int tagCollid, String regionCode) {
        Map<String, String> params = new HashMap<>();
        params.put("appid", Integer.toString(appid));
        params.put("packagename", "");
        params.put("type", Integer.toString(GameInfo2.TYPE_DEFAULT));
        params.put("downloadtype", Integer.toString(0));
        params.put("downloadurl", "");
        params.put("tagid", Integer.toString(tagid));
        params.put("tagcollid", Integer.toString(tagCollid));
        params.put("regioncode", regionCode);
        HttpClient.request(GameBoxApplication.getInstance(), ApiUrls.DOWNLOAD_REPORT, params, (ResponseCallback) null);
    }

    @Override
    public void onRefresh() {
        // There is nothing to query until tags have loaded, so the pull-to-refresh spinner is just
        // stopped.
        if (currentTag == null) {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            return;
        }
        if (games != null) {
            games.clear();
        }
        if (gameAdapter != null) {
            gameAdapter.notifyDataSetChanged();
        }
        lastGameId = 0;
        // Set before the request so that onScroll does not start a load-more while the refresh is
        // pending.
        refreshing = true;
        loadGames(0, currentTagId, currentTag.getId(),
                sortType, LoadType.REFRESH);
    }

    public void loadMoreGames() {
        // With no cursor there is no next page, so the spinner is stopped and nothing is
        // requested.
        if (lastGameId == 0) {
            refreshLayout.setRefreshing(false);
            return;
        }
        loadingMore = true;
        loadGames(lastGameId, currentTagId, currentTag.getId(),
                sortType, LoadType.LOADMORE);
    }

    @Override
    public void onClick(View v) {
        // Clicks that ClickGuard rejects are dropped.
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        if (v.getId() == R.id.errornet_btn) {
            // Brings the content back and retries the tag request from tag 0.
            if (errorNetLayout.getVisibility() == View.VISIBLE) {
                errorNetLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }
            beginTagLoad(0);
        } else if (v.getId() == R.id.gametag_sort_layout) {
            // Panels stay closed until a tag has been selected, because both read currentTag.
            if (currentTagId == 0) {
                return;
            }
            if (sortPanelOpen) {
                collapseSortPanel();
            } else {
                // Only one panel is open at a time; the other is collapsed before this one fills
                // the shared condition list.
                collapseTagPanel();
                expandSortPanel();
            }
        } else if (v.getId() == R.id.gametag_tag_layout) {
            if (currentTagId == 0) {
                return;
            }
            if (tagPanelOpen == true) {
                collapseTagPanel();
            } else {
                collapseSortPanel();
                expandTagPanel();
            }
        }
    }

    @Override
    public void onButtonClick(GameInfo2 gameInfo) {
        if(!ClickGuard.isClickAllowed()) {
            return;
        }
        if (gameInfo != null) {
            // Detail-type actions report the click and open the detail screen, carrying the game,
            // the list's region code and both tag ids; other actions go to GameActionHelper.
            if (gameInfo.getActionType() == GameInfo2.ACTION_TYPE_DETAIL) {
                reportDownload(gameInfo.getAppId(), currentTagId, currentTag.getId(), listRegionCode);
                Intent intent = new Intent(getActivity(), GameInfoActivity.class);
                intent.putExtra("gameinfokey", gameInfo);
                intent.putExtra("regioncode", listRegionCode);
                intent.putExtra("GameTagIDKey", currentTagId);
                intent.putExtra("GameTagCollIDKey", currentTag.getId());
                getActivity().startActivity(intent);
            } else {
                GameActionHelper.handleAction(getActivity(), gameInfo, 1, currentTagId, currentTag.getId(), listRegionCode);
            }
        }
    }

    /**
     * Media clicks have no effect on this screen.
     */
    @Override
    public void onMediaClick(GameInfo2 gameInfo, GameStatus status) {

    }

    @Override
    public void onGameClick(GameInfo2 gameInfo) {
        if(!ClickGuard.isClickAllowed()) {
            return;
        }
        // Same report-and-open path as detail-type actions in onButtonClick.
        reportDownload(gameInfo.getAppId(), currentTagId, currentTag.getId(), listRegionCode);
        Intent intent = new Intent(getActivity(), GameInfoActivity.class);
        intent.putExtra("gameinfokey", gameInfo);
        intent.putExtra("regioncode", listRegionCode);
        intent.putExtra("GameTagIDKey", currentTagId);
        intent.putExtra("GameTagCollIDKey", currentTag.getId());
        getActivity().startActivity(intent);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Passing the tag's own id as tagid selects the whole tag, and selectTag then resets the
        // sort and the labels.
        for (int i = 0; i < tagRadioGroup.getChildCount(); i++) {
            View itemView = tagRadioGroup.getChildAt(i);
            if (itemView.getId() == checkedId) {
                selectTag(tags.get(i), tags.get(i).getId());
            }
        }
    }

    private ConditionAdapter.OnConditionSelectedListener sortOptionListener = new ConditionAdapter.OnConditionSelectedListener() {
        @Override
        public void onConditionSelected(int index) {
            // Maps panel index to sort value: 0 to SORT_DEFAULT (0), 1 to SORT_TIME_NEW (2) and 2
            // to SORT_PERCENT (1). expandSortPanel applies the reverse mapping to highlight the
            // current option.
            if (index == 1) {
                sortType = TabGameTagItemFragment4500.SORT_TIME_NEW;
            } else if (index == 2){
                sortType = TabGameTagItemFragment4500.SORT_PERCENT;
            } else {
                sortType = TabGameTagItemFragment4500.SORT_DEFAULT;
            }
            // The label is taken from the options shown; the panel then closes and the list
            // reloads from page one.
            sortText.setText(conditionAdapter.conditions.get(index));
            collapseSortPanel();
            reloadGames();
        }
    };
    private ConditionAdapter.OnConditionSelectedListener tagOptionListener = new ConditionAdapter.OnConditionSelectedListener() {
        @Override
        public void onConditionSelected(int index) {
            // Index 0 is the "all" entry that expandTagPanel adds first, so sub-tags are offset by
            // one: index 3 picks getSubTags().get(2).
            if (index == 0) {
                currentTagId = currentTag.getId();
                tagCountText.setText(getString(R.string.int2string, currentTag.getGameCount()));
            } else if (currentTag.getSubTags() != null) {
                GameTag tagItem = currentTag.getSubTags().get(index - 1);
                currentTagId = tagItem.getId();
                tagCountText.setText(getString(R.string.int2string, tagItem.getGameCount()));
            }
            tagText.setText(conditionAdapter.conditions.get(index));
            collapseTagPanel();
            reloadGames();
        }
    };
    
    /**
     * Fills the shared list with the three sort options and points the selection callback at
     * sortOptionListener.
     */
    private void expandSortPanel() {
        sortText.setTextColor(selectedColor);
        sortArrow.setBackgroundResource(R.drawable.ic_game_list_tag_condition_arrow_up_yellow);
        conditionAdapter.conditions.clear();
        conditionAdapter.conditions.addAll(conditionAdapter.sortOptions);
        if (sortType == TabGameTagItemFragment4500.SORT_PERCENT) {
            conditionAdapter.selectedIndex = 2;
        } else if (sortType == TabGameTagItemFragment4500.SORT_TIME_NEW){
            conditionAdapter.selectedIndex = 1;
        } else {
            conditionAdapter.selectedIndex = 0;
        }
        conditionAdapter.selectionListener = sortOptionListener;
        conditionAdapter.notifyDataSetChanged();
        conditionList.setVisibility(View.VISIBLE);
        sortPanelOpen = true;
    }

    private void expandTagPanel() {
        tagText.setTextColor(selectedColor);
        tagCountText.setTextColor(selectedColor);
        tagArrow.setBackgroundResource(R.drawable.ic_game_list_tag_condition_arrow_up_yellow);
        conditionAdapter.conditions.clear();
        conditionAdapter.conditions.add("全部类型");
        conditionAdapter.selectedIndex = 0;
        // The selected index stays 0 unless a sub-tag's id equals currentTagId.
        if (currentTag.getSubTags() != null) {
            for (int i = 0; i < currentTag.getSubTags().size(); i++) {
                GameTag tagItem = currentTag.getSubTags().get(i);
                conditionAdapter.conditions.add(tagItem.getName());
                if (tagItem.getId() == currentTagId) {
                    conditionAdapter.selectedIndex = i + 1;
                }
            }
        }
        conditionAdapter.selectionListener = tagOptionListener;
        conditionAdapter.notifyDataSetChanged();
        conditionList.setVisibility(View.VISIBLE);
        tagPanelOpen = true;
    }

    private void collapseSortPanel() {
        // The closed sort header stays highlighted while a non-default sort is active.
        if (sortType == SORT_DEFAULT) {
            sortText.setTextColor(normalColor);
            sortArrow.setBackgroundResource(R.drawable.ic_game_list_tag_condition_arrow_down_gray);
        } else {
            sortText.setTextColor(selectedColor);
            sortArrow.setBackgroundResource(R.drawable.ic_game_list_tag_condition_arrow_down_yellow);
        }
        conditionList.setVisibility(View.GONE);
        sortPanelOpen = false;
    }

    private void collapseTagPanel() {
        // The tag header is grey when the whole tag is selected and highlighted when a sub-tag is.
        if (currentTagId == currentTag.getId()) {
            tagText.setTextColor(normalColor);
            tagCountText.setTextColor(translucentColor);
            tagArrow.setBackgroundResource(R.drawable.ic_game_list_tag_condition_arrow_down_gray);
        } else {
            tagText.setTextColor(selectedColor);
            tagCountText.setTextColor(selectedColor);
            tagArrow.setBackgroundResource(R.drawable.ic_game_list_tag_condition_arrow_down_yellow);
        }
        conditionList.setVisibility(View.GONE);
        tagPanelOpen = false;
    }

    /**
     * Switches to a top-level tag, or to one of its sub-tags when tagid differs from the tag's own
     * id. It resets the header styling, closes the condition list and reloads. The sort is reset
     * to default only when the whole tag is selected.
     */
    private void selectTag(GameTag tag, int tagid) {
        currentTag = tag;
        currentTagId = tagid;
        tagText.setTextColor(normalColor);
        tagCountText.setTextColor(translucentColor);
        tagArrow.setBackgroundResource(R.drawable.ic_game_list_tag_condition_arrow_down_gray);
        sortText.setTextColor(normalColor);
        sortArrow.setBackgroundResource(R.drawable.ic_game_list_tag_condition_arrow_down_gray);
        conditionList.setVisibility(View.GONE);
        // Selecting the whole tag shows its total game count and the generic label.
        if (tagid == tag.getId()) {
            tagCountText.setText(getString(R.string.int2string, tag.getGameCount()));
            tagText.setText("全部分类");
            sortType = SORT_DEFAULT;
            sortText.setText(conditionAdapter.sortOptions.get(0));
        } else {
            if (currentTag.getSubTags() != null) {
                // Finds the matching sub-tag to show its name and game count; with no match, the
                // labels keep their old text.
                for (int i = 0; i < tag.getSubTags().size(); i++) {
                    GameTag tagItem = tag.getSubTags().get(i);
                    if (tagItem.getId() == tagid) {
                        tagCountText.setText(getString(R.string.int2string, tagItem.getGameCount()));
                        tagText.setText(tagItem.getName());
                        break;
                    }
                }
            }
        }
        reloadGames();
    }

    /**
     * Shared by both panels: the fragment swaps its conditions, selectedIndex and
     * selectionListener before each show, and the list lays the conditions out three per row.
     */
    private static class ConditionAdapter extends BaseAdapter {
        public interface OnConditionSelectedListener {
            void onConditionSelected(int position);
        }
        private OnConditionSelectedListener selectionListener;
        private Context context;
        private int selectedColor;
        private int normalColor;
        private List<String> conditions = new ArrayList<>();
        /**
         * Flat index into conditions, not a row number; getView compares it against position * 3 +
         * column.
         */
        private int selectedIndex = 0;

        private List<String> sortOptions = new ArrayList<>();
        ConditionAdapter() {
            sortOptions.add("默认排序");
            sortOptions.add("最新上架");
            sortOptions.add("评分最高");
        }

        // each row shows up to three conditions
        @Override
        public int getCount() {
            // Rounds up so a partial last row still shows: 7 conditions give 7 / 3 = 2, plus 1 for
            // the remainder, so 3 rows.
            int count = conditions.size() / 3;
            if (conditions.size() % 3 != 0) {
                count += 1;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return getPageItems(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public List<String> getPageItems(int page) {
            // Returns the slice for one row. With 7 conditions, row 2 starts at 6 with 1 left and
            // gives [6, 7); row 3 would start at 9 with -2 left and returns null. The slice is a
            // subList view of conditions.
            int start = page * 3;
            int limit = 3;
            int left = conditions.size() - start;
            if (left < 3) {
                limit = left;
            }
            if (limit < 0) {
                return null;
            }
            return conditions.subList(start, start + limit);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The colours are read once, from the first parent's context, and reused for every
            // row.
            if (context == null) {
                context = parent.getContext();
                selectedColor = context.getResources().getColor(R.color.public_color_yellow);
                normalColor = context.getResources().getColor(R.color.public_color_white);
            }
            ConditionViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_gametag_condition, parent, false);
                holder = new ConditionViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ConditionViewHolder) convertView.getTag();
            }
            List<String> group = getPageItems(position);
            if (group != null && group.size() > 0) {
                for (int i = 0; i < holder.conditionViews.length; i++) {
                    if (i < group.size()) {
                        holder.conditionViews[i].setText(group.get(i));
                        holder.conditionViews[i].setVisibility(View.VISIBLE);
                        // Each cell carries its flat index as its tag so that the click listener
                        // can report it; for example, row 1, column 2 is index 5.
                        int index = position * 3 + i;
                        holder.conditionViews[i].setTag(index);
                        if (index == selectedIndex) {
                            holder.conditionViews[i].setTextColor(selectedColor);
                        } else {
                            holder.conditionViews[i].setTextColor(normalColor);
                        }
                    } else {
                        // Unused cells in a short last row keep their space but lose their tag, so
                        // clicks on them are ignored.
                        holder.conditionViews[i].setVisibility(View.INVISIBLE);
                        holder.conditionViews[i].setTag(null);
                    }
                }
            }
            return convertView;
        }

        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag instanceof Integer && selectionListener != null) {
                    // Updates the highlight before notifying, so the listener sees the new
                    // selection; the listeners then close the panel and reload.
                    selectedIndex = (Integer) tag;
                    notifyDataSetChanged();
                    selectionListener.onConditionSelected(selectedIndex);
                }
            }
        };

        class ConditionViewHolder {
            private TextView[] conditionViews;
            public ConditionViewHolder(View itemView) {
                conditionViews = new TextView[] {(TextView) itemView.findViewById(R.id.item_condition1),
                        (TextView) itemView.findViewById(R.id.item_condition2),
                        (TextView) itemView.findViewById(R.id.item_condition3)};
                // Every cell shares the adapter's one click listener, and the cell's tag tells
                // which condition was clicked.
                for (TextView textView : conditionViews) {
                    textView.setOnClickListener(itemClickListener);
                }
            }
        }
    }
}
