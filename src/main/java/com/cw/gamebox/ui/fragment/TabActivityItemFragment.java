/*
 * Shows a paged list of activities that can grow at both ends. A first load or a pull sends topId
 * with the REFRESH type, and scrolling near the end sends bottomId with the LOADMORE type.
 * requestActivities sends a request only when the application reports init state 1; otherwise it
 * clears the matching in-flight flag and stops the spinner. onActivitiesLoaded merges each page
 * into the activities list, then updates hasNoMore, the footer text and both id cursors before
 * redrawing the adapter. Clicking an entry with link type 1 opens its URL in WebActivity, adding
 * an encrypted login payload for internal URLs, and then reports the click.
 */
package com.cw.gamebox.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.adapter.ActivityAdapter;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;
import cn.mibetia.common.utility.CipherType;
import cn.mibetia.common.utility.CryptoUtil;
import com.cw.gamebox.common.ViewUtils;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.model.ActivityData;
import com.cw.gamebox.ui.MainActivity;
import com.cw.gamebox.ui.WebActivity;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TabActivityItemFragment extends GameTabItemBaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    private boolean hasNoMore = false;// 是否已没有更多列表数据
    /**
     * Set from the first entry after each merged page and sent as actid on refresh; it stays 0
     * until a page arrives.
     */
    private int topId = 0;// 用于下拉刷新
    /**
     * Set from the last entry. loadMore sends nothing while it is still 0.
     */
    private int bottomId = 0;// 用于加载更多
    private ActivityAdapter listAdapter;
    /**
     * listAdapter wraps this exact list, so it is only changed in place.
     */
    private List<ActivityData> activities = new ArrayList<ActivityData>();
    /**
     * refreshing and loadingMore are each true while a request of that type is in flight. Their
     * finish methods return early while the flag is still set, and onScroll starts no load more
     * during either.
     */
    private boolean refreshing = false;
    private boolean loadingMore = false;
    private View footerView;
    private TextView footerText;
    /**
     * Region code from the last successful response, used for click reports and web pages. The
     * list request itself sends the inherited regionCode.
     */
    private String responseRegion = "0";
    private View errorLayout;
    private View listBackground;
    private boolean initRequested = false;

    @Override
    public void loadData() {
        super.loadData();
        // Only the first call schedules work, 200 ms later on the main thread. If the tab index is
        // 0 or the fragment is detached by then, the initial refresh is skipped and later loadData
        // calls do not retry it.
        if (!initRequested) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (tabIndex == 0) {
                        return;
                    }
                    Context context = TabActivityItemFragment.this.getActivity();
                    if (context == null || getView() == null) {
                        return;
                    }
                    startRefresh(topId, tabIndex);
                    getView().findViewById(R.id.refresh_progress_layout).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.refresh_progress).setVisibility(View.VISIBLE);
                }
            }, 200);
            initRequested = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.inflateContentView(inflater, container, savedInstanceState, R.layout.fragment_game_item_activity);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void refreshActivities() {
        // Like the initial load, does nothing for tab index 0. Otherwise it shows the swipe
        // spinner and refreshes from topId.
        if (tabIndex == 0) {
            return;
        }
        refreshLayout.setRefreshing(true);
        startRefresh(topId, tabIndex);
    }

    private void initViews() {
        View root = getView();
        if (root == null) {
            return;
        }
        errorLayout = root.findViewById(R.id.errornet_layout);

        root.findViewById(R.id.errornet_btn).setOnClickListener(this);
        listBackground = root.findViewById(R.id.activity_list_backgroup);
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.public_refresh_scheme_backgroup_color);
        ListView listView = (ListView) root.findViewById(R.id.activity_list);
        // The header and footer are added only while the list has no footer, so they do not stack
        // on the same ListView. The empty ViewStub acts as the header.
        if (listView.getFooterViewsCount() == 0) {
            View headerPadding = new ViewStub(getActivity());
            listView.addHeaderView(headerPadding);

            footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_public_list_loading, null);
            footerText = (TextView) footerView.findViewById(R.id.footer_loading_txt);
            listView.addFooterView(footerView);
        }
        listAdapter = new ActivityAdapter(activities);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Loads more only when no request of either kind is running, the end has not been
            // reached, and fewer than 9 rows lie below the visible ones. For example, with 30
            // rows, 10 of them visible starting at 12, 30 − 12 − 10 = 8 < 9 triggers loadMore.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // 是否加载更多
                if ((!loadingMore)
                        && (!refreshing)
                        && (!hasNoMore)
                        && (totalItemCount != 1)
                        && ((totalItemCount - firstVisibleItem - visibleItemCount) < 9)) {
                    loadMore();
                }
            }
        });
    }

    /**
     * The flag is set before the request, which keeps the scroll listener from starting a load
     * more until this refresh ends.
     */
    private void startRefresh(int actId, int tabIndex) {
        refreshing = true;
        requestActivities(actId, LoadType.REFRESH);
    }

    private void startLoadMore(int actId, int tabIndex) {
        loadingMore = true;
        requestActivities(actId, LoadType.LOADMORE);
    }

    /**
     * Besides stopping the swipe spinner, it hides the progress views shown by the first load.
     * Skipped while detached or while refreshing is still true.
     */
    private void finishRefresh() {
        View root = getView();
        Context context = getActivity();
        if (context == null || root == null || refreshing) {
            return;
        }
        refreshLayout.setRefreshing(false);
        root.findViewById(R.id.refresh_progress_layout).setVisibility(View.GONE);
        ViewUtils.hideProgress(root.findViewById(R.id.refresh_progress));
    }

    /**
     * Skipped while detached or while loadingMore is still true.
     */
    private void finishLoadMore() {
        View root = getView();
        Context context = getActivity();
        if (context == null || root == null || loadingMore) {
            return;
        }
        refreshLayout.setRefreshing(false);
    }

    /**
     * Ignores pages that arrive when detached or that carry no list. A LOADMORE page is appended
     * and marks the end if it holds fewer than maxCount entries. A REFRESH page is prepended: a
     * full page first clears the old entries and resets hasNoMore, while a short page keeps them
     * and marks the end only if the list was empty. With maxCount 27, a refresh returning 27
     * entries replaces the list, and one returning 5 goes on top.
     */
    private void onActivitiesLoaded(GameListResponse.ActivityResponse activities) {
        if (getActivity() == null || getView() == null) {
            return;
        }

        if ((activities.getList() == null)
                || (activities.getList().getList() == null)) {
            return;
        }
        footerView.setVisibility(View.VISIBLE);
        if (activities.getList().getLoadType().equals(LoadType.LOADMORE)) {
            hasNoMore = activities.getList().getList().size() < activities.getList().getMaxCount();
            this.activities.addAll(activities.getList().getList());
        } else if (activities.getList().getLoadType().equals(LoadType.REFRESH)) {
            if (activities.getList().getList().size() < activities.getList().getMaxCount()) {
                if (this.activities.size() == 0) {
                    hasNoMore = true;
                }
            } else {
                this.activities.clear();
                hasNoMore = false;
            }
            this.activities.addAll(0, activities.getList().getList());
        }
        // The text is replaced by the no-data string below when the merged list is empty.
        footerText.setText(hasNoMore ? R.string.string_footer_no_more : R.string.string_footer_loading);
        // The cursors come from the two ends of the merged list, so the next refresh sends the
        // first entry's id and the next load more sends the last entry's id.
        if (this.activities.size() > 0) {
            topId = this.activities.get(0).getId();
            bottomId = this.activities.get(this.activities.size() - 1).getId();
        } else {
            footerText.setText(R.string.string_footer_no_date);
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Reports the clicked id with responseRegion. A null callback is passed, so nothing here
     * reacts to the response.
     */
    private void recordActivityView(int actId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("actid", Integer.toString(actId));
        params.put("regioncode", responseRegion);
        HttpClient.request((Context) getActivity(), ApiUrls.ACTIVITY_CLICK_REPORT, params, (ResponseCallback) null);
    }

    /**
     * Sends actId, the load type's value as actiontype, and maxcount 27. When init state is not 1,
     * MainActivity is told init is not ready, and this type's flag is cleared at once so the
     * spinner can stop.
     */
    private void requestActivities(final int actId, final LoadType type) {
        if (GameBoxApplication.getInstance().getInitState() == 1) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("actid", Integer.toString(actId));
            params.put("actiontype", Integer.toString(type.value));
            params.put("maxcount", Integer.toString(27));
            params.put("regioncode", regionCode);

            HttpClient.request(getActivity(), ApiUrls.ACTIVITY_LIST, params,
                    new ResponseCallback() {

                        // The flag is cleared before the page is merged. The response's region
                        // code becomes responseRegion for later clicks.
                        @Override
                        public void onSuccess(Object resultObj, String regionCode) {
                            finishRequest();
                            responseRegion = regionCode;
                            if (resultObj instanceof JSONObject) {
                                GameListResponse.ActivityResponse gameResponse = new GameListResponse.ActivityResponse(
                                        (JSONObject) resultObj);
                                onActivitiesLoaded(gameResponse);
                            }
                        }

                        // Existing entries stay. Only when none are loaded does the error layout
                        // replace the list and its background, which the error button reverses.
                        @Override
                        public void onFailure(int msgCode, boolean retry, int errorCode, String errorMsg) {
                            finishRequest();
                            LogUtil.e("TabActivityItemFragment", errorMsg);
                            if (retry) {
                                GameBoxApplication.showToast(errorMsg);
                            }
                            if (activities.size() == 0) {
                                errorLayout.setVisibility(View.VISIBLE);
                                listBackground.setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.GONE);
                            }
                        }

                        // The load type captured from requestActivities decides which flag is
                        // cleared and which spinner is stopped.
                        private void finishRequest() {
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
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).isInitReady(false);
            }

            if (type.equals(LoadType.REFRESH)) {
                refreshing = false;
                finishRefresh();
            } else if (type.equals(LoadType.LOADMORE)) {
                loadingMore = false;
                finishLoadMore();
            }
        }
    }

    /**
     * A swipe refreshes from topId. Unlike refreshActivities, it does not check the tab index.
     */
    @Override
    public void onRefresh() {
        startRefresh(topId, tabIndex);
    }

    /**
     * Until a page has set bottomId there is nothing to continue from, so it only stops the
     * spinner.
     */
    public void loadMore() {
        if (bottomId == 0) {
            refreshLayout.setRefreshing(false);
        } else {
            startLoadMore(bottomId, tabIndex);
        }
    }

    /**
     * The error button restores the list views if the error layout is showing, then retries
     * through refreshActivities.
     */
    @Override
    public void onClick(View v) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.errornet_btn) {
            if (errorLayout.getVisibility() == View.VISIBLE) {
                errorLayout.setVisibility(View.GONE);
                listBackground.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.VISIBLE);
            }
            refreshActivities();
        }
    }

    /**
     * Header and footer positions do not yield ActivityData and are ignored. Only link type 1 with
     * a non-empty URL opens WebActivity. Internal URLs load the login URL instead, along with a
     * payload encrypted by CryptoUtil with CipherType.AES and the registration id. If encryption
     * fails, the error is logged and the page opens without that extra.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        Object itemObj = parent.getAdapter().getItem(position);
        if (itemObj instanceof ActivityData) {
            ActivityData activity = (ActivityData) itemObj;
            if (activity.getLinkType() == 1) {
                if (!TextUtils.isEmpty(activity.getUrl())) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    if (GameBoxApplication.getInstance().isInternalUrl(activity.getUrl())) {
                        WebActivity.setPageId2("22");
                        intent.putExtra("weburlkey", GameBoxApplication.getBbsLoginUrl());
                        StringBuilder sb = new StringBuilder();
                        // The username is empty whenever the token is empty, and uid stays 0
                        // unless a logged-in account exists. For user "a" with token "t" and id
                        // 42, the joined text is "a|t|" + url + "|42".
                        String username = GameBoxApplication.getToken().isEmpty() ? "" : GameBoxApplication.getUserName();

                        long uid = 0L;

                        if (!UserSession.isLoggedOut(GameBoxApplication.getInstance())) {
                            UserAccount user = GameBoxApplication.getUserAccount();
                            if (user != null) {
                                uid = user.getUserId();
                            }
                        }
                        sb.append(username);
                        sb.append("|");
                        sb.append(GameBoxApplication.getToken());
                        sb.append("|");
                        sb.append(activity.getUrl());
                        sb.append("|");
                        sb.append(uid);
                        try {
                            String encrypString = CryptoUtil.encrypt(
                                    CipherType.AES,
                                    sb.toString(),
                                    GameBoxApplication.getRegistrationId());
                            intent.putExtra("postcontentkey", encrypString);
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.e("TabActivityItemFragment", "post参数加密失败");
                        }
                    } else {
                        WebActivity.setPageId2("16");
                        intent.putExtra("weburlkey", activity.getUrl());
                    }

                    // Both branches pass responseRegion, and the click is reported after the page
                    // has been started.
                    intent.putExtra("regioncode", responseRegion);
                    getActivity().startActivity(intent);
                    recordActivityView(activity.getId());
                }
            }
        }
    }
}
