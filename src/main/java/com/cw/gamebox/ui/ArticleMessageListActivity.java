/*
 * Shows the signed-in user's message list for one region, paging it from the MESSAGE_LIST endpoint
 * and routing taps to essay, reply, user or VIP screens. onCreate and onResume check the session
 * and either send the user to login or start a refresh. refresh and the scroll listener's
 * tryLoadMore both go through requestMessages, whose callback clears the refreshing or loadingMore
 * flag and hands the parsed result to applyResult. applyResult merges pages into the items list
 * that the adapter draws and records lastMessageId as the cursor for the next page. The two flags
 * stop the scroll listener from starting another page while a request is in flight, and
 * applyResult drops a page that arrives during a refresh.
 */
package com.cw.gamebox.ui;

import android.app.Activity;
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
import com.cw.gamebox.adapter.MessageAdapter2;
import com.cw.gamebox.config.AppConstants;
import com.cw.gamebox.net.api.ApiUrls;
import app.net.http.ErrorCodes;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.common.ClickGuard;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.ViewUtils;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.model.MessageItem;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ArticleMessageListActivity extends BaseActivity2 implements MessageAdapter2.OnMessageItemListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Opens this screen with the region code in the "regioncode" extra, which onCreate reads back.
     */
    public static void start(Activity cxt, String regionCode) {
        Intent intent = new Intent(cxt, ArticleMessageListActivity.class);
        intent.putExtra("regioncode", regionCode);
        cxt.startActivity(intent);
    }

    private SwipeRefreshLayout refreshLayout;
    private View footerView;
    private TextView footerTextView;
    private MessageAdapter2 adapter;
    private String currentUserId;
    /**
     * Set once a page comes back shorter than requested; it blocks further load-more and switches
     * the footer text.
     */
    private boolean noMoreData = false;
    /**
     * The adapter is given this same list, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private List<MessageItem> items = new ArrayList<>();
    private static final Integer pageSize = 20;
    private boolean refreshing = false;
    private boolean loadingMore = false;
    /**
     * Message id of the last loaded row, sent as msgid to fetch the page after it; 0 means nothing
     * has been loaded yet.
     */
    private int lastMessageId = 0;
    /**
     * Falls back to "0" when no region extra is passed.
     */
    private String regionCode = "0";
    /**
     * Tag from the latest successful response, forwarded to every screen this one opens.
     */
    private String responseTag = "0";
    private boolean hasResumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_message_list);
        setPageId("62");
        setRightButtonVisibility(View.GONE);
        initViews();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A null value is also ignored, so regionCode keeps its default.
            if (bundle.containsKey("regioncode") && bundle.getString("regioncode") != null) {
                this.regionCode = bundle.getString("regioncode");
            }
        }

        setTitle("消息中心");

        currentUserId = UserSession.getUserId(this);
        // With no user id the list is not requested, and the login screen is opened instead.
        if (TextUtils.isEmpty(currentUserId)) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(this,regionCode);
        } else {
            findViewById(R.id.refresh_progress).setVisibility(View.VISIBLE);
            refreshLayout.setRefreshing(true);
            refresh();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Detects an account switch made while this screen was in the background by comparing the
        // remembered id with the session.
        if (!currentUserId.equals(UserSession.getUserId(this))) {
            //切换账号了
            if (UserSession.isLoggedOut(this)) {
                //没登录账号,通知去登录
                GameBoxApplication.showToast(R.string.tips_please_login);
                LoginActivity.start(this,regionCode);
            } else {
                //登录账号了,刷新列表
                items.clear();
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(true);
                refresh();
            }
            // Stored after either branch, so the next resume compares against the current account.
            currentUserId = UserSession.getUserId(this);
        } else {
            // Skipped on the first resume, which follows onCreate directly; otherwise a user just
            // sent to login from onCreate would have this page closed at once.
            if (hasResumed) {
                if (UserSession.isLoggedOut(this)) {
                    //已退出登录,关闭页面
                    closePage();
                }
            }
        }

        hasResumed = true;
    }

    private void initViews() {
        setCloseButtonVisibility(View.GONE);
        setSecondRightButtonVisibility(View.GONE);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.public_refresh_scheme_backgroup_color);
        ListView listView = (ListView) findViewById(R.id.listview);
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_public_list_loading, null);
        footerTextView = (TextView) footerView.findViewById(R.id.footer_loading_txt);
        listView.addFooterView(footerView);
        listView.setAdapter(adapter = new MessageAdapter2(items, this));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {//listview 上滑到最下面事件

                // totalItemCount includes the footer view, so a count of 1 means only the footer
                // is shown. Loading starts when fewer than 5 rows lie below the visible window:
                // with 20 messages plus the footer, 21 total - 14 first - 5 visible = 2, which
                // triggers tryLoadMore.
                if (!loadingMore && !refreshing && !noMoreData && totalItemCount != 1 && totalItemCount - firstVisibleItem - visibleItemCount < 5) {
                    tryLoadMore();//上拉加载更多
                }
            }
        });
    }

    /**
     * Empties the list at once and asks for the first page with msgid 0; applyResult fills it
     * again.
     */
    private void refresh() {
        items.clear();
        adapter.notifyDataSetChanged();
        refreshing = true;
        requestMessages(0, LoadType.REFRESH);
    }

    private void loadMore(int id) {

        loadingMore = true;
        requestMessages(id, LoadType.LOADMORE);
    }
    /**
     * Stops the spinner only after the request callback has cleared loadingMore.
     */
    private void finishLoadMore() {
        if (!loadingMore) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Works like finishLoadMore but for a refresh, and also hides the centered progress view that
     * onCreate shows.
     */
    private void finishRefresh() {
        if (!refreshing) {
            refreshLayout.setRefreshing(false);
            ViewUtils.hideProgress(findViewById(R.id.refresh_progress));
        }
    }

    private void applyResult(GameListResponse.MessageResult result) {
        // A result without an inner list is ignored, leaving items, footer and flags unchanged.
        if (result != null && result.getList() != null && result.getList().getList() != null) {
            if (!TextUtils.isEmpty(result.getTitle())) {
                setTitle(result.getTitle());
            }
            footerView.setVisibility(View.VISIBLE);
            if (result.getList().getLoadType().equals(LoadType.LOADMORE)) {
                // A page requested before a refresh began would be appended to the freshly cleared
                // list, so it is dropped.
                if (refreshing) {
                    return;
                }
                // A short page ends paging: with maxCount 20, a page of 12 sets noMoreData, while
                // a page of 20 leaves it false.
                noMoreData = result.getList().getList().size() < result.getList().getMaxCount();
                items.addAll(result.getList().getList());
            } else if (result.getList().getLoadType().equals(LoadType.REFRESH)) {
                AppConstants.setMessageReadTime(AppConstants.currentTime());
                // A short first page marks the end only while the list is still empty; a full page
                // (for example 20 of 20) clears the list and re-enables paging before the new rows
                // are put at the front.
                if (result.getList().getList().size() < result.getList().getMaxCount()) {
                    if (items.size() == 0) {
                        noMoreData = true;
                    }
                } else {
                    items.clear();
                    if (items.size() == 0) {
                        noMoreData = false;
                    }
                }
                items.addAll(0, result.getList().getList());
            }
            footerTextView.setText(noMoreData ? R.string.string_footer_no_more : R.string.string_footer_loading);

            // The cursor comes from the last row, so the next load-more asks for messages after
            // it; an empty list shows the no-data footer instead.
            if (items.size() > 0) {
                lastMessageId = items.get(items.size() - 1).getMessageId();
            } else {
                footerTextView.setText(R.string.string_footer_no_date);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 请求页面数据
     */
    private void requestMessages(int id, final LoadType loadType) {
        // msgid is the paging cursor (0 on refresh), actiontype carries the LoadType value, and
        // maxcount is the page size of 20.
        Map<String, String> map = new HashMap<>();
        map.put("regioncode", regionCode);
        map.put("msgid", Integer.toString(id));
        map.put("actiontype", Integer.toString(loadType.value));
        map.put("maxcount", Integer.toString(pageSize));
        HttpClient.request(this, ApiUrls.MESSAGE_LIST, map, new ResponseCallback() {
            @Override
            public void onSuccess(Object o, String tag) {
                // Flags are cleared before parsing, so a response that is not a JSONObject still
                // lets the next request start.
                resetLoadingState();
                responseTag = tag;
                if (o instanceof JSONObject) {
                    JSONObject obj = (JSONObject) o;
                    GameListResponse.MessageResult result = new GameListResponse.MessageResult(obj);
                    applyResult(result);
                }
            }

            @Override
            public void onFailure(int code, boolean network, int error, String msg) {
                resetLoadingState();
                LogUtil.e("ArticleMessageListActivity", msg);
                // Server messages are shown as sent, a failed connection gets a fixed toast, and
                // other errors are only logged.
                if (error == ErrorCodes.SERVER_MESSAGE) {
                    GameBoxApplication.showToast(msg);
                } else if (error == ErrorCodes.NETWORK_REQUEST_FAILED) {
                    GameBoxApplication.showToast("服务器连接失败");
                }
            }

            //重置刚才的操作类型
            private void resetLoadingState() {
                // Only the flag for this request's type is cleared, so a refresh and a load-more
                // that overlap each end their own state.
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

    @Override
    public void onRefresh() {
        refresh();
    }

    protected void onBesideLeftClick() {

    }

    public void tryLoadMore() {
        // With no rows loaded there is no cursor, so the spinner is stopped instead of sending a
        // request.
        if (lastMessageId == 0) {
            refreshLayout.setRefreshing(false);
        } else {
            loadMore(lastMessageId);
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
    protected void onSecondRightButtonClick() {

    }

    protected void onMenuClick() {

    }

    @Override
    public void openUserHomepage(MessageItem item) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        if (item == null) {
            return;
        }

        UserHomepageActivity.launch(this, item.getUserId(), responseTag);
    }

    @Override
    public void onItemClick(MessageItem item) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        if (item == null) {
            return;
        }
        int msgId = item.getRelatedId();

        // Picks the target screen by message type: several types open the related id as an essay,
        // some open the reply list at a reply or comment id, one opens the sender's homepage, two
        // do nothing, and any other type falls back to the message's essay.
        switch (item.getType()) {
            case 1:
            case 2:
            case 7:
            case 8:
            case 9:
            case 12:
            case 13:
            case 15:
                EssayInfoActivity.openById(this, msgId, responseTag);
                break;
            case 3:
            case 5:
            case 6:
            case 14:
                ArticleReplyListActivity.startWithReplyId(this, item.getEssayId(), 0, msgId, responseTag);
                break;
            case 4:
                ArticleReplyListActivity.startWithCommentId(this, item.getEssayId(), msgId, responseTag);
                break;
            case 10:
                UserHomepageActivity.launch(this, item.getUserId(), responseTag);
                break;
            case 11:
            case 16:
                break;
            default:
                EssayInfoActivity.openById(this, item.getEssayId(), responseTag);
                break;
        }
    }

    @Override
    public void onEssayClick(MessageItem item) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        if (item == null) {
            return;
        }
        // Messages without a positive essay id do nothing.
        if (item.getEssayId() > 0) {
            EssayInfoActivity.openById(this, item.getEssayId(), responseTag);
        }
    }

    @Override
    public void onVipClick(MessageItem item) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        VipCenterActivity.start(ArticleMessageListActivity.this, responseTag);
    }
}
