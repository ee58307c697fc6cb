/*
 * Shows the list of users the logged-in account follows, with pull-to-refresh, paging as the list
 * is scrolled, and a follow or unfollow toggle on each row. A refresh or load-more request goes
 * out through requestList, and handleListResult merges the response into userList, moves the
 * lastUserId paging cursor and sets the footer and empty views. The refreshing, loadingMore and
 * noMoreData flags are shared between the scroll listener and the request callbacks to keep more
 * than one page request from starting. Follow toggles go through followUser, which allows one
 * request at a time, and the registered dataObserver recomputes the cursor and redraws when its
 * onChanged runs.
 */
package com.cw.gamebox.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.adapter.FansAdapter;
import com.cw.gamebox.adapter.listener.FollowListener;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.FollowManager;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.listener.AsyncLoadTask;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的关注
 */
public class UserFollowListActivity extends BaseActivity2 implements FollowListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set when a page came back shorter than its maxCount; it stops the scroll listener from
     * asking for more.
     */
    private boolean noMoreData = false;
    /**
     * Paging cursor sent as listid for the next load-more; 0 means no cursor yet, and tryLoadMore
     * then only stops the spinner.
     */
    private long lastUserId = 0;
    /**
     * The same list instance is handed to FansAdapter, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    private List<UserAccount> userList;

    private SwipeRefreshLayout refreshLayout;
    private ListView userListView;
    private View footerView;
    private TextView footerText;
    private View emptyView;

    /**
     * Each flag is true while a request of its type is in flight and is cleared in the request
     * callbacks.
     */
    private boolean refreshing = false;
    private boolean loadingMore = false;

    /**
     * Stays false through the first onResume after onCreate, so that pass does not trigger a
     * second refresh.
     */
    private boolean resumed = false;
    /**
     * Guards followUser so that only one follow or unfollow request runs at once.
     */
    private boolean followPending = false;

    private FansAdapter adapter;

    /**
     * Comes from the "regioncode" intent extra, defaulting to "0"; sent with list requests and
     * passed to login.
     */
    private String regionCode = "0";
    /**
     * Region code reported by the last successful list response; used for follow requests, login
     * and the user homepage.
     */
    private String followRegionCode = "0";

    /**
     * Session user id read in onCreate; onResume compares it with the current session to detect a
     * login, logout or account switch.
     */
    private String userId;

    private AsyncLoadTask dataObserver;

    /**
     * The extra is only added when non-empty, so the activity otherwise keeps its "0" default.
     */
    public static void start(Context context, String regionCode) {
        Intent intent = new Intent(context, UserFollowListActivity.class);
        if (!TextUtils.isEmpty(regionCode)) {
            intent.putExtra("regioncode", regionCode);
        }
        context.startActivity(intent);
    }

    public UserFollowListActivity() {
        this.userList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);

        setPageId("69");
        setCloseButtonVisibility(View.GONE);
        setRightButtonVisibility(View.GONE);
        setSecondRightButtonVisibility(View.GONE);

        // Registered here and unregistered in onDestroy.
        dataObserver = new AsyncLoadTask(this) {
            @Override
            public void onChanged() {
                // Walks the list from the end and stops at the last entry whose id is in
                // FollowManager.followedUserIds. That id becomes the load-more cursor. For example,
                // with list ids [5, 8, 9] and followed {5, 8}, lastUserId becomes 8. If no entry
                // is followed, lastUserId keeps its value.
                loop:
                for (int i = userList.size() - 1; i >= 0; i--) {
                    // When the followed set is null or empty, the loop runs to the end without
                    // changing the cursor.
                    if (FollowManager.followedUserIds != null && FollowManager.followedUserIds.size() > 0) {
                        boolean bExit = false;
                        for (Integer co : FollowManager.followedUserIds) {
                            int checkedId = co.intValue();
                            if (checkedId == userList.get(i).getUserId()) {
                                lastUserId = checkedId;
                                bExit = true;
                                break;
                            }
                        }
                        if (bExit) {
                            break loop;
                        }
                    }
                }
                // adapter is only assigned in initViews, which runs after register, hence the null
                // check.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        };
        dataObserver.register();


        initViews();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("regioncode") && bundle.getString("regioncode") != null) {
                regionCode = bundle.getString("regioncode");
            }
        }

        // Without a session the user is sent to login and nothing is loaded; the empty userId then
        // differs from the new id in onResume.
        userId = UserSession.getUserId(this);
        if (TextUtils.isEmpty(userId)) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(this, regionCode);
        } else {
            showLoading();
            refreshLayout.setRefreshing(true);
            refreshList();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A changed id means the session changed while away; a fresh login reloads the list, while
        // a logout sends the user to login again.
        if (!userId.equals(UserSession.getUserId(this))) {
            if (UserSession.isLoggedOut(this)) {
                GameBoxApplication.showToast(R.string.tips_please_login);
                LoginActivity.start(this, regionCode);
            } else {
                refreshLayout.setRefreshing(true);
                refreshList();
            }
            // Updated after the branch so the next resume compares against the current session.
            userId = UserSession.getUserId(this);
        } else {
            // With the same id, later resumes refresh only when the session now reports a logout.
            if (resumed) {
                if (UserSession.isLoggedOut(this)) {
                    onRefresh();
                }
            }
        }
        resumed = true;
    }

    @Override
    protected void onDestroy() {
        if (dataObserver != null) {
            dataObserver.unregister();
            dataObserver = null;
        }

        super.onDestroy();
    }

    protected void onTitleLeftClick() {
    }

    protected void onRetryClick() {
        // ClickGuard throttles repeated taps before a refresh is started.
        if (!ClickGuard.isClickAllowed()) return;
        onRefresh();
    }

    @Override
    protected void onRightButtonClick() {
    }

    @Override
    protected void onSecondRightButtonClick() {
    }

    /**
     * initViews
     */
    private void initViews() {
        emptyView = findViewById(R.id.list_empty);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);//监听事件
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.public_refresh_scheme_backgroup_color);

        userListView = (ListView) findViewById(R.id.user_list);
        // The footer is inflated without a parent and added before setAdapter, which older
        // ListView versions require for footers.
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_public_list_loading, null);
        footerText = (TextView) footerView.findViewById(R.id.footer_loading_txt);
        userListView.addFooterView(footerView);
        adapter = new FansAdapter(userList, this);

        userListView.setAdapter(adapter);
        userListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // onScroll fires many times per scroll; these flags keep it from starting
                // overlapping requests.
                if (!loadingMore && !refreshing && !noMoreData) {
                    // Counts rows below the visible window. With 21 rows (20 users plus the
                    // footer), first visible 12 and 6 visible, last is 3, so a load-more starts.
                    int last = totalItemCount - firstVisibleItem - visibleItemCount;
                    // totalItemCount of 1 is just the footer, so an empty list never triggers
                    // paging.
                    if (totalItemCount != 1 && last < 5) {
                        tryLoadMore();
                    }
                }
            }
        });
    }

    /**
     * Builds one page request: listid is the cursor (0 on refresh), actiontype carries loadType,
     * and maxcount asks for 20 users.
     */
    private void requestList(final long listid, final int flag, final LoadType loadType) {
        Map<String, String> params = new HashMap<>();
        params.put("listid", Long.toString(listid));
        params.put("flag", Integer.toString(flag));
        params.put("actiontype", Integer.toString(loadType.value));
        params.put("maxcount", Integer.toString(20));
        params.put("regioncode", regionCode);

        HttpClient.request(GameBoxApplication.getAppContext(), ApiUrls.USER_FOLLOW_LIST, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object data, String regionCode) {
                // The callback's regionCode parameter shadows the field; the server's value is
                // kept for later follow and navigation calls.
                followRegionCode = regionCode;

                // Runs before parsing so the flags and spinner are reset even when data is not a
                // JSONObject.
                onRequestFinished();

                if (data instanceof JSONObject) {
                    GameListResponse.FansPage page = new GameListResponse.FansPage((JSONObject) data);
                    handleListResult(page);
                }
            }

            @Override
            public void onFailure(int code, boolean needRedirect, int errorType, String msg) {
                onRequestFinished();

                LogUtil.e("UserFollowListActivity", msg);
                if (needRedirect) {
                    GameBoxApplication.showToast(msg);
                }

                // On failure rows already shown stay, and the empty view appears only when nothing
                // has been loaded.
                if (userList.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            // Clears the flag for this request's type first, so the finish method that checks it
            // then stops the spinner.
            private void onRequestFinished() {
                if (loadType.equals(LoadType.REFRESH)) {
                    refreshing = false;
                    finishRefresh();
                } else if (loadType.equals(LoadType.LOADMORE)) {
                    loadingMore = false;
                    finishLoadMore();
                }
            }
        });
    }

    /**
     * flag is 1 to follow and -1 to unfollow, matching the toasts shown on success.
     */
    private void followUser(final long followId, final int flag) {

        if (UserSession.isLoggedOut(this)) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(this, followRegionCode);
        } else {
            if (followPending) return;
            // Cleared in both onSuccess and onFailure, so a failed request does not block later
            // taps.
            followPending = true;

            Map<String, String> params = new HashMap<>();
            params.put("followid", Long.toString(followId));
            params.put("flag", Integer.toString(flag));
            params.put("regioncode", followRegionCode);

            HttpClient.request(this, ApiUrls.USER_FOLLOW, params, new ResponseCallback() {
                @Override
                public void onSuccess(Object data, String regionCode) {
                    FollowManager.refresh(UserFollowListActivity.this);

                    if (flag == 1) {
                        GameBoxApplication.showToast("关注成功！");
                    } else if (flag == -1) {
                        GameBoxApplication.showToast("取关成功！");
                    }

                    followPending = false;
                }

                @Override
                public void onFailure(int code, boolean needRedirect, int errorType, String msg) {
                    if (needRedirect) {
                        GameBoxApplication.showToast(msg);
                    }

                    followPending = false;
                }
            });
        }


    }

    private void refreshList() {
        // Cursor 0 asks for the first page, and the REFRESH type makes handleListResult replace
        // the list.
        refreshing = true;
        requestList(0, 1, LoadType.REFRESH);
    }

    private void loadMorePage(final long listId) {
        loadingMore = true;
        requestList(listId, 1, LoadType.LOADMORE);
    }

    private void finishLoadMore() {
        // loadingMore has already been cleared by onRequestFinished, so this stops the spinner.
        if (!loadingMore) {
            refreshLayout.setRefreshing(false);
        }
    }

    private void finishRefresh() {
        if (!refreshing) {
            refreshLayout.setRefreshing(false);
            hideLoading();
        }
    }

    /**
     * handle the result
     *
     * @param page
     */
    private void handleListResult(GameListResponse.FansPage page) {
        // An unusable page skips the list update, but the empty and footer visibility below still
        // runs.
        if (page != null && page.getList() != null && page.getList().getList() != null) {
            setTitle(page.getTitle());
            List<UserAccount> list = page.getList().getList();

            // The merge follows the load type reported in the response; any other type leaves
            // userList unchanged.
            if (page.getList().getLoadType().equals(LoadType.LOADMORE)) {
                userList.addAll(list);
            } else if (page.getList().getLoadType().equals(LoadType.REFRESH)) {
                userList.clear();
                userList.addAll(list);
            }

            // With maxCount 20 and 13 users returned, noMoreData becomes true; a full page of 20
            // allows one more request, and an empty page then sets it.
            noMoreData = list.size() < page.getList().getMaxCount();
            footerText.setText(noMoreData ? R.string.string_footer_no_more : R.string.string_footer_loading);

            if (userList.size() > 0) {
                // The cursor becomes the last row's id; dataObserver may later move it to the last
                // followed row.
                lastUserId = userList.get(userList.size() - 1).getUserId();
            } else {
                // An empty result shows the no-data footer text instead of the loading or no-more
                // text.
                footerText.setText(R.string.string_footer_no_date);
            }

            adapter.notifyDataSetChanged();
        }

        // The empty view and the footer are never shown together.
        if (userList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            footerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        refreshList();

    }

    public void tryLoadMore() {
        // Without a cursor there is no page to continue from, so only the spinner is stopped.
        if (lastUserId == 0) {
            refreshLayout.setRefreshing(false);
        } else {
            loadMorePage(lastUserId);
        }
    }

    @Override
    public void onFollowClick(UserAccount userAccount) {
        if (!ClickGuard.isClickAllowed()) return;

        // Membership of the user's id in FollowManager.followedUserIds decides the action: present
        // means unfollow (-1), absent means follow (1).
        boolean bFollow = false;
        if (FollowManager.followedUserIds != null && FollowManager.followedUserIds.size() > 0) {
            for (Integer co : FollowManager.followedUserIds) {
                int checkedId = co.intValue();
                if (checkedId == userAccount.getUserId()) {
                    bFollow = true;
                }
            }
        }

        if (bFollow) {
            followUser(userAccount.getUserId(), -1);
        } else {
            followUser(userAccount.getUserId(), 1);
        }
    }

    @Override
    public void onUserClick(UserAccount userAccount) {
        if (!ClickGuard.isClickAllowed()) return;

        // Passes the server-reported region code, not the one from the intent.
        UserHomepageActivity.launch(this, userAccount.getUserId(), followRegionCode);
    }


}
