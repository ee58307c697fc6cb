/*
 * Shows a paged list of games fetched from the GAME_LIST endpoint, with pull-to-refresh, automatic
 * loading of the next page near the bottom, and inline autoplay of one video among the rows on
 * screen. Arguments packed by newInstance2 are read in onActivityCreated, which also builds the
 * views and registers three listeners. Those listeners patch gameItems and the visible rows when
 * download, install or app state changes. The first selection of the tab posts refresh. Both
 * refresh and loadMore go through requestGameList, whose callback clears the busy flags and hands
 * each page to handleGameList. That method merges the page into gameItems, moves the
 * firstItemId/lastItemId cursors, updates the footer and schedules playVisibleVideo. Clicks on a
 * row with a visible video set returningFromVideo, so the video keeps playing across onPause and
 * is resumed in onResume.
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
import com.cw.gamebox.adapter.listener.DownloadStateHolder;
import com.cw.gamebox.adapter.listener.GameItemListener;
import com.cw.gamebox.adapter.listener.PlayableItemHolder;
import com.cw.gamebox.adapter.GameListAdapter3;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.GameActionHelper;
import com.cw.gamebox.common.VideoReporter;
import com.cw.gamebox.common.DeviceUtils;
import com.cw.gamebox.download.manager.open.DownloadTask;
import com.cw.gamebox.download.manager.open.DownloadListener2;
import com.cw.gamebox.listener.AdapterRefreshListener;
import com.cw.gamebox.listener.StatusListener;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.model.GameStatus;
import com.cw.gamebox.model.GameInfo2;
import com.cw.gamebox.ui.GameInfoActivity;
import com.cw.gamebox.ui.GameVideoPlayActivity;
import com.cw.gamebox.ui.dialog.UniversalTwoHorBtnDialog;
import com.cw.gamebox.view.EwJzvdStdNew;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import com.cw.gamebox.http.HttpHelper;

public class TabGameItemExpandFragment extends GameTabItemBaseFragment
  implements AdapterView.OnItemClickListener, GameItemListener, EwJzvdStdNew.VideoClickListener, SwipeRefreshLayout.OnRefreshListener
{
    /**
     * Static single-byte lock shared by every instance of this fragment; in this file only the
     * full adapter refresh in the download observer synchronizes on it.
     */
    private static final byte[] adapterLock = new byte[1];
    /**
     * tagId and tagCollId come from the arguments, are sent as "tagid"/"tagcollid" with every list
     * request, and are forwarded to GameInfoActivity and GameActionHelper.
     */
    private int tagId;
    private int tagCollId;
    /**
     * The three listeners are created and registered in onActivityCreated and unregistered there
     * or in onDestroy, so at most one of each is live per fragment.
     */
    private AdapterRefreshListener appStateListener;
    private SwipeRefreshLayout refreshLayout;
    private GameListAdapter3 adapter;
    private DownloadListener2 downloadObserver;
    private StatusListener installListener;
    private UniversalTwoHorBtnDialog wifiTipDialog;
    private ListView listView;
    private View footerView;
    private TextView footerText;
    /**
     * Set when a page comes back shorter than its max count; while true, onScroll never calls
     * loadMore, and only refresh clears it directly.
     */
    private boolean noMoreData = false;
    /**
     * App ids of the first and last entries in gameItems, used as the "appid" cursor for refresh
     * and load-more requests; 0 means nothing is loaded, and loadMore stops early on that value.
     */
    private int firstItemId = 0;
    private int lastItemId = 0;
    /**
     * The same list instance is handed to GameListAdapter3, so every in-place change here reaches
     * the screen after notifyDataSetChanged or refreshItems.
     */
    private ArrayList<GameInfo2> gameItems = new ArrayList();

    /**
     * Busy flags set just before a request is sent and cleared in the request callback; onScroll
     * checks both so no page load starts while either kind of request is outstanding.
     */
    private boolean isRefreshing = false;
    private boolean isLoadingMore = false;
    private int gameFlag = 0;
    private int gameType = 0;
    private String searchWords = "";
    /**
     * Cache tag from the latest successful response, forwarded with every navigation to
     * GameInfoActivity and to GameActionHelper.
     */
    private String sourceTag = "0";
    private String argumentRegionCode = "0";
    /**
     * Static, so it is shared by all instances; this file sets it only from the WIFI state in
     * onActivityCreated, and playVisibleVideo does nothing while it is false.
     */
    public static boolean autoPlayEnabled = true;

    /**
     * Makes onTabChanged post the initial refresh only once per fragment instance.
     */
    private boolean initialRefreshPosted = false;
    /**
     * Stays false until the first onResume completes, so the video-resume branch runs only on
     * later resumes.
     */
    public boolean hasResumed = false;

    /**
     * Set when a click leaves for GameInfoActivity from a visible video; onPause then leaves
     * videos running, and the next onResume resumes them and clears the flag.
     */
    public boolean returningFromVideo = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflateContentView(inflater, container, savedInstanceState, R.layout.view_game_list);
    }

    /**
     * Keys written here must match the ones read in onActivityCreated; cityCode is stored as
     * "regioncode" and ends up in argumentRegionCode, which goes into every request.
     */
    public static TabGameItemExpandFragment newInstance2(int tagId, int tagCollId, String cityCode, int gameFlag, int gameType, String searchWords)
    {
        Bundle args = new Bundle();
        args.putInt("tagid", tagId);
        args.putInt("tagcollid", tagCollId);
        args.putString("regioncode", cityCode);
        args.putInt("gameFlag", gameFlag);
        args.putInt("gameType", gameType);
        args.putString("searchWords", searchWords);
        TabGameItemExpandFragment f = new TabGameItemExpandFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // initViews runs before the arguments are read and needs getView() to be non-null;
        // otherwise it returns with listView and adapter still null, and the listeners below would
        // then fail when they touch them.
        initViews();
        Bundle args = getArguments();
        if (args != null)
        {
            this.tagId = args.getInt("tagid");
            this.tagCollId = args.getInt("tagcollid");
            this.argumentRegionCode = args.getString("regioncode");
            this.gameFlag = args.getInt("gameFlag");
            this.gameType = args.getInt("gameType");
            this.searchWords = args.getString("searchWords");
        }

        // Listeners left from an earlier view of this fragment are unregistered before new ones
        // replace them.
        if (this.downloadObserver != null)
        {
            this.downloadObserver.unregister();
        }
        if (this.appStateListener != null)
        {
            this.appStateListener.unregister();
        }
        if (this.installListener != null)
        {
            this.installListener.unregister();
        }
        // Ignores null tasks, tasks with app id 0 and silent tasks; for the rest, the task and
        // state are copied onto the first matching game before the screen is updated.
        this.downloadObserver = new DownloadListener2(getActivity())
        {
            @Override
            public void onDownloadStateChanged(DownloadTask downloadTask, int downloadState)
            {
                if ((downloadTask == null) || (downloadTask.getAppId() == 0) || (downloadTask.isSilent()))
                {
                    return;
                }
                // The break means only the first GameInfo2 with this app id is updated, even if
                // the list holds duplicates.
                for (GameInfo2 gameInfo : gameItems )
                {
                    if (gameInfo.getAppId() == downloadTask.getAppId())
                    {
                        gameInfo.setDownloadTask(downloadTask);
                        gameInfo.setDownloadState(downloadState);
                        break;
                    }

                }
                // States other than 0, 3, 5 and 6 refresh the whole adapter; those only update the visible rows
                if ((downloadState != 0) && (downloadState != 3) && (downloadState != 6) && (downloadState != 5))
                {
                    // For example, state 1 rebuilds every row through refreshItems, while state 3
                    // only redraws the buttons of the rows on screen.
                    synchronized (adapterLock)
                    {
                        adapter.refreshItems();
                    }
                }
                else
                {
                    // Rows are matched by their appid tag and redrawn only if their holder tag is
                    // a DownloadStateHolder; rows off screen pick up the new state from gameItems
                    // when they are bound again.
                    for (int i = 0; i < listView.getChildCount(); i++)
                    {
                        View v = listView.getChildAt(i);
                        Object appId = v.getTag(R.id.appid_tag);
                        if (((appId instanceof Integer)) && (downloadTask.getAppId() == (Integer) appId))
                        {
                            Object holder = v.getTag(R.id.holder_tag);
                            if ((holder instanceof DownloadStateHolder))
                            {
                                ((DownloadStateHolder)holder).updateButton(getActivity());
                            }
                        }
                    }
                }
            }

        };
        this.downloadObserver.register();

        // Any data change reported by this listener rebuilds the adapter rows; unlike the download
        // path, it does not take adapterLock.
        this.appStateListener = new AdapterRefreshListener(TabGameItemExpandFragment.this.getActivity())
        {

            @Override
            public void onDataChanged()
            {
                TabGameItemExpandFragment.this.adapter.refreshItems();
            }
        };
        this.appStateListener.register();


        // Unlike the download observer, every game with the matching app id gets reserve status 9
        // (there is no break), and the buttons of the visible rows showing that app are then
        // redrawn.
        this.installListener = new StatusListener(TabGameItemExpandFragment.this.getActivity())
        {
            @Override
            public void onStatusChanged(int appid)
            {
                boolean refresh = false;
                for (GameInfo2 info : gameItems)
                {
                    if (info.getAppId() == appid)
                    {
                        info.setReserveStatus(9);
                        refresh = true;
                    }
                }
                if (refresh)
                {
                    for (int i = 0; i < listView.getChildCount(); i++)
                    {
                        View v = listView.getChildAt(i);
                        Object appId = v.getTag(R.id.appid_tag);
                        if (((appId instanceof Integer)) && (appid == (Integer) appId))
                        {
                            Object holder = v.getTag(R.id.holder_tag);
                            if ((holder instanceof DownloadStateHolder))
                            {
                                ((DownloadStateHolder)holder).updateButton(getActivity());
                            }
                        }
                    }
                }
            }
        };
        this.installListener.register();

        // Autoplay is decided once per view creation from the WIFI state at that moment.
        autoPlayEnabled = DeviceUtils.isWifiConnected(getActivity());
    }

    @Override
    public void onResume()
    {
        // On the very first resume, hasResumed is still false, so nothing is resumed and
        // returningFromVideo is left untouched.
        if (this.hasResumed)
        {
            // Videos are resumed only after a video click led away from this screen, only on WIFI,
            // and only for the rows that are still attached to the list.
            if ((this.returningFromVideo) && (DeviceUtils.isWifiConnected(getActivity())) && (this.listView != null))
            {
                for (int i = 0; i < this.listView.getChildCount(); i++)
                {
                    View v = this.listView.getChildAt(i);
                    Object holder = v.getTag(R.id.holder_tag);
                    if ((holder instanceof PlayableItemHolder))
                    {
                        ((PlayableItemHolder)holder).resumeVideo();
                    }
                }

            }

            // Cleared on every later resume, even when no video was resumed, so the flag covers a
            // single trip to the detail screen.
            this.returningFromVideo = false;
        }
        super.onResume();
        this.hasResumed = true;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // When leaving through a video click, the playing video is left running so that it can
        // continue; otherwise every visible video is stopped.
        if (!this.returningFromVideo)
        {
            pauseVisibleItems(this.listView);
        }
    }

    @Override
    public void onDestroy()
    {
        // Hands a back press to the video library before the listeners are dropped.
        Jzvd.backPress();

        if (this.downloadObserver != null)
        {
            // Each listener is unregistered and nulled, so its callbacks stop and the null checks
            // in onActivityCreated skip it afterwards.
            this.downloadObserver.unregister();
            this.downloadObserver = null;
        }
        if (this.appStateListener != null)
        {
            this.appStateListener.unregister();
            this.appStateListener = null;
        }
        if (this.installListener != null)
        {
            this.installListener.unregister();
            this.installListener = null;
        }

        super.onDestroy();
    }

    private void initViews()
    {
        // Without a root view nothing is bound, and refreshLayout, listView, footerView and
        // adapter stay as they were.
        if (getView() == null)
        {
            return;
        }

        this.refreshLayout = ((SwipeRefreshLayout)getView().findViewById(R.id.refresh_layout));
        this.refreshLayout.setOnRefreshListener(this);
        this.refreshLayout.setProgressBackgroundColorSchemeResource(R.color.public_refresh_scheme_backgroup_color);

        this.listView = ((ListView)getView().findViewById(R.id.result_list));
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The footer is added only when the list has none, so repeated calls do not stack footers;
        // because it occupies a list position, totalItemCount in onScroll counts it.
        if (this.listView.getFooterViewsCount() == 0) {
            this.footerView = inflater.inflate(R.layout.footer_public_list_loading, null);
            this.footerText = ((TextView)this.footerView.findViewById(R.id.footer_loading_txt));
            this.listView.addFooterView(this.footerView);
        }
        // A new adapter is created around the existing gameItems list, so any games already loaded
        // show up again at once.
        this.adapter = new GameListAdapter3(this.gameItems, this);
        this.listView.setAdapter(this.adapter);


        this.listView.setOnItemClickListener(this);

        this.listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Autoplay is chosen only when scrolling comes to rest, not on every scroll frame.
                if ((view != null) && (scrollState == SCROLL_STATE_IDLE))
                {
                    TabGameItemExpandFragment.this.playVisibleVideo(view);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Load the next page when fewer than 9 items remain below the visible ones
                if (!TabGameItemExpandFragment.this.isLoadingMore && !TabGameItemExpandFragment.this.isRefreshing && !TabGameItemExpandFragment.this.noMoreData && totalItemCount != 1 && (totalItemCount - firstVisibleItem - visibleItemCount) < 9)
                {
                    // For example, with totalItemCount 40, firstVisibleItem 28 and
                    // visibleItemCount 5, 7 items remain, which is below 9, so the next page is
                    // requested; totalItemCount 1 means only the footer is present and is
                    // excluded.
                    TabGameItemExpandFragment.this.loadMore();
                }
                // A video that is not full screen is released once its list position leaves the
                // visible range; a negative positionInList marks a player that is not tied to a
                // row and is never released here.
                if (Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD.screen != Jzvd.SCREEN_FULLSCREEN && Jzvd.CURRENT_JZVD.positionInList >= 0 && (Jzvd.CURRENT_JZVD.positionInList < firstVisibleItem || Jzvd.CURRENT_JZVD.positionInList >= firstVisibleItem + visibleItemCount)) Jzvd.releaseAllVideos();
            }
        });
    }

    @Override
    public void onTabChanged(int tabIndex)
    {
        super.onTabChanged(tabIndex);
        // The first refresh is posted 200 ms later on the main looper; later tab changes do not
        // reload.
        if (!this.initialRefreshPosted)
        {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    TabGameItemExpandFragment.this.refresh();
                }
            }, 200L);
            this.initialRefreshPosted = true;
        }
    }

    /**
     * A full reset: shows the spinner, clears noMoreData, both cursors and the list, then asks
     * again from the start.
     */
    public void refresh()
    {
        if (this.refreshLayout != null)
        {
            this.refreshLayout.setRefreshing(true);
        }
        this.noMoreData = false;
        if (this.footerText != null)
        {
            this.footerText.setText(R.string.string_footer_loading);
        }
        this.firstItemId = 0;
        this.lastItemId = 0;
        if (this.gameItems != null)
        {
            this.gameItems.clear();
        }
        if (this.adapter != null)
        {
            this.adapter.notifyDataSetChanged();
        }
        // Because firstItemId was just reset, the request carries appid 0.
        requestRefresh();
    }

    /**
     * Sends the current firstItemId; when called from a swipe, the list and cursors are kept, and
     * handleGameList decides whether to prepend the new page or replace the list.
     */
    private void requestRefresh()
    {
        this.isRefreshing = true;
        requestGameList(this.firstItemId, this.gameFlag, this.gameType, this.tagId, this.tagCollId, this.tabIndex, this.searchWords, LoadType.REFRESH);
    }

    /**
     * Uses lastItemId as the cursor, so the server is asked for games after the last one shown.
     */
    private void requestLoadMore()
    {
        this.isLoadingMore = true;
        requestGameList(this.lastItemId, this.gameFlag, this.gameType, this.tagId, this.tagCollId, this.tabIndex, this.searchWords, LoadType.LOADMORE);
    }

    /**
     * Called by the callback right after isRefreshing is cleared; the check keeps the spinner up
     * if another refresh is still marked as busy.
     */
    private void stopRefreshIndicator()
    {
        if ((getActivity() == null) || (getView() == null))
        {
            return;
        }
        if (!this.isRefreshing)
        {

            this.refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Hides the same SwipeRefreshLayout spinner as stopRefreshIndicator, here only once no
     * load-more is marked as busy.
     */
    private void stopLoadMoreIndicator()
    {
        if ((getActivity() == null) || (getView() == null))
        {
            return;
        }
        if (!this.isLoadingMore)
        {

            this.refreshLayout.setRefreshing(false);
        }
    }

    private void handleGameList(GameListResponse.GameListResult response)
    {
        // Holds the application-wide dataLock while gameItems and the footer are changed.
        synchronized (GameBoxApplication.dataLock)
        {
            if ((getActivity() == null) || (getView() == null))
            {
                return;
            }
            // A response without a list leaves the footer, the cursors and noMoreData unchanged.
            if (response.getList() == null || response.getList().getList() == null)
            {
                return;
            }

            this.footerView.setVisibility(View.VISIBLE);

            // Download and install states are synced on the incoming page here, and again on the
            // whole merged list below.
            GameActionHelper.syncDownloadStates(response.getList().getList());
            GameActionHelper.syncInstallStates(response.getList().getList());
            if (response.getList().getLoadType().equals(LoadType.LOADMORE))
            {
                // With requests for 27 items, a page of 20 sets noMoreData and a page of 27 clears
                // it, if getMaxCount reports that same size; the page is always appended at the
                // end.
                if (response.getList().getList().size() < response.getList().getMaxCount())
                {
                    this.noMoreData = true;
                }
                else
                {
                    this.noMoreData = false;
                }
                this.gameItems.addAll(response.getList().getList());
            }
            else if (response.getList().getLoadType().equals(LoadType.REFRESH))
            {
                // Example: a short page of 10 while 40 games are loaded is inserted in front of
                // them, and noMoreData is left alone; on an empty list it sets noMoreData; a full
                // page clears the list and replaces it.
                if (response.getList().getList().size() < response.getList().getMaxCount())
                {
                    if (this.gameItems.size() == 0)
                    {
                        this.noMoreData = true;
                    }
                }
                else
                {
                    this.gameItems.clear();
                    this.noMoreData = false;
                }


                this.gameItems.addAll(0, response.getList().getList());
            }
            // The footer reads "no more" or "loading" from noMoreData and is replaced below by the
            // no-data text when the list is empty.
            this.footerText.setText(this.noMoreData ? R.string.string_footer_no_more : R.string.string_footer_loading);
            // The cursors are recalculated from both ends of the merged list; an empty list keeps
            // its old cursors, which are 0 after refresh, so loadMore stays idle.
            if (this.gameItems.size() > 0)
            {
                this.firstItemId = this.gameItems.get(0).getAppId();
                this.lastItemId = this.gameItems.get(this.gameItems.size() - 1).getAppId();
            }
            else
            {
                this.footerText.setText(R.string.string_footer_no_date);
            }
            GameActionHelper.syncDownloadStates(this.gameItems);

            GameActionHelper.syncInstallStates(this.gameItems);
            this.adapter.notifyDataSetChanged();

            // Autoplay runs 500 ms after the data change, on the main looper, so that the rows
            // exist and have their positions when their centers are measured.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
            {

                @Override
                public void run()
                {
                    playVisibleVideo(listView);
                }
            }, 500L);
        }
    }

    /**
     * The first argument becomes the "appid" cursor and modelId becomes "modelid"; loadType is
     * final because the callback's finishRequest uses it to decide which busy flag to clear.
     */
    private void requestGameList(int appId, int gameFlag, int gameType, int tagid, int tagcollid, int modelId, String searchWords, final LoadType loadType)
    {
        Map<String, String> params = new HashMap();
        params.put("flagid", Integer.toString(gameFlag));
        params.put("appid", Integer.toString(appId));
        params.put("typeid", Integer.toString(gameType));
        params.put("modelid", Integer.toString(modelId));
        params.put("tagid", Integer.toString(tagid));
        params.put("tagcollid", Integer.toString(tagcollid));
        params.put("actiontype", Integer.toString(loadType.value));
        // Page size for every request; handleGameList compares each page's size with the max count
        // it reports back.
        params.put("maxcount", Integer.toString(27));
        params.put("words", searchWords);
        params.put("position", "2");
        params.put("regioncode", argumentRegionCode);
        HttpClient.request(GameBoxApplication.getAppContext(), ApiUrls.GAME_LIST, params, new ResponseCallback()
        {

            @Override
            public void onSuccess(Object data, String resultCacheTag)
            {
                // Busy flags and the spinner are reset first on both paths, even when the data is
                // not a JSONObject and nothing is parsed.
                finishRequest();
                // Taken from every successful response, including those whose data is not a
                // JSONObject.
                TabGameItemExpandFragment.this.sourceTag = resultCacheTag;
                if (data instanceof JSONObject)
                {
                    GameListResponse.GameListResult result = new GameListResponse.GameListResult((JSONObject)data);
                    TabGameItemExpandFragment.this.handleGameList(result);
                }
            }


            @Override
            public void onFailure(int resultcode, boolean Toast, int errorcode, String error)
            {
                finishRequest();
                LogUtil.e("TabGameItemExpandFragment", error);
                // An error toast is shown only when the callback's flag asks for it; the error is
                // always logged.
                if (Toast)
                {
                    GameBoxApplication.showToast(error);
                }
            }

            private void finishRequest()
            {
                if (loadType.equals(LoadType.REFRESH))
                {
                    TabGameItemExpandFragment.this.isRefreshing = false;
                    TabGameItemExpandFragment.this.stopRefreshIndicator();
                }
                else if (loadType.equals(LoadType.LOADMORE))
                {
                    TabGameItemExpandFragment.this.isLoadingMore = false;
                    TabGameItemExpandFragment.this.stopLoadMoreIndicator();
                }
            }

        });
    }

    @Override
    public void onRefresh()
    {
        // A swipe does not clear the list the way refresh() does; it only sends a request with the
        // current firstItemId.
        requestRefresh();
    }

    public void loadMore()
    {
        // lastItemId is 0 when nothing is loaded, so there is no cursor to page from; the spinner
        // is hidden and no request is sent.
        if (this.lastItemId == 0)
        {

            this.refreshLayout.setRefreshing(false);
            return;
        }
        requestLoadMore();
    }

    /**
     * Stops the video in every attached row whose holder can play one, whether or not it is
     * playing.
     */
    private void pauseVisibleItems(AbsListView absListView)
    {
        for (int i = 0; i < absListView.getChildCount(); i++)
        {
            View v = absListView.getChildAt(i);
            Object holder = v.getTag(R.id.holder_tag);
            if ((holder instanceof PlayableItemHolder))
            {
                ((PlayableItemHolder)holder).stopVideo();
            }
        }
    }

    /**
     * A row counts as on screen when its vertical center lies strictly between 0 and the list
     * height. For example, with a height of 1000, a row from -300 to 200 (center -50) is stopped,
     * while a row from 200 to 700 (center 450) may play.
     */
    private void playVisibleVideo(AbsListView absListView)
    {
        boolean isVisible = false;
        int listHeight = absListView.getHeight();

        if (!autoPlayEnabled)
        {
            return;
        }

        // Stop videos whose row center is outside the list
        for (int i = 0; i < absListView.getChildCount(); i++)
        {
            View v = absListView.getChildAt(i);
            Object holder = v.getTag(R.id.holder_tag);
            int topY = v.getTop();
            int bottomY = v.getBottom();
            int centerY = (topY + bottomY) / 2;
            if (((holder instanceof PlayableItemHolder)) && ((centerY <= 0) || (centerY >= listHeight)))
            {
                ((PlayableItemHolder)holder).stopVideo();
            }
        }

        // Second pass: if any on-screen video is already playing, it is left alone and no other
        // video is started.
        for (int i = 0; i < absListView.getChildCount(); i++)
        {
            View v = absListView.getChildAt(i);
            Object holder = v.getTag(R.id.holder_tag);
            int topY = v.getTop();
            int bottomY = v.getBottom();
            int centerY = (topY + bottomY) / 2;
            if ((holder instanceof PlayableItemHolder))
            {
                if ((centerY > 0) && (centerY < listHeight))
                {
                    isVisible = ((PlayableItemHolder)holder).isVideoPlaying();
                    if (isVisible)
                    {
                        return;
                    }
                }
            }
        }

        // Third pass: starts the first on-screen holder, from top to bottom, whose tryPlayVideo
        // reports a video, so at most one video is started per call.
        if (!isVisible)
        {
            for (int i = 0; i < absListView.getChildCount(); i++)
            {
                View v = absListView.getChildAt(i);
                Object holder = v.getTag(R.id.holder_tag);
                int topY = v.getTop();
                int bottomY = v.getBottom();
                int centerY = (topY + bottomY) / 2;

                if ((holder instanceof PlayableItemHolder) &&
                        (centerY > 0) && (centerY < listHeight))
                {
                    boolean videoAvailable = ((PlayableItemHolder)holder).tryPlayVideo();
                    if (videoAvailable)
                    {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Looks only at the attached rows by their appid tag; a game scrolled out of view yields null,
     * and callers then just open the detail screen.
     */
    private EwJzvdStdNew findVideoView(int appId)
    {
        for (int i = 0; i < this.listView.getChildCount(); i++)
        {
            View v = this.listView.getChildAt(i);
            Object o = v.getTag(R.id.appid_tag);
            if ((o instanceof Integer))
            {
                if (appId == (Integer) o)
                {
                    return (EwJzvdStdNew)v.findViewById(R.id.item_video);
                }
            }
        }
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Clicks rejected by ClickGuard are dropped before the item is looked up.
        if (!ClickGuard.isClickAllowed())
        {
            return;
        }
        // The footer row yields no GameInfo2 here, so clicks on it fall through the type check and
        // do nothing.
        Object object = parent.getAdapter().getItem(position);
        if ((object instanceof GameInfo2))
        {
            GameInfo2 gameInfo = (GameInfo2)object;
            // With a visible video, the video is started unless it is already the current player
            // and is marked to ignore detach; returningFromVideo keeps it running across onPause
            // before the detail screen opens.
            if (gameInfo.hasVideo())
            {
                EwJzvdStdNew videoView = findVideoView(gameInfo.getAppId());
                if ((videoView != null) && (videoView.getVisibility() == View.VISIBLE))
                {
                    if (videoView != EwJzvdStdNew.CURRENT_JZVD)
                    {
                        videoView.startHomePageVideo();
                    }
                    videoView.ignoreDetach = true;
                    this.returningFromVideo = true;
                    GameInfoActivity.start(getActivity(), gameInfo, this.tagId, this.tagCollId, this.sourceTag);
                }
                else
                {

                    GameInfoActivity.start(getActivity(), gameInfo, this.tagId, this.tagCollId, this.sourceTag);
                }
            }
            else
            {
                GameInfoActivity.start(getActivity(), gameInfo, this.tagId, this.tagCollId, this.sourceTag);
            }
        }
    }

    /**
     * Video-type games follow the same path as a row click; every other type goes to
     * GameActionHelper with action 1 and the same tag, collection and source values.
     */
    @Override
    public void onButtonClick(GameInfo2 gameInfo)
    {
        if (!ClickGuard.isClickAllowed())
        {
            return;
        }
        if (gameInfo != null)
        {
            if (gameInfo.getType() == GameInfo2.VIDEO_TYPE.intValue())
            {
                if (gameInfo.hasVideo())
                {
                    EwJzvdStdNew videoView = findVideoView(gameInfo.getAppId());
                    if ((videoView != null) && (videoView.getVisibility() == View.VISIBLE))
                    {
                        if (videoView != EwJzvdStdNew.CURRENT_JZVD)
                        {
                            videoView.startHomePageVideo();
                        }
                        videoView.ignoreDetach = true;
                        this.returningFromVideo = true;
                        GameInfoActivity.start(getActivity(), gameInfo, this.tagId, this.tagCollId, this.sourceTag);
                    }
                    else
                    {

                        GameInfoActivity.start(getActivity(), gameInfo, this.tagId, this.tagCollId, this.sourceTag);
                    }
                }
                else
                {
                    GameInfoActivity.start(getActivity(), gameInfo, this.tagId, this.tagCollId, this.sourceTag);
                }
            }
            else
            {
                GameActionHelper.handleAction(getActivity(), gameInfo, 1, this.tagId, this.tagCollId, this.sourceTag);
            }
        }
    }

    /**
     * Same routing as onItemClick, but gameInfo is used without a null check.
     */
    @Override
    public void onGameClick(GameInfo2 gameInfo)
    {
        if (!ClickGuard.isClickAllowed())
        {
            return;
        }
        if (gameInfo.hasVideo())
        {
            EwJzvdStdNew videoView = findVideoView(gameInfo.getAppId());
            if ((videoView != null) && (videoView.getVisibility() == View.VISIBLE))
            {
                if (videoView != EwJzvdStdNew.CURRENT_JZVD)
                {
                    videoView.startHomePageVideo();
                }
                videoView.ignoreDetach = true;
                this.returningFromVideo = true;
                GameInfoActivity.start(getActivity(), gameInfo, this.tagId, this.tagCollId, this.sourceTag);
            }
            else
            {

                GameInfoActivity.start(getActivity(), gameInfo, this.tagId, this.tagCollId, this.sourceTag);
            }
        }
        else
        {
            GameInfoActivity.start(getActivity(), gameInfo, this.tagId, this.tagCollId, this.sourceTag);
        }
    }

    /**
     * Clicks without a status are ignored; without a video URL, only a warning is logged.
     */
    @Override
    public void onMediaClick(GameInfo2 gameInfo, final GameStatus status)
    {
        if (!ClickGuard.isClickAllowed())
        {
            return;
        }
        if (status == null)
        {
            return;
        }
        if (!TextUtils.isEmpty(status.getVideoUrl()))
        {
            // Network type: 0 = none, 1 = WIFI, anything else = mobile data
            if (HttpHelper.getNetworkType(getActivity()) == 0)
            {
                if (HttpHelper.getNetworkType(getActivity()) == 0)
                {
                    GameBoxApplication.showToast("网络不可用，请检查网络设置！");
                }
            }
            else if (HttpHelper.getNetworkType(getActivity()) == 1)
            {
                Intent intent = new Intent();
                intent.putExtra("videourl", status.getVideoUrl());
                intent.putExtra("videotitle", status.getVideoTitle());
                intent.setClass(getActivity(), GameVideoPlayActivity.class);
                getActivity().startActivity(intent);
            }
            else
            {

                // The dialog field is replaced on every mobile-data play request.
                wifiTipDialog = null;
                // The left button only dismisses the dialog; the right one starts
                // GameVideoPlayActivity with the same URL and title, then dismisses it.
                wifiTipDialog = new UniversalTwoHorBtnDialog(getActivity(), "提示", "您处于非WIFI环境，请注意数据流量消耗。", "继续播放", "取消",

                        new UniversalTwoHorBtnDialog.TwoButtonDialogListener()
                        {
                            @Override
                            public void onDialogLeftButtonClick(UniversalTwoHorBtnDialog dialog, View view)
                            {
                                if ((dialog != null) && (dialog.isShowing()))
                                {
                                    dialog.dismiss();
                                }
                            }

                            @Override
                            public void onDialogRightButtonClick(UniversalTwoHorBtnDialog dialog, View view)
                            {
                                Intent intent = new Intent();
                                intent.putExtra("videourl", status.getVideoUrl());
                                intent.putExtra("videotitle", status.getVideoTitle());
                                intent.setClass(getActivity(), GameVideoPlayActivity.class);
                                TabGameItemExpandFragment.this.getActivity().startActivity(intent);
                                if ((dialog != null) && (dialog.isShowing()))
                                {
                                    dialog.dismiss();
                                }
                            }
                        });
                wifiTipDialog.show();
            }
            // The report is sent with code 4 for every click that has a video URL, whichever
            // network branch ran, including when nothing was played.
            VideoReporter.report(getActivity(), gameInfo.getAppId(), status.getVideoUrl(), status.getVideoTitle(), 4);
        }
        else
        {
            LogUtil.w("TabGameItemExpandFragment", " video url is null---");
        }
    }

    /**
     * Runs when the player view itself is clicked; the game comes from the player's tag, and
     * unlike the other click paths there is no ClickGuard or visibility check before the video is
     * started and the detail screen opens.
     */
    @Override
    public void onVideoClicked(EwJzvdStdNew jzvd)
    {
        Object tag = jzvd.getTag();
        if ((tag instanceof GameInfo2))
        {
            GameInfo2 gameInfo = (GameInfo2)tag;
            if (jzvd != EwJzvdStdNew.CURRENT_JZVD)
            {
                jzvd.startHomePageVideo();
            }
            jzvd.ignoreDetach = true;
            this.returningFromVideo = true;
            GameInfoActivity.start(getActivity(), gameInfo, this.tagId, this.tagCollId, this.sourceTag);
        }
    }
}
