/*
 * Paged list of member activities. After a token check on create, refreshData requests the first
 * page; the scroll listener asks for the next page, keyed by the last item's id, when fewer than
 * five rows remain below the visible ones and no load is running. Both go through
 * requestActivityList, whose callback clears the refreshing or loadingMore flag for its load type
 * and hands the parsed reply to handleListResult. handleListResult appends or prepends rows and
 * updates noMoreData, the footer and lastItemId. refreshCount lets a refresh discard load-more
 * replies that were requested before it, and onResume refreshes or closes the page when the login
 * state has changed.
 */
package com.cw.gamebox.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.adapter.ActivityAdapter;
import com.cw.gamebox.net.api.ApiUrls;
import app.net.http.ErrorCodes;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.common.ClickGuard;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.ViewUtils;
import com.cw.gamebox.model.ActivityData;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VipActivityListActivity extends BaseActivity2 implements AdapterView
        .OnItemClickListener,SwipeRefreshLayout
        .OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    private View footerView;
    private TextView footerText;
    private ActivityAdapter adapter;

    /**
     * Page size sent to the server as "maxcount".
     */
    private static final Integer pageSize = 20;
    /**
     * Set from the size of each reply; while true the scroll listener stops asking for more pages.
     */
    private boolean noMoreData = false;

    private List<ActivityData> dataList =
            new ArrayList<ActivityData>();
    private boolean refreshing = false;
    private boolean loadingMore = false;
    /**
     * Id of the last row shown, used as the cursor for the next page; 0 means nothing is loaded,
     * so loadNextPage sends no request.
     */
    private int lastItemId = 0;
    /**
     * Incremented on each refresh; a load-more page requested before the latest refresh is dropped.
     */
    private int refreshCount = 0;
    /**
     * Token captured on create and refreshed in onResume; a mismatch there means the account
     * changed while the page was hidden.
     */
    private String userToken;
    private String regionCode = "0";

    /**
     * Tag of the latest successful reply, passed to WebActivity when a row is opened.
     */
    private String lastResponseTag = "0";
    /**
     * False until the first onResume finishes, so the logged-out close check runs only on later
     * resumes.
     */
    private boolean resumed = false;

    public static void start(Activity activity, String regionCode) {

        Intent intent = new Intent(activity, VipActivityListActivity.class);
        intent.putExtra("regioncode", regionCode);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_vip_activity_list);
        setPageId("64");
        setSecondRightButtonVisibility(8);
        initViews();
        Bundle extras = getIntent().getExtras();

        if (extras != null && extras.containsKey("regioncode")) {

            if (extras.getString("regioncode") != null) {
                regionCode = extras.getString("regioncode");
            }
        }

        setTitle("会员活动");

        // With no token, the page sends the user to login and makes no request; otherwise the
        // spinners are shown before the first refresh.
        userToken = UserSession.getToken(this);
        if (TextUtils.isEmpty(userToken)) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(this, regionCode);
        } else {
            findViewById(R.id.refresh_progress).setVisibility(View.VISIBLE);
            refreshLayout.setRefreshing(true);
            refreshData();
        }
    }

    protected void onResume() {
        super.onResume();

        // On a token change, a logged-out user goes to login, and a logged-in one gets the list
        // cleared and reloaded; the stored token is updated in both cases.
        if (!userToken.equals(UserSession.getToken(this))) {
            if (UserSession.isLoggedOut(VipActivityListActivity.this)) {
                GameBoxApplication.showToast(R.string.tips_please_login);
                LoginActivity.start(this, regionCode);
            } else {
                dataList.clear();
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(true);
                refreshData();
            }
            userToken = UserSession.getToken(this);

        } else if (resumed) {

            // With the same token, a later resume closes the page if the session is now logged
            // out.
            if (UserSession.isLoggedOut(VipActivityListActivity.this)) {
                closePage();
            }
        }

        resumed = true;
    }

    private void initViews() {

        setCloseButtonVisibility(View.GONE);
        hideLoading();

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color
                .public_refresh_scheme_backgroup_color);

        final ListView listView = (ListView) findViewById(R.id.listview);

        footerView = LayoutInflater.from(this).inflate(R.layout.footer_public_list_loading,
                null);
        footerText = (TextView) footerView.findViewById(R.id.footer_loading_txt);
        listView.addFooterView(footerView);
        adapter = new ActivityAdapter(dataList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                // The empty branches skip loading while a request runs or the end was reached, and
                // when the only row is the footer. Example: 21 rows (20 items plus footer), first
                // visible 14 and 5 visible leaves 2, which is below 5, so the next page loads.
                if (loadingMore || refreshing || noMoreData) {

                } else if (totalItemCount == 1) {

                } else if (totalItemCount - firstVisibleItem - visibleItemCount < 5) {

                    loadNextPage();
                }
            }
        });
    }

    /**
     * refreshCount is bumped before the request, so load-more replies already in flight no longer
     * match and are dropped.
     */
    private void refreshData() {
        refreshCount++;
        dataList.clear();
        adapter.notifyDataSetChanged();
        refreshing = true;
        requestActivityList(0, LoadType.REFRESH);
    }

    private void loadMore(int lastItemId) {
        loadingMore = true;
        requestActivityList(lastItemId, LoadType.LOADMORE);
    }

    /**
     * Stops the swipe spinner only once no load-more is running.
     */
    private void hideLoadMoreIndicator() {
        if (!loadingMore) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Stops the swipe spinner and hides the centered progress view once no refresh is running.
     */
    private void hideRefreshIndicator() {
        if (!refreshing) {
            refreshLayout.setRefreshing(false);
            View refreshIndicator = findViewById(R.id.refresh_progress);
            ViewUtils.hideProgress(refreshIndicator);
        }
    }

    /**
     * Replies without a list are ignored entirely, leaving rows, footer and lastItemId as they
     * were.
     */
    private void handleListResult(GameListResponse.ActivityResponse response) {

        if (response != null && response.getList() != null && response.getList().getList() !=
                null) {

            if (!TextUtils.isEmpty(response.getTitle())) {
                setTitle(response.getTitle());
            }

            footerView.setVisibility(View.VISIBLE);
            if (response.getList().getLoadType().equals(LoadType.LOADMORE)) {
                // A load-more page shorter than the server's max count means the end was reached,
                // e.g. 12 of 20; the rows are appended at the end.
                noMoreData = response.getList().getList().size() < response.getList().getMaxCount() ? true : false;
                dataList.addAll(response.getList().getList());

            } else {

                // A full refresh page clears noMoreData and the list. A short page sets noMoreData
                // only when no rows are held, so existing rows are kept after the new ones. The
                // page is then inserted at the front.
                if (response.getList().getLoadType().equals(LoadType.REFRESH)) {
                    if (response.getList().getList().size() < response.getList().getMaxCount()) {
                        if (dataList.size() == 0) {
                            noMoreData = true;
                        }
                    } else {
                        noMoreData = false;
                        dataList.clear();
                    }
                    dataList.addAll(0, response.getList().getList());
                }
            }
            footerText.setText(noMoreData ? R.string.string_footer_no_more : R.string
                    .string_footer_loading);

            // The next cursor is the id of the last row; an empty list shows the no-data footer
            // instead.
            if (dataList.size() > 0) {
                lastItemId = dataList.get(dataList.size() - 1).getId();
            } else {
                footerText.setText(R.string.string_footer_no_date);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void requestActivityList(final int lastItemId, final LoadType loadType) {

        final Map<String, String> params = new HashMap<String, String>();
        // Snapshot of refreshCount at send time, compared in the callback to spot a refresh made
        // while the request was pending.
        final int requestRefreshCount = refreshCount;

        params.put("regioncode", regionCode);
        // "actid" is the cursor (0 for a refresh) and "actiontype" is the load type's numeric
        // value.
        params.put("actid", Integer.toString(lastItemId));
        params.put("actiontype", Integer.toString(loadType.value));
        params.put("maxcount", Integer.toString(pageSize));

        HttpClient.request(VipActivityListActivity.this, ApiUrls.VIP_ACTIVITY_LIST,
                params, new ResponseCallback() {

                    @Override
                    public void onSuccess(Object data, String responseTag) {

                        dismissLoading();
                        lastResponseTag = responseTag;
                        if (data instanceof JSONObject) {

                            GameListResponse.ActivityResponse response = new GameListResponse
                                    .ActivityResponse((JSONObject) data);

                            // Refresh replies are always handled. A load-more reply is handled
                            // only if no refresh happened since it was sent: one sent at count 3
                            // is dropped after a pull-to-refresh raises the count to 4.
                            if (!loadType.equals(LoadType.LOADMORE)
                                    || requestRefreshCount == refreshCount) {
                                handleListResult(response);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, boolean showFullMessage, int errorTag,
                                          String errorMessage) {

                        dismissLoading();
                        LogUtil.e("VipActivityListActivity", errorMessage);

                        // Only server-message and connection-failure errors show a toast; other
                        // failures are only logged.
                        if (errorTag == ErrorCodes.SERVER_MESSAGE) {
                            GameBoxApplication.showToast(errorMessage);
                        } else if (errorTag == ErrorCodes.NETWORK_REQUEST_FAILED) {
                            GameBoxApplication.showToast("服务器连接失败");
                        }
                    }

                    // Runs on success and on failure, clearing only the flag for this request's
                    // load type so the other kind of load can proceed.
                    private void dismissLoading() {

                        if (loadType.equals(LoadType.REFRESH)) {
                            refreshing = false;
                            hideRefreshIndicator();
                        } else if (loadType.equals(LoadType.LOADMORE)) {
                            loadingMore = false;
                            hideLoadMoreIndicator();
                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    /**
     * Called from the scroll listener; with no cursor it only stops the spinner.
     */
    public void loadNextPage() {
        if (lastItemId == 0) {
            refreshLayout.setRefreshing(false);
        } else {
            loadMore(lastItemId);
        }
    }

    @Override
    protected void onBackClick() {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        closePage();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        // The item comes from the list's own adapter, so the position counts the footer row; items
        // that are not ActivityData are ignored.
        Object object = parent.getAdapter().getItem(position);
        if (object instanceof ActivityData) {

            ActivityData activityItem = (ActivityData) object;

            if (!TextUtils.isEmpty(activityItem.getUrl())) {
                // Rows with an empty URL do nothing; others open in WebActivity with the latest
                // response tag.
                WebActivity.start(this, activityItem.getUrl(), lastResponseTag, null, 0, false);
            }
        }
    }

    protected void onRefreshClick() {
    }

    @Override
    protected void onRightButtonClick() {
    }

    @Override
    protected void onSecondRightButtonClick() {
    }

}
