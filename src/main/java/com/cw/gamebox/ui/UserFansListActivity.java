/*
 * Shows the signed-in user's fans as a list with pull-to-refresh, cursor-based loading of more
 * entries, and a follow or unfollow button for each fan. Pages come from requestFans: a refresh
 * sends list id 0, and loading more sends lastFollowId, the user id of the last listed fan.
 * showFans merges each response into the fans list that the adapter renders. The refreshing,
 * loadingMore and noMoreData flags gate the scroll listener, and followPending blocks a second
 * follow request while one is in flight. An AsyncLoadTask registered in onCreate and released in
 * onDestroy reloads the list on each change, and onResume reacts to a login or logout that
 * happened while the page was hidden.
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
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.FollowManager;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.listener.AsyncLoadTask;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserFansListActivity extends BaseActivity2 implements FollowListener, SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    private FansAdapter fansAdapter;
    /**
     * Change listener that triggers a full reload; it is registered in onCreate and released in
     * onDestroy.
     */
    private AsyncLoadTask fansWatcher;
    private ListView listView;
    private View footerView;
    private TextView footerText;
    private View emptyView;

    private String userToken;

    private boolean noMoreData = false;
    /**
     * Cursor for the next page: the user id of the last listed fan, and 0 until a non-empty page
     * has been shown.
     */
    private long lastFollowId = 0;

    private List<UserAccount> fans = new ArrayList<UserAccount>();

    private boolean refreshing = false;
    private boolean loadingMore = false;
    /**
     * False until the first onResume finishes, so the logout check that closes the page skips the
     * resume right after onCreate.
     */
    private boolean resumed = false;
    /**
     * True while a follow or unfollow request is outstanding; followUser ignores calls until one
     * of its callbacks clears it.
     */
    private boolean followPending = false;

    private String regionCode = "0";
    /**
     * Region reported by the last successful fans response; it is used for follow requests, login
     * and the user homepage.
     */
    private String serverRegion = "0";
    @Override
    protected void onSecondRightButtonClick() {
    }

    protected void onDownloadClick() {
    }

    protected void onMessageClick() {

    }

    /**
     * Only a non-empty region code is put into the intent; otherwise onCreate keeps the default
     * value.
     */
    public static void start(Context context, String regionCode) {
        Intent intent = new Intent(context, UserFansListActivity.class);
        if(!TextUtils.isEmpty(regionCode)) {
            intent.putExtra("regioncode", regionCode);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);

        setPageId("70");

        setSecondRightButtonVisibility(View.GONE);
        setRightButtonVisibility(View.GONE);
        setSecondRightButtonVisibility(View.GONE);

        // Each change reloads the first page and redraws the current rows.
        fansWatcher = new AsyncLoadTask(this) {
            @Override
            public void onChanged() {
                refreshData();
                if (fansAdapter != null) {
                    fansAdapter.notifyDataSetChanged();
                }
            }
        };
        fansWatcher.register();

        // The views must be ready before the token check below, which may start a refresh that
        // uses refreshLayout.
        initViews();
        Intent intent = getIntent();
        Bundle bl = intent.getExtras();
        if(bl != null && bl.containsKey("regioncode") && null != bl.getString("regioncode"))
        {
            regionCode = bl.getString("regioncode");
        }

        userToken = UserSession.getToken(this);
        // Without a token no request is made; after login, onResume sees the changed token and
        // loads the list.
        if (TextUtils.isEmpty(userToken)) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(this, regionCode);
        } else {
            showLoading();

            refreshLayout.setRefreshing(true);

            refreshData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A changed token means the login state changed while the page was away: a logged-out
        // session goes to login, and otherwise the list is reloaded; the stored token is then
        // updated.
        if (!userToken.equals(UserSession.getToken(this))) {
            if (UserSession.isLoggedOut(this)) {
                GameBoxApplication.showToast(R.string.tips_please_login);
                LoginActivity.start(this, regionCode);
            } else {
                refreshLayout.setRefreshing(true);
                refreshData();
            }
            userToken = UserSession.getToken(this);
        }else if(resumed && UserSession.isLoggedOut(this)){
            closePage();
        }

        resumed = true;
    }

    @Override
    protected void onDestroy() {
        if (fansWatcher != null) {
            fansWatcher.unregister();
            fansWatcher = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onBackClick() {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        closePage();
    }

    private void initViews() {
        emptyView = findViewById(R.id.list_empty);
        ((TextView) findViewById(R.id.list_empty_tips)).setText("你还没有粉丝哦，可以多留下你的精彩言论试试呢~");
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.public_refresh_scheme_backgroup_color);

        listView = (ListView) findViewById(R.id.user_list);

        footerView = LayoutInflater.from(this).inflate(R.layout.footer_public_list_loading, null);
        footerText = footerView.findViewById(R.id.footer_loading_txt);
        // The footer is an extra row, so an empty list reports a total of 1 to the scroll
        // listener.
        listView.addFooterView(footerView);
        fansAdapter = new FansAdapter(fans, this);
        listView.setAdapter(fansAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Example: with 25 rows including the footer, the first visible at 15 and 6 visible,
            // 25-15-6 = 4 is under 5, so loadNextPage runs; a total of 1 is only the footer and
            // loads nothing.
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // load the next page when fewer than 5 items remain below the visible ones
                if (!loadingMore && !refreshing && !noMoreData && totalItemCount != 1 && totalItemCount - firstVisibleItem - visibleItemCount < 5) {
                    loadNextPage();
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }
        });
    }

    /**
     * fansId is the cursor: 0 asks for the first page, and any other value continues after that
     * user id; each request asks for 20 entries.
     */
    private void requestFans(long fansId, int type, final LoadType loadType) {
        Map<String, String> params = new HashMap<>();
        params.put("listid", Long.toString(fansId));
        params.put("flag", Integer.toString(type));
        params.put("actiontype", Integer.toString(loadType.value));
        params.put("maxcount", Integer.toString(20));
        params.put("regioncode", regionCode);

        HttpClient.request(GameBoxApplication.getAppContext(), ApiUrls.USER_FANS_LIST, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object data, String region) {
                // The region is recorded before the flags are cleared, so anything opened
                // afterwards uses the latest server region.
                serverRegion = region;
                finishRequest();
                if(data instanceof JSONObject) {
                    GameListResponse.FansPage fansPage = new GameListResponse.FansPage((JSONObject) data);
                    showFans(fansPage);
                }

            }

            @Override
            public void onFailure(int responseCode, boolean needToast, int errorCode, String errorMsg) {
                finishRequest();
                LogUtil.e("UserFansListActivity", errorMsg);

                if (needToast) {
                    GameBoxApplication.showToast(errorMsg);
                }

                // Even on failure the empty view is updated to match whatever fans are already
                // listed.
                if(fans.isEmpty()){
                    emptyView.setVisibility(View.VISIBLE);
                }else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            // Clears only the flag that matches the captured load type, so a refresh finishing
            // cannot clear loadingMore, and the reverse.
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
    }

    private void followUser(final long userId, final int followFlag) {// flag: -1 unfollow, 1 follow
        // Login is checked before the pending guard, so a logged-out tap never sets followPending.
        if (UserSession.isLoggedOut(this)) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(this, serverRegion);
            return;
        }
        if (followPending) {
            return;
        }
        followPending = true;
        Map<String, String> params = new HashMap<>();
        params.put("followid", Long.toString(userId));
        params.put("flag", Integer.toString(followFlag));
        params.put("regioncode", serverRegion);

        HttpClient.request(this, ApiUrls.FOLLOW_USER, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object data, String content) {
                // On success, the shared followed-user state is reloaded through FollowManager;
                // this method does not edit the fans list itself.
                FollowManager.refresh(UserFansListActivity.this);

                // Only a follow shows a success toast; an unfollow finishes silently.
                if (followFlag == 1) {
                    GameBoxApplication.showToast("关注成功！");
                }
                followPending = false;
            }

            @Override
            public void onFailure(int responseCode, boolean needToast, int errorCode, String errorMsg) {
                if (needToast) {
                    GameBoxApplication.showToast(errorMsg);
                }
                followPending = false;
            }
        });
    }

    /**
     * The first page is always asked for with cursor 0 and flag 2.
     */
    private void refreshData() {
        refreshing = true;
        requestFans(0, 2, LoadType.REFRESH);
    }

    private void loadMoreData(long followId) {
        loadingMore = true;
        requestFans(followId, 2, LoadType.LOADMORE);
    }

    /**
     * Stops the spinner once the page load has ended; unlike finishRefresh, it leaves the loading
     * overlay alone.
     */
    private void finishLoadMore() {
        if (!loadingMore) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Ends both the spinner and the full-page loading overlay that onCreate showed.
     */
    private void finishRefresh() {
        if (!refreshing) {
            refreshLayout.setRefreshing(false);
            hideLoading();
        }
    }

    private void showFans(GameListResponse.FansPage fansPage) {
        if (fansPage != null && fansPage.getList() != null && fansPage.getList().getList() != null) {
            // The title comes from each response, so the server decides the page heading.
            setTitle(fansPage.getTitle());
            List<UserAccount> newFans = fansPage.getList().getList();
            for (UserAccount user : newFans) {
                // Each fan's follow state is set from the server's relation field before the rows
                // are shown.
                user.updateFollowState(user.getRelation());
            }

            if(fansPage.getList().getLoadType().equals(LoadType.LOADMORE)){
                fans.addAll(newFans);
            }else if(fansPage.getList().getLoadType().equals(LoadType.REFRESH)){
                fans.clear();
                fans.addAll(newFans);
            }

            // Computed for both refresh and load-more: with maxCount 20, a page of 20 keeps paging
            // on and a page of 7 stops it.
            noMoreData = newFans.size() < fansPage.getList().getMaxCount();

            footerText.setText(noMoreData ? R.string.string_footer_no_more : R.string.string_footer_loading);

            if (fans.size() > 0) {
                // The last fan's id becomes the cursor for the next load-more; an empty list keeps
                // the previous cursor and shows the no-data footer text.
                lastFollowId = fans.get(fans.size() - 1).getUserId();
            } else {
                footerText.setText(R.string.string_footer_no_date);
            }
            fansAdapter.notifyDataSetChanged();
        }

        // This runs even when the response had no list, so the empty view and footer always match
        // the current fans.
        if (fans.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            footerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    public void loadNextPage() {
        // A zero cursor means no fan has been listed yet, so only the spinner is stopped.
        if (lastFollowId == 0) {
            refreshLayout.setRefreshing(false);
        } else {
            loadMoreData(lastFollowId);
        }
    }

    @Override
    public void onFollowClick(UserAccount data) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        // Whether the fan is in FollowManager.followedUserIds decides the action: a followed fan is
        // unfollowed, and any other fan is followed.
        boolean alreadyFollowed = false;
        // A null or empty set treats the fan as not followed and sends a follow; otherwise the
        // whole set is scanned, comparing each Integer's int value with the fan's user id.
        if (FollowManager.followedUserIds != null && FollowManager.followedUserIds.size() > 0) {
            for (Integer followed : FollowManager.followedUserIds) {
                if (followed.intValue() == data.getUserId()) {
                    alreadyFollowed = true;
                }
            }
        }

        if (alreadyFollowed) {
            followUser(data.getUserId(), -1);
        } else {
            followUser(data.getUserId(), 1);
        }
    }

    @Override
    public void onUserClick(UserAccount data) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        // Opens the tapped fan's homepage with the server-reported region.
        UserHomepageActivity.launch(this, data.getUserId(), serverRegion);
    }
}
