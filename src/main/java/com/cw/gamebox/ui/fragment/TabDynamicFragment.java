/*
 * Shows a scrollable feed of dynamics for a region and lets the user act on each one. Refresh and
 * load-more requests both go through requestDynamics, and onDynamicsLoaded merges each page into
 * the shared dynamics list that the adapter renders. The flags refreshing, loadingMore and
 * noMoreData control when the scroll listener may ask for another page, and the finish helpers
 * clear the spinners and reset these states. A broadcast receiver and a change notifier are
 * registered in onActivityCreated and released in onDestroy, and both redraw rows or replace them
 * in place. Comment, follow and like actions check login, phone binding and certification first,
 * then open a screen or call the server.
 */
package com.cw.gamebox.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.jzvd.Jzvd;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.config.DownloadConstants;
import com.cw.gamebox.account.activity.BindingPhoneActivity;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.adapter.DynamicAdapter;
import com.cw.gamebox.config.AppConstants;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.common.FollowManager;
import com.cw.gamebox.common.ViewUtils;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.Navigator;
import com.cw.gamebox.listener.DynamicChangeNotifier;
import com.cw.gamebox.listener.FollowCallback;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.model.DynamicLinkInfo;
import com.cw.gamebox.model.Article;
import com.cw.gamebox.model.Dynamic;
import com.cw.gamebox.ui.DynamicDoCommentActivity;
import com.cw.gamebox.ui.DynamicInfoActivity;
import com.cw.gamebox.ui.MainActivity;
import com.cw.gamebox.ui.MessageIntroduceActivity;
import com.cw.gamebox.ui.UserInfoSetPrivateActivity;
import com.cw.gamebox.ui.WebActivity;
import com.cw.gamebox.ui.dialog.UniversalTwoHorBtnDialog;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TabDynamicFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, DynamicAdapter.OnDynamicClickListener,
        DynamicDoCommentActivity.CommentPostedListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Sent as maxcount on every list request; the response's max count is compared with the page
     * size to decide whether more pages exist.
     */
    private static final Integer PAGE_SIZE = 10;

    protected MainActivity mainActivity;
    private SwipeRefreshLayout refreshLayout;
    private ListView dynamicListView;
    private DynamicAdapter dynamicAdapter;
    private View footerView;
    private TextView footerText;

    private TextView newDynamicTips;
    private View errorNetLayout;
    private ProgressBar refreshProgress;

    /**
     * Set when a page comes back shorter than the max count; while true the scroll listener stops
     * asking for more pages.
     */
    private boolean noMoreData = false;
    /**
     * Becomes true after the first successful list response and stays true, so later refreshes use
     * the swipe spinner instead of the full-screen progress.
     */
    private boolean hasLoadedData = false;
    /**
     * refreshing and loadingMore are set just before a request and cleared in finishRequest; while
     * either is set, the scroll listener triggers no load-more.
     */
    private boolean refreshing = false;
    private boolean loadingMore = false;
    /**
     * Backing list shared with DynamicAdapter; every change must be followed by
     * notifyDataSetChanged on the adapter.
     */
    private List<Dynamic> dynamics = new ArrayList<>();

    /**
     * Ids of the first and last loaded items, updated after each merged page; lastDynId is the
     * cursor for load-more, and 0 means nothing is loaded yet.
     */
    private int firstDynId = 0, lastDynId = 0;
    /**
     * Holds the message string from the last successful list response; it is passed to the
     * adapter, to opened screens and as the regioncode of like requests.
     */
    private String lastResponse = "0";
    private String regionCode = "0";
    private boolean hasResumed = false;
    private String lastUserId;
    /**
     * Sent as usecache on refresh; updateNewTipsVisibility sets it to 0 while new items are
     * reported and to 1 otherwise.
     */
    private int useCache = 1;
    private UniversalTwoHorBtnDialog certificationDialog;
    private UniversalTwoHorBtnDialog bindPhoneDialog;

    protected BroadcastReceiver topicMsgReceiver;
    private DynamicChangeNotifier dynamicUpdateListener;

    private View rootView;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Cast without a check, so the fragment can only be attached to a MainActivity; other
        // hosts throw ClassCastException.
        mainActivity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so widgets, the footer and the adapter
        // survive.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dynamic, container, false);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A reused root may still be attached to the previous container; adding it again without
        // removing it would throw IllegalStateException.
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null && getActivity().getIntent() != null) {
            Bundle bundle = getActivity().getIntent().getExtras();
            if (bundle != null) {
                // An explicit region from the launching intent takes priority; an empty or "0"
                // value falls back to the application's region code below.
                if (bundle.containsKey("regioncode") && bundle.getString("regioncode") != null) {
                    regionCode = bundle.getString("regioncode");
                }
            }
        }

        if (TextUtils.isEmpty(regionCode) || regionCode.equals("0")) {
            regionCode = GameBoxApplication.getInstance().regionCode;
        }
        initViews();
        // The first load is delayed by 100 ms, and isAdded guards against the fragment being
        // detached before the runnable runs.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                if (isAdded()) {
                    refreshData();
                }
            }
        }, 100);

        // onActivityCreated can run again for the same instance, so the old receiver and notifier
        // are released first to avoid double registration.
        if (topicMsgReceiver != null) {
            getActivity().unregisterReceiver(topicMsgReceiver);
        }
        if (dynamicUpdateListener != null) {
            dynamicUpdateListener.unregister();
        }
        // Any broadcast with this action only redraws the visible rows; the list data is not
        // changed.
        topicMsgReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (dynamicAdapter != null) {
                    dynamicAdapter.notifyDataSetChanged();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cw.gamebox.ITopicMsgService");
        // From API 33, registering a runtime receiver needs an export flag; RECEIVER_NOT_EXPORTED
        // limits delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(topicMsgReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(topicMsgReceiver, intentFilter);
        }

        dynamicUpdateListener = new DynamicChangeNotifier(getActivity()) {
            // Replaces an item with the same id in place, keeping its position, so a change made
            // on another screen shows up here. Items not in the list are ignored.
            @Override
            public void onDynamicChanged(Dynamic dynamic) {
                if (dynamics == null || dynamic == null) {
                    return;
                }
                int index = -1;
                for (int i = 0; i < dynamics.size(); i++) {
                    if (dynamics.get(i).getId() == dynamic.getId()) {
                        index = i;
                        break;
                    }
                }

                if (index == -1) {
                    return;
                }

                // Remove then add at the same index is a replacement; for example, an update for
                // id 42 at index 3 stays at index 3.
                dynamics.remove(index);
                dynamics.add(index, dynamic);

                if (dynamicAdapter != null) {
                    dynamicAdapter.notifyDataSetChanged();
                }
            }
        };
        dynamicUpdateListener.register();
        // Runs after initViews because it reads errorNetLayout and newDynamicTips.
        updateNewTipsVisibility();
    }

    @Override
    public void onResume() {
        // hasResumed makes sure lastUserId is set before the compare. When the account has changed
        // since the last resume, the old user's feed is cleared and reloaded after 500 ms.
        if (hasResumed && !lastUserId.equals(UserSession.getUserId(getActivity()))) {
            // Only firstDynId is reset here; lastDynId is recomputed once the reload merges a
            // page.
            firstDynId = 0;
            dynamics.clear();
            dynamicAdapter.notifyDataSetChanged();
            dynamicListView.smoothScrollToPosition(0);

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    refreshData();
                }
            }, 500L);
        }

        // The current user is saved on every resume so the next resume can detect an account
        // switch.
        lastUserId = UserSession.getUserId(getActivity());
        hasResumed = true;

        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Release the receiver and the notifier registered in onActivityCreated; the fields are
        // nulled so a repeat call does not unregister twice.
        if (topicMsgReceiver != null) {
            getActivity().unregisterReceiver(topicMsgReceiver);
            topicMsgReceiver = null;
        }
        if (dynamicUpdateListener != null) {
            dynamicUpdateListener.unregister();
            dynamicUpdateListener = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 11001: 实名认证页返回, 11002: 绑定手机页返回
        if (11001 == requestCode) {
            // Only a successful return closes the matching prompt; a cancelled return leaves it
            // open, and because it is non-cancelable the user must still choose a button.
            if (Activity.RESULT_OK == resultCode) {
                if (certificationDialog != null && certificationDialog.isShowing()) {
                    certificationDialog.dismiss();
                    certificationDialog = null;
                }
            }
        } else if (11002 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                if (bindPhoneDialog != null && bindPhoneDialog.isShowing()) {
                    bindPhoneDialog.dismiss();
                    bindPhoneDialog = null;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.public_refresh_scheme_backgroup_color);

        dynamicListView = (ListView) getView().findViewById(R.id.dynamic_list);
        // The ListView survives with the reused root, so the footer is added only on the first
        // pass; otherwise each view recreation would add another footer.
        if (dynamicListView.getFooterViewsCount() == 0) {
            footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_public_list_loading, null);
            footerText = (TextView) footerView.findViewById(R.id.footer_loading_txt);
            dynamicListView.addFooterView(footerView);
        }
        dynamicAdapter = new DynamicAdapter(getActivity(), dynamics, this);
        dynamicListView.setAdapter(dynamicAdapter);
        dynamicListView.setOnItemClickListener(this);
        dynamicListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load-more fires only when no request is running and more pages may exist.
                if (!loadingMore && !refreshing && !noMoreData) {
                    // The footer counts as one item, so a total of 1 means the list is empty.
                    // Otherwise a page is requested when fewer than 3 items remain below the
                    // visible ones; for example, total 12, first 5, visible 5 leaves 2, so it
                    // loads.
                    if (totalItemCount != 1 && totalItemCount - firstVisibleItem - visibleItemCount < 3) {
                        onLoadMoreTriggered();
                    }
                }
                // A playing inline video is released once its row scrolls out of view; a
                // fullscreen player, or one whose position is negative, is left alone.
                if (Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD.screen != Jzvd.SCREEN_FULLSCREEN && Jzvd.CURRENT_JZVD.positionInList >= 0 && (Jzvd.CURRENT_JZVD.positionInList < firstVisibleItem || Jzvd.CURRENT_JZVD.positionInList >= firstVisibleItem + visibleItemCount)) Jzvd.releaseAllVideos();
            }
        });

        newDynamicTips = (TextView) getView().findViewById(R.id.new_dynamic_tips);
        newDynamicTips.setOnClickListener(this);

        errorNetLayout = getView().findViewById(R.id.errornet_layout);
        refreshProgress = (ProgressBar) getView().findViewById(R.id.refresh_progress);
        getView().findViewById(R.id.errornet_btn).setOnClickListener(this);

        getView().findViewById(R.id.btn_public_topbar_information).setOnClickListener(this);
    }

    /**
     * Jumps to the top without animation, then refreshes after 500 ms so the user sees new items
     * at the head.
     */
    public void scrollToTop() {
        if (dynamicListView != null) {
            dynamicListView.setSelection(0);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    refreshData();
                }
            }, 500L);
        }
    }

    public void refreshData() {
        // Does nothing until the application's init state is 1; the region code is filled in again
        // here because it may not have been ready in onActivityCreated.
        if (GameBoxApplication.getInstance().getInitState() == 1) {
            if (TextUtils.isEmpty(regionCode) || regionCode.equals("0")) {
                regionCode = GameBoxApplication.getInstance().regionCode;
            }

            // The first load, with nothing shown yet, uses the full-screen progress and disables
            // swipe so a second refresh cannot start; later refreshes use the swipe spinner.
            if (!hasLoadedData && dynamics.isEmpty()) {
                showLoading();
                refreshLayout.setEnabled(false);
            } else {
                refreshLayout.setRefreshing(true);
            }
            startRefresh();
        }
    }

    private void startRefresh() {
        refreshing = true;
        // Hides the new-items tip because the refresh is about to fetch those items.
        newDynamicTips.setVisibility(View.GONE);
        // Refresh always asks from id 0, the head of the feed, with the current cache flag.
        requestDynamics(0, LoadType.REFRESH, useCache);
    }

    private void loadMore(int dynid) {
        loadingMore = true;
        // Load-more always sends usecache 1 and uses the given id as the cursor for the next page.
        requestDynamics(dynid, LoadType.LOADMORE, 1);
    }

    private void onDynamicsLoaded(GameListResponse.DynamicListResult dynamicsResponse) {
        // A missing result or list leaves the data and footer untouched; finishRequest still runs
        // in the caller.
        if (dynamicsResponse == null || dynamicsResponse.getList() == null) {
            return;
        }
        if (dynamicsResponse.getList().getList() == null) {
            return;
        }
        footerView.setVisibility(View.VISIBLE);

        // Load-more appends at the end, and a page shorter than the max count ends paging; for
        // example, 7 items with max 10 sets noMoreData.
        if (dynamicsResponse.getList().getLoadType().equals(LoadType.LOADMORE)) {
            noMoreData = dynamicsResponse.getList().getList().size() < dynamicsResponse.getList().getMaxCount();
            dynamics.addAll(dynamicsResponse.getList().getList());
        } else if (dynamicsResponse.getList().getLoadType().equals(LoadType.REFRESH)) {
            // A refresh records the refresh time and clears the badge at tab index 2.
            AppConstants.setLastRefreshMark(AppConstants.currentTime());
            mainActivity.setTabBadge(2, 0);
            // A short refresh page is put on top of the items already shown, and noMoreData is
            // only set when nothing was loaded before. A full page clears the list and re-enables
            // paging. For example, 4 items with max 10 over 20 shown gives 24 items; 10 items
            // replaces them all.
            if (dynamicsResponse.getList().getList().size() < dynamicsResponse.getList().getMaxCount()) {
                if (dynamics.size() == 0) {
                    noMoreData = true;
                }
            } else {
                dynamics.clear();
                if (dynamics.size() == 0) {
                    noMoreData = false;
                }
            }
            dynamics.addAll(0, dynamicsResponse.getList().getList());
        }
        // The footer shows "no more" or "loading", and is switched to the no-data text when the
        // list is still empty.
        footerText.setText(noMoreData ? R.string.string_footer_no_more : R.string.string_footer_loading);
        if (dynamics.size() > 0) {
            // The boundary ids are taken from the merged list so that load-more continues from its
            // last item.
            firstDynId = dynamics.get(0).getId();
            lastDynId = dynamics.get(dynamics.size() - 1).getId();
        } else {
            footerText.setText(R.string.string_footer_no_date);
        }
        dynamicAdapter.notifyDataSetChanged();
        dynamicAdapter.setRegionCode(lastResponse);
    }

    /**
     * 加载动态数据请求
     *
     * @param dynid      动态id
     * @param loadType   加载类型(刷新，加载更多)
     * @param use_cache  是否使用缓存（0或1）
     */
    private void requestDynamics(final int dynid, final LoadType loadType, int use_cache) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(Object response, String message) {
                // hasLoadedData is set on any success, even when the body does not parse into a
                // list.
                hasLoadedData = true;
                lastResponse = message;
                // Only a JSON object body is parsed; other bodies skip the merge but still finish
                // the request.
                if (response instanceof JSONObject) {
                    GameListResponse.DynamicListResult dynamicsResponse = new GameListResponse.DynamicListResult((JSONObject) response);
                    onDynamicsLoaded(dynamicsResponse);
                }

                finishRequest();
            }

            @Override
            public void onFailure(int statusCode, boolean isNetWork, int errorNo, String strMsg) {
                LogUtil.e("TabDynamicFragment", strMsg);
                // Only failures flagged as network errors are shown to the user; all failures are
                // logged.
                if (isNetWork) {
                    GameBoxApplication.showToast(strMsg);
                }
                finishRequest();
                // The error screen appears only when nothing is loaded; with items shown, the old
                // list stays visible.
                if (dynamics.isEmpty()) {
                    showErrorNet();
                }
            }

            // Clears the flag that matches this request type before calling the finish helper,
            // which returns early while that flag is still set.
            private void finishRequest() {
                if (loadType.equals(LoadType.REFRESH)) {
                    refreshing = false;
                    finishRefresh();
                } else if (loadType.equals(LoadType.LOADMORE)) {
                    loadingMore = false;
                    finishLoadMore();
                }
            }
        };

        Map<String, String> params = new HashMap<>();
        params.put("regioncode", regionCode);
        params.put("dynid", Integer.toString(dynid));
        // loadType.value tells the server whether this is a refresh or a load-more.
        params.put("actiontype", Integer.toString(loadType.value));
        params.put("usecache", Integer.toString(use_cache));
        params.put("maxcount", Integer.toString(PAGE_SIZE));

        HttpClient.request(getActivity(), ApiUrls.DYNAMIC_LIST, params, callback);
    }

    public void updateNewTipsVisibility() {
        if (mainActivity != null) {
            // The count comes from MainActivity based on the current list. The tip and the badge
            // at tab index 2 are shown only when there are new items, no error screen and no
            // running refresh.
            int newCount = mainActivity.countNewItems(dynamics);
            if (newCount > 0 && errorNetLayout.getVisibility() != View.VISIBLE && !refreshing) {
                newDynamicTips.setVisibility(View.VISIBLE);
                mainActivity.setTabBadge(2, 1);
                // With new items pending, the next refresh sends usecache 0.
                useCache = 0;
            } else {
                newDynamicTips.setVisibility(View.GONE);
                mainActivity.setTabBadge(2, 0);
                useCache = 1;
            }
        }
    }

    /**
     * 显示加载动画
     */
    private void showLoading() {
        // The view lookups are repeated here in case initViews has not run yet; getView must not
        // be null at this point.
        if (errorNetLayout == null) {
            errorNetLayout = getView().findViewById(R.id.errornet_layout);
        }
        errorNetLayout.setVisibility(View.GONE);

        if (refreshProgress == null) {
            refreshProgress = (ProgressBar) getView().findViewById(R.id.refresh_progress);
        }
        refreshProgress.setVisibility(View.VISIBLE);
        updateNewTipsVisibility();
    }

    /**
     * 显示网络错误界面
     */
    private void showErrorNet() {
        if (errorNetLayout == null) {
            errorNetLayout = getView().findViewById(R.id.errornet_layout);
        }
        errorNetLayout.setVisibility(View.VISIBLE);

        if (refreshProgress == null) {
            refreshProgress = (ProgressBar) getView().findViewById(R.id.refresh_progress);
        }
        // The error screen replaces the progress; the tip check runs again because its rule
        // depends on the error screen.
        ViewUtils.hideProgress(refreshProgress);
        updateNewTipsVisibility();
    }

    private void finishLoadMore() {
        // Returns early while a load-more is still marked as running; finishRequest clears the
        // flag first so the cleanup runs.
        if (loadingMore) {
            return;
        }
        // Swipe is re-enabled once any data has loaded, since refreshData disables it for the
        // first full-screen load.
        if (hasLoadedData || !dynamics.isEmpty()) {
            refreshLayout.setEnabled(true);
        }
        refreshLayout.setRefreshing(false);

        if (errorNetLayout == null) {
            errorNetLayout = getView().findViewById(R.id.errornet_layout);
        }
        // A finished request always hides the error screen; onFailure shows it again afterwards
        // when the list is empty.
        errorNetLayout.setVisibility(View.GONE);

        if (refreshProgress == null) {
            refreshProgress = (ProgressBar) getView().findViewById(R.id.refresh_progress);
        }
        ViewUtils.hideProgress(refreshProgress);
        updateNewTipsVisibility();
    }

    private void finishRefresh() {
        // Same guard as finishLoadMore, using the refreshing flag that finishRequest clears first.
        if (refreshing) {
            return;
        }
        if (hasLoadedData || !dynamics.isEmpty()) {
            refreshLayout.setEnabled(true);
        }
        refreshLayout.setRefreshing(false);

        if (errorNetLayout == null) {
            errorNetLayout = getView().findViewById(R.id.errornet_layout);
        }
        errorNetLayout.setVisibility(View.GONE);

        if (refreshProgress == null) {
            refreshProgress = (ProgressBar) getView().findViewById(R.id.refresh_progress);
        }
        ViewUtils.hideProgress(refreshProgress);
        updateNewTipsVisibility();
    }

    @Override
    public void onRefresh() {
        // Swipe-to-refresh skips refreshData, so neither the init check nor the full-screen
        // progress applies here.
        startRefresh();
    }

    public void onLoadMoreTriggered() {
        // With no last id there is nothing to page from, so no request is made and only the swipe
        // state is reset.
        if (lastDynId == 0) {
            refreshLayout.setEnabled(true);
            refreshLayout.setRefreshing(false);
            return;
        }
        loadMore(lastDynId);
    }

    /**
     * 关注用户
     */
    private void followUser(final int userId) {
        // A logged-out user gets a prompt and the login screen, and no follow request is sent.
        if (UserSession.isLoggedOut(getActivity())) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(getActivity(), lastResponse);
        } else {
            // On both success and failure the rows are redrawn so the follow button reflects the
            // current state.
            FollowManager.follow(getActivity(), userId, 0, "104", new FollowCallback() {
                @Override
                public void onSuccess() {
                    GameBoxApplication.showToast("关注成功！");
                    if (dynamicAdapter != null) {
                        dynamicAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure() {
                    dynamicAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 动态点赞
     *
     * @param dynId     动态id
     * @param commentId 评论id
     */
    private void praiseComment(final int dynId, final int commentId) {
        if (UserSession.isLoggedOut(getActivity())) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(getActivity(), lastResponse);
        } else {
            // lastResponse is sent as the regioncode of the like request.
            Map<String, String> params = new HashMap<>();
            params.put("dynid", Integer.toString(dynId));
            params.put("commid", Integer.toString(commentId));
            params.put("regioncode", lastResponse);
            HttpClient.request(getActivity(), ApiUrls.DYNAMIC_COMMENT_LIKE, params, new ResponseCallback() {
                @Override
                public void onSuccess(Object response, String message) {
                    // On success the matching comment is marked liked and its count goes up by one
                    // locally, with no reload; if the dynamic or comment is not in the list,
                    // nothing changes.
                    for (Dynamic dynamic : dynamics) {
                        if (dynamic.getId() == dynId) {
                            for (Dynamic.DynamicComment comment : dynamic.getComments()) {
                                if (comment.getId() == commentId) {
                                    comment.setLikeState(1);
                                    comment.setLikeCount(comment.getLikeCount() + 1);
                                    dynamicAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                            break;
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, boolean isNetWork, int errorNo, final String strMsg) {
                    if (isNetWork) {
                        GameBoxApplication.showToast(strMsg);
                    }
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click guard drops clicks that come too close together.
        if (!ClickGuard.isClickAllowed()) return;

        Object tag = parent.getAdapter().getItem(position);
        // Clicks on the footer or any other non-Dynamic item are ignored.
        if (tag == null || !(tag instanceof Dynamic)) return;

        Dynamic dynamic = (Dynamic) tag;
        if (dynamic != null) {
            DynamicInfoActivity.launchWithKey(getActivity(), dynamic, lastResponse);
        }
    }

    @Override
    public void onClick(View v) {
        if (!ClickGuard.isClickAllowed()) return;

        if (v.getId() == R.id.errornet_btn) {
            refreshData();
        } else if (v.getId() == R.id.btn_public_topbar_information) {
            // The information page opens only after init and when a URL is set; the read time is
            // then recorded.
            if (GameBoxApplication.getInstance().getInitState() == 1 && !TextUtils.isEmpty(GameBoxApplication.getInstance().getInformationUrl())) {
                WebActivity.start(mainActivity, GameBoxApplication.getInstance().getInformationUrl(), lastResponse, null, -1, false);
                AppConstants.setMessageReadTime(AppConstants.currentTime());
            }
        } else if (v.getId() == R.id.new_dynamic_tips) {
            scrollToTop();
        }
    }

    @Override
    public void onChildViewClick(View v) {
        if (!ClickGuard.isClickAllowed()) return;
        Object tag = v.getTag();
        // Row children carry their Dynamic in the view tag; views without one are ignored.
        if (tag == null || !(tag instanceof Dynamic)) return;

        Dynamic dynamic = (Dynamic) tag;
        if (dynamic != null) {
            if (v.getId() == R.id.item_dynamic_icon || v.getId() == R.id.item_dynamic_name) {
                MessageIntroduceActivity.start(getActivity(), dynamic.getUserId());
            } else if (v.getId() == R.id.item_dynamic_link_layout_style_1 || v.getId() == R.id.item_dynamic_link_layout_style_2
                    || v.getId() == R.id.item_dynamic_link_layout_style_3) {
                // Only the first attached action is opened, using its link type and value.
                if (dynamic.getActions() != null && !dynamic.getActions().isEmpty()) {
                    Article.ArticleLink dynamicAction = dynamic.getActions().get(0);
                    if (dynamicAction != null) {
                        DynamicLinkInfo.AttachmentInfo attachmentInfo = dynamicAction.getLinkInfo();
                        Navigator.open(getActivity(), null, null, attachmentInfo.getType(), attachmentInfo.getValue(), lastResponse);
                    }
                }
            } else if (v.getId() == R.id.item_dynamic_more_comment) {
                DynamicInfoActivity.startByKey(getActivity(), dynamic, lastResponse, DynamicInfoActivity.OperateType.OperateCheckCommentary);
            } else if (v.getId() == R.id.item_dynamic_follow_btn) {
                // A logged-out follow goes to the detail screen with the follow operation instead
                // of calling the server.
                if (UserSession.isLoggedOut(getActivity())) {
                    DynamicInfoActivity.startByKey(getActivity(), dynamic, lastResponse, DynamicInfoActivity.OperateType.OperateFollow);
                } else {
                    followUser(dynamic.getUserId());
                }
            } else if (v.getId() == R.id.item_dynamic_comment_btn) {
                final UserAccount account = GameBoxApplication.getUserAccount();
                boolean isLogined = !UserSession.isLoggedOut(getActivity()) && account != null;
                // Phone binding is checked first; because of the short-circuit, the certification
                // prompt only appears when no binding prompt was shown. If either shows, the
                // comment screen is not opened now.
                if (isLogined && (showBindPhoneDialog(account, dynamic) || showCertificationDialog(account, dynamic))) {
                } else {
                    if (isLogined) {
                        DynamicDoCommentActivity.open(getActivity(), dynamic.getId(), lastResponse, this);
                    } else {
                        DynamicInfoActivity.startByKey(getActivity(), dynamic, lastResponse, DynamicInfoActivity.OperateType.OperateComment);
                    }
                }
            }
        }
    }

    /**
     * Returns true when the binding prompt is shown or already showing, which stops the caller.
     * Only modes 1 and 2 for an account without a bound phone need it.
     */
    private boolean showBindPhoneDialog(final UserAccount account, final Dynamic dynamic) {
        if (account == null) {
            return false;
        }
        if (account.isPhoneBound() || (account.getBindPhoneMode() != 1 && account.getBindPhoneMode() != 2)) {
            return false;
        }
        if (bindPhoneDialog != null && bindPhoneDialog.isShowing()) {
            return true;
        }

        final int type = account.getBindPhoneMode();
        String negativeText;
        // Mode 1 shows the skip label and lets the user go on without binding; mode 2 shows
        // cancel.
        if (type == 1) {
            negativeText = getActivity().getString(R.string.string_pass);
        } else {
            negativeText = getActivity().getString(R.string.string_cancel);
        }

        bindPhoneDialog = new UniversalTwoHorBtnDialog(getActivity(),
                getActivity().getString(R.string.tips_title),
                getActivity().getString(R.string.bindphone_content),
                getActivity().getString(R.string.bindphone_ok),
                negativeText,
                new UniversalTwoHorBtnDialog.TwoButtonDialogListener() {
                    @Override
                    public void onDialogRightButtonClick(UniversalTwoHorBtnDialog dialog, View view) {
                        if (dialog != null && dialog.isShowing()) {
                            Intent intent = new Intent(getActivity(), BindingPhoneActivity.class);
                            intent.putExtra("jumpFlag", true);
                            // The result comes back with request code 11002 in onActivityResult,
                            // which closes this dialog on success.
                            startActivityForResult(intent, 11002);
                        }
                    }

                    @Override
                    public void onDialogLeftButtonClick(UniversalTwoHorBtnDialog dialog, View view) {
                        // This reads the field directly, so it assumes the field still points at
                        // this dialog.
                        if (bindPhoneDialog.isShowing()) {
                            bindPhoneDialog.dismiss();
                            bindPhoneDialog = null;
                        }
                        // Skipping in mode 1 goes on to the certification check, and opens the
                        // comment screen only when no certification prompt is needed.
                        if (type == 1) {
                            if (!showCertificationDialog(account, dynamic)) {
                                if (dynamic != null) {
                                    DynamicDoCommentActivity.open(getActivity(), dynamic.getId(), lastResponse, TabDynamicFragment.this);
                                }
                            }
                        }
                    }
                });
        bindPhoneDialog.show();
        bindPhoneDialog.setCancelable(false);
        return true;
    }

    /**
     * Works like the binding prompt. It applies only when the certification state is 0 and the
     * mode is 1 or 2, and it returns true while a prompt is shown.
     */
    private boolean showCertificationDialog(final UserAccount account, final Dynamic dynamic) {
        if (account == null) {
            return false;
        }
        if (account.getCertificationState() != 0 || (account.getCertificationMode() != 1 && account.getCertificationMode() != 2)) {
            return false;
        }
        if (certificationDialog != null && certificationDialog.isShowing()) {
            return true;
        }

        final int type = account.getCertificationMode();
        String negativeText;
        if (type == 1) {
            negativeText = getActivity().getString(R.string.string_pass);
        } else {
            negativeText = getActivity().getString(R.string.string_cancel);
        }

        certificationDialog = new UniversalTwoHorBtnDialog(getActivity(),
                getActivity().getString(R.string.tips_title),
                getActivity().getString(R.string.certification_content_comment),
                getActivity().getString(R.string.certification_ok_comment),
                negativeText,
                new UniversalTwoHorBtnDialog.TwoButtonDialogListener() {
                    @Override
                    public void onDialogRightButtonClick(UniversalTwoHorBtnDialog dialog, View view) {
                        if (dialog != null && dialog.isShowing()) {
                            Intent intent = new Intent(getActivity(), UserInfoSetPrivateActivity.class);
                            intent.putExtra("ceritification_valid", true);
                            // The result comes back with request code 11001 in onActivityResult.
                            startActivityForResult(intent, 11001);
                        }
                    }

                    @Override
                    public void onDialogLeftButtonClick(UniversalTwoHorBtnDialog dialog, View view) {
                        if (certificationDialog.isShowing()) {
                            certificationDialog.dismiss();
                            certificationDialog = null;
                        }
                        // In mode 1, skipping certification still opens the comment screen; in
                        // mode 2 the comment is dropped.
                        if (type == 1) {
                            DynamicDoCommentActivity.open(getActivity(), dynamic.getId(), lastResponse, TabDynamicFragment.this);
                        }
                    }
                });
        certificationDialog.show();
        certificationDialog.setCancelable(false);
        return true;
    }

    @Override
    public void onLikeClick(Dynamic dynamic, Dynamic.DynamicComment comment) {
        if (!ClickGuard.isClickAllowed()) return;

        // Only comments not yet liked (state 0) react; a logged-out user is sent to the detail
        // screen with the like operation.
        if (dynamic != null && comment != null && comment.getLikeState() == 0) {
            if (UserSession.isLoggedOut(getActivity())) {
                DynamicInfoActivity.startByKey(getActivity(), dynamic, lastResponse, DynamicInfoActivity.OperateType.OperateLike);
            } else {
                praiseComment(dynamic.getId(), comment.getId());
            }
        }
    }

    @Override
    public void onCommentPosted(String commentary, int dynamicId) {
        if (dynamics == null) {
            return;
        }
        for (Dynamic dynamic : dynamics) {
            if (dynamic.getId() != dynamicId) {
                continue;
            }
            Dynamic.DynamicComment comment = new Dynamic.DynamicComment(0, commentary, 1, 2);
            // Dynamics without comments get an empty list first so the insert cannot fail on null.
            if (dynamic.getComments() == null) {
                dynamic.setComments(new ArrayList<Dynamic.DynamicComment>());
            }
            dynamic.getComments().add(0, comment);
            dynamicAdapter.notifyDataSetChanged();
            break;
        }
    }
}
