/*
 * Shows a paged, pull-to-refresh list of recommendation modules whose rows may hold media players
 * that start, pause and stop with the fragment and with the scroll position. A refresh from the
 * first load, a swipe or the retry button goes through requestRefreshPage, and scrolling near the
 * end goes through loadMore and requestLoadMore. Both reach requestData, whose callback clears the
 * matching in-flight flag, hides the right spinner and hands the parsed page to handleResult.
 * handleResult replaces or appends moduleList, updates noMoreData, lastCardId and the footer text,
 * and tells the adapter to redraw. The refreshing, loadingMore and noMoreData flags keep the
 * scroll listener from starting a load-more while a load is running or after the end, and
 * refreshGeneration lets a stale load-more reply be dropped once a newer refresh has started.
 */
package com.cw.gamebox.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.adapter.ModuleListAdapter;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.DeviceUtils;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.ViewUtils;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.model.ModuleBean;
import com.cw.gamebox.ui.MainActivity;
import com.cw.gamebox.ui.view.MediaViewHolder;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 推荐Fragment
 */
public class TabRecommendItemFragment extends GameTabItemBaseFragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout refreshLayout;// 下拉刷新
    private ListView recommendList;// 推荐列表
    private ModuleListAdapter adapter;// 推荐列表适配器
    private View footerView;// 列表底部view
    private TextView footerText;// 列表底部文字提示
    private View errorView;// 列表加载失败显示view
    /**
     * Set from each page result: true when the page held fewer items than its max count; it stops
     * the scroll listener from asking for more and selects the "no more" footer text.
     */
    private boolean noMoreData = false;
    /**
     * Never reassigned in this class, so every refresh asks for card id 0, that is, the first
     * page.
     */
    private int cardId = 0;// 刷新时请求的id
    /**
     * Card id of the last item in moduleList, used as the cursor for the next load-more; 0 means
     * nothing has loaded yet, and loadMore then sends no request.
     */
    private int lastCardId = 0;// 列表最后一个条目的id
    /**
     * Handed to the adapter in initViews and afterwards only cleared and refilled in place, never
     * reassigned.
     */
    private ArrayList<ModuleBean> moduleList = new ArrayList<>();// 数据
    private boolean refreshing = false;// 正在刷新页面数据
    private boolean loadingMore = false;// 是否在加载更多
    private int page = 0;
    private int count = 0;
    private ConstraintLayout constraintLayout = null;
    /**
     * Holds the message string of the latest successful reply, which is passed to the adapter
     * through setExtend before each redraw.
     */
    private String lastMessage = "0";
    private boolean resumed = false;
    private boolean initialLoaded = false;
    /**
     * Bumped on every refresh; a load-more request captures the value when sent, and its reply is
     * ignored if a refresh was started in between.
     */
    private int refreshGeneration = 0;// 刷新序号

    /**
     * Runs the first load only once per fragment instance: the request is posted 200 ms later on
     * the main looper, and initialLoaded is set at once so later loadData calls, before or after
     * the delay, do not queue another. The runnable checks activity and view because the fragment
     * may have been detached during the delay, and it shows the full-screen progress that
     * finishRefresh later hides.
     */
    @Override
    public void loadData() {
        super.loadData();
        if (!initialLoaded) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null && getView() != null) {
                        requestRefreshPage(cardId);
                        getView().findViewById(R.id.refresh_progress_layout).setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.refresh_progress).setVisibility(View.VISIBLE);
                    }
                }
            }, 200);
            initialLoaded = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateContentView(inflater, container, savedInstanceState, R.layout.fragment_game_item_recommend);
    }

    /**
     * Views are bound here because initViews needs getView() to be non-null; auto-play is turned
     * on only while on Wi-Fi, and the flag is static on MediaViewHolder, so it applies to every
     * holder.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        MediaViewHolder.autoPlayEnabled = DeviceUtils.isWifiConnected(getActivity());
    }

    /**
     * Only rows currently attached to the list are visited, so holders of rows already scrolled
     * away are not resumed here, and onPause and onDestroy follow the same rule.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        resumeVisibleHolders(recommendList);
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseVisibleHolders(recommendList);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseVisibleHolders(recommendList);
    }

    /**
     * Refresh entry point that is also used by the retry button; it turns on the swipe spinner
     * itself because, unlike a swipe, nothing else does.
     */
    public void refreshData() {
        refreshLayout.setRefreshing(true);
        requestRefreshPage(cardId);
    }

    private void initViews() {
        errorView = getView().findViewById(R.id.errornet_layout);
        getView().findViewById(R.id.errornet_btn).setOnClickListener(this);
        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.public_refresh_scheme_backgroup_color);
        recommendList = (ListView) getView().findViewById(R.id.recommend_list);
        // 设置底部view
        if (recommendList.getFooterViewsCount() == 0) {
            // The footer counts as a list item, which is why the scroll listener treats a total of
            // 1 as a list with no data yet.
            footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_public_list_loading, null);
            footerText = (TextView) footerView.findViewById(R.id.footer_loading_txt);
            recommendList.addFooterView(footerView);
        }
        adapter = new ModuleListAdapter(getActivity(), moduleList);
        recommendList.setAdapter(adapter);
        recommendList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (view != null && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    onScrollIdle(view);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int
                    totalItemCount) {
                // Load-more is skipped while any request is in flight, after the end was reached,
                // or when the footer is the only item. Example: a total of 20 items, with the
                // first visible at 8 and 5 visible, leaves 7 rows below the screen, which is under
                // 9, so loadMore runs.
                if (!loadingMore && !refreshing && !noMoreData && totalItemCount != 1) {
                    int last = totalItemCount - firstVisibleItem - visibleItemCount;
                    // 剩余未显示的条目不足9个时加载更多
                    if (last < 9) {
                        loadMore();
                    }
                }
            }
        });
    }

    /**
     * 恢复可见条目
     */
    private void resumeVisibleHolders(AbsListView view) {
        // Acts only on child views tagged with a MediaViewHolder under R.id.holder_tag; other
        // rows, such as the footer, are skipped.
        if (view == null) {
            return;
        }
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            Object tag = child.getTag(R.id.holder_tag);
            if (tag instanceof MediaViewHolder) {
                MediaViewHolder holder = (MediaViewHolder) tag;
                holder.resume();
            }
        }
    }

    /**
     * 暂停可见条目
     */
    private void pauseVisibleHolders(AbsListView view) {
        if (view == null) {
            return;
        }
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            Object tag = child.getTag(R.id.holder_tag);
            if (tag instanceof MediaViewHolder) {
                MediaViewHolder holder = (MediaViewHolder) tag;
                holder.pause();
            }
        }
    }

    /**
     * 释放可见条目
     */
    private void releaseVisibleHolders(AbsListView view) {
        if (view == null) {
            return;
        }
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            Object tag = child.getTag(R.id.holder_tag);
            if (tag instanceof MediaViewHolder) {
                MediaViewHolder holder = (MediaViewHolder) tag;
                holder.release();
            }
        }
    }

    /**
     * 滑动停止时回调，更新可视区域内的播放状态。
     */
    private void onScrollIdle(AbsListView view) {
        // Playback is re-evaluated only when scrolling settles, not on every scroll frame.
        updatePlaybackVisibility(view);
    }

    /**
     * 更新可视区域内条目的播放状态
     */
    private void updatePlaybackVisibility(AbsListView view) {
        // The list's own height sets the visible range: a row counts as on screen when its
        // vertical midpoint lies strictly between 0 and this height. For a list 1000 px high, a
        // row spanning 900 to 1300 has midpoint 1100 and is stopped, while one spanning 200 to 600
        // (midpoint 400) may play.
        int viewCenter = view.getHeight();
        // With auto-play off, nothing is started or stopped here, so players keep whatever state
        // they had.
        if (!MediaViewHolder.autoPlayEnabled) {
            return;
        }
        boolean playing = false;
        // 先停止中心点在可视区域外的条目
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            Object tag = child.getTag(R.id.holder_tag);
            int childTop = (child.getTop() + child.getBottom()) / 2;
            if (tag instanceof MediaViewHolder) {
                MediaViewHolder holder = (MediaViewHolder) tag;
                if (childTop <= 0 || childTop >= viewCenter) {
                    holder.stop();
                }
            }
        }
        // 尝试播放可视区域内的条目，成功一个即停止
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            Object tag = child.getTag(R.id.holder_tag);
            int childTop = (child.getTop() + child.getBottom()) / 2;
            if (tag instanceof MediaViewHolder) {
                MediaViewHolder holder = (MediaViewHolder) tag;
                if (childTop > 0 && childTop < viewCenter) {
                    // Rows are tried from top to bottom, so the highest on-screen row whose
                    // tryPlay succeeds is the one that plays.
                    playing = holder.tryPlay();
                    if (playing) {
                        break;
                    }
                }
            }
        }
        // 没有条目开始播放时，再尝试恢复可视区域内的条目
        if (!playing) {
            for (int i = 0; i < view.getChildCount(); i++) {
                View child = view.getChildAt(i);
                Object tag = child.getTag(R.id.holder_tag);
                int childTop = (child.getTop() + child.getBottom()) / 2;
                if (tag instanceof MediaViewHolder) {
                    MediaViewHolder holder = (MediaViewHolder) tag;
                    if (childTop > 0 && childTop < viewCenter) {
                        if (holder.tryResumePlay()) {
                            break;
                        }
                    }
                }
            }
        }
    }

    // 刷新当前页
    private void requestRefreshPage(int cardId) {
        // Setting refreshing first blocks load-more from the scroll listener until the reply
        // arrives, and incrementing refreshGeneration before the request makes any load-more still
        // in flight stale.
        refreshing = true;
        refreshGeneration++;
        requestData(cardId, LoadType.REFRESH);
    }

    // 请求加载更多数据
    private void requestLoadMore(int cardId) {
        // Set synchronously because onScroll fires many times while scrolling, and without the
        // flag each call would send another request.
        loadingMore = true;
        requestData(cardId, LoadType.LOADMORE);
    }

    // 结束刷新页面
    private void finishRefresh() {
        // Replies can arrive after the fragment has lost its view, so the spinners are touched
        // only while activity and view exist; both the swipe spinner and the first-load progress
        // are hidden here.
        if (getActivity() != null) {
            if (getView() != null) {
                if (!refreshing) {
                    refreshLayout.setRefreshing(false);
                    getView().findViewById(R.id.refresh_progress_layout).setVisibility(View.GONE);
                    ViewUtils.hideProgress(getView().findViewById(R.id.refresh_progress));
                }
            }
        }
    }

    // 结束加载更多数据
    private void finishLoadMore() {
        // Load-more has no spinner of its own; this only makes sure the swipe spinner is off.
        if (getActivity() != null) {
            if (getView() != null) {
                if (!loadingMore) {
                    refreshLayout.setRefreshing(false);
                }
            }
        }
    }

    // 处理请求加载或刷新数据的结果
    private void handleResult(GameListResponse.CardPage page) {
        // Each level is null-checked, and a page without an inner list leaves the data, footer and
        // flags untouched.
        if (getActivity() != null) {
            if (getView() != null) {
                if (page.getList() != null) {
                    if (page.getList().getList() != null) {
                        footerView.setVisibility(View.VISIBLE);
                        // Both load types derive noMoreData the same way: a page of 6 items with a
                        // max count of 10 sets it, and the footer then shows the "no more" text.
                        if (page.getList().getLoadType().equals(LoadType.LOADMORE)) {
                            // 判断加载到底了没
                            if (page.getList().getList().size() < page.getList().getMaxCount()) {
                                noMoreData = true;
                            } else {
                                noMoreData = false;
                            }
                            moduleList.addAll(page.getList().getList());
                        } else if (page.getList().getLoadType().equals(LoadType.REFRESH)) {
                            if (page.getList().getList().size() < page.getList().getMaxCount()) {
                                noMoreData = true;
                            } else {
                                noMoreData = false;
                            }
                            // A refresh replaces the whole list, so rows appended by earlier
                            // load-more calls are dropped.
                            moduleList.clear();
                            moduleList.addAll(0, page.getList().getList());
                        }
                        footerText.setText(noMoreData ? R.string.string_footer_no_more : R.string.string_footer_loading);
                        // The cursor for the next load-more is the card id of the last row; when
                        // the list ends up empty, the footer shows the empty-data text instead.
                        if (moduleList.size() > 0) {
                            lastCardId = moduleList.get(moduleList.size() - 1).getCardId();
                        } else {
                            footerText.setText(R.string.string_footer_no_date);
                        }
                        adapter.setExtend(lastMessage);
                        adapter.notifyDataSetChanged();
                        // Playback is re-evaluated only after a refresh, because every row on
                        // screen has been replaced.
                        if (page.getList().getLoadType().equals(LoadType.REFRESH)) {
                            // Evaluated after the list has laid out the new rows.
                            recommendList.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getView() != null) {
                                        updatePlaybackVisibility(recommendList);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * 请求推荐页面数据
     *
     * @param loadType LoadType.REFRESH
     *                 刷新
     *                 LoadType.LOADMORE
     *                 加载下一页
     */
    private void requestData(int cardId, LoadType loadType) {
        // Requests are sent only when the application's init state is 1. Otherwise MainActivity is
        // told init is not ready, and the flag for this load type is cleared at once so a later
        // trigger can try again.
        if (GameBoxApplication.getInstance().getInitState() == 1) {
            Map<String, String> params = new HashMap<>();
            params.put("regioncode", regionCode);
            params.put("type", "4");
            params.put("cardid", Integer.toString(cardId));
            params.put("maxcount", "0");
            params.put("actiontype", Integer.toString(loadType.value));
            // Captured at send time: on success a load-more reply is used only if no refresh has
            // started since, while refresh replies are always used.
            final int generation = refreshGeneration;
            HttpClient.request(getActivity(), ApiUrls.GAME_CARD_LIST, params, new ResponseCallback() {
                @Override
                public void onSuccess(Object jsonResult, String message) {
                    // Runs before any parsing, even for a stale or non-JSON reply, so the
                    // in-flight flag and spinner are always cleared.
                    finishRequest();
                    lastMessage = message;
                    if (jsonResult instanceof JSONObject
                            && (loadType.equals(LoadType.REFRESH) || generation == refreshGeneration)) {
                        GameListResponse.CardPage cardPage = new GameListResponse.CardPage((JSONObject) jsonResult);
                        handleResult(cardPage);
                    }
                }

                @Override
                public void onFailure(int errorCode, boolean doExtra, int errorType, String message) {
                    finishRequest();
                    LogUtil.e(TabRecommendItemFragment.class.getSimpleName(), message);
                    if (doExtra) {
                        GameBoxApplication.showToast(message);
                    }
                    // The error view replaces the list only when nothing is shown yet; if rows
                    // already exist, a failure leaves them in place.
                    if (moduleList.size() == 0) {
                        errorView.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    }
                }

                private void finishRequest() {
                    if (loadType.equals(LoadType.REFRESH)) {
                        refreshing = false;
                        finishRefresh();
                    } else if (loadType.equals(LoadType.LOADMORE)) {
                        loadingMore = false;
                        finishLoadMore();
                    }
                }
            });
        } else {
            ((MainActivity) getActivity()).isInitReady(false);
            if (loadType.equals(LoadType.REFRESH)) {
                refreshing = false;
                finishRefresh();
            } else if (loadType.equals(LoadType.LOADMORE)) {
                loadingMore = false;
                finishLoadMore();
            }
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // 刷新首页
        requestRefreshPage(cardId);
    }

    @Override
    public void onClick(View view) {
        // ClickGuard throttles repeated taps, so a quick double tap does not start two refreshes.
        if (!ClickGuard.isClickAllowed())
            return;
        if (view.getId() == R.id.errornet_btn) {
            // 重新加载
            if (errorView.getVisibility() == View.VISIBLE) {
                errorView.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
            }
            refreshData();
        }
    }

    /**
     * 加载更多(下一页)
     */
    public void loadMore() {
        // No cursor yet means there is nothing to page from, so only the spinner is stopped.
        if (lastCardId == 0) {
            refreshLayout.setRefreshing(false);
        } else {
            requestLoadMore(lastCardId);
        }
    }

}
