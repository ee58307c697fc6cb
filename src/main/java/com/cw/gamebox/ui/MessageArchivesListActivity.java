/*
 * Shows a paged list of article messages for one app and card, fetched from the MESSAGE_ARCHIVES
 * endpoint. onCreate reads the launch extras and starts a refresh; pull-to-refresh repeats it
 * anchored on the first shown message id, and scrolling near the end calls loadMore anchored on
 * the last id. Both paths go through requestArchives, whose callback clears the matching in-flight
 * flag and passes the parsed response to bindArchives, which merges it into the list the adapter
 * shares. The region code returned by the server is kept for click reports and for navigation when
 * an item is tapped.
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
import com.cw.gamebox.adapter.MessageAdapter3;
import app.net.http.ErrorCodes;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.common.ViewUtils;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.Navigator;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.model.ArticleMessage;
import com.cw.gamebox.model.DynamicLinkInfo;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 *  消息文章列表页
 */
public class MessageArchivesListActivity extends BaseActivity2
        implements MessageAdapter3.MessageItemListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Sent as maxcount; bindArchives treats a page shorter than the response's max count as the
     * end of the data.
     */
    private static final Integer PAGE_SIZE          = 20;

    private View footerView;
    private TextView footerTextView;
    private SwipeRefreshLayout refreshLayout;
    private MessageAdapter3 adapter;
    /**
     * Set by bindArchives from page sizes; while true, scrolling no longer triggers loadMore.
     */
    private boolean noMoreData                      = false;
    private List<ArticleMessage> archives           = new ArrayList<>();
    /**
     * refreshing and loadingMore are set before a request and cleared in finishRequest; onScroll
     * starts no load-more while either is set.
     */
    private boolean refreshing                      = false;
    private boolean loadingMore                     = false;
    /**
     * Ids of the first and last item after each bind; 0 means nothing has loaded yet. Refresh
     * requests send the first id, load-more requests send the last.
     */
    private int firstMessageId                      = 0;
    private int lastMessageId                       = 0;
    private int appId                               = 0;
    private int archivesCardId                      = 0;

    private String topbarTitle                      = "";
    /**
     * Sent with every list request; stays "0" unless a non-null extra replaces it.
     */
    private String regionCode                       = "0";
    /**
     * Replaced by the region code of each successful list response and used for click reports and
     * navigation.
     */
    private String regionCodeFromServer             = "0";

    /**
     * The region code and title extras are only added when non-empty, so onCreate otherwise keeps
     * its defaults.
     */
    public static void launch(Context context, int appId, int cardId, String regioncode, String titlebar) {
        Intent intent = new Intent(context, MessageArchivesListActivity.class);
        intent.putExtra("AppID", appId);
        intent.putExtra("ArchivesCardID", cardId);
        if (!TextUtils.isEmpty(regioncode)) {
            intent.putExtra("regioncode", regioncode);
        }
        if (!TextUtils.isEmpty(titlebar)) {
            intent.putExtra("TopbarTitle", titlebar);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_archives_list);

        setPageId("51");
        setRightButtonVisibility(View.GONE);

        initViews();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("regioncode")) {
                String tmpRegionCode = bundle.getString("regioncode");
                if (tmpRegionCode != null) {
                    regionCode          = bundle.getString("regioncode");
                }
            }
            if (bundle.containsKey("AppID")) {
                appId                   = bundle.getInt("AppID", 0);
            }
            if (bundle.containsKey("ArchivesCardID")) {
                archivesCardId          = bundle.getInt("ArchivesCardID", 0);
            }
            // If this extra is absent topbarTitle stays empty, which lets bindArchives fall back
            // to the title sent by the server.
            if (bundle.containsKey("TopbarTitle")) {
                topbarTitle             = bundle.getString("TopbarTitle", "文章");
            }
        }

        setTitle(topbarTitle);

        // The first load shows both the full-page progress and the swipe spinner, and is anchored
        // on message id 0 since nothing is loaded yet.
        findViewById(R.id.refresh_progress).setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(true);
        requestRefresh(firstMessageId, appId, archivesCardId);

    }

    private void initViews() {

        setSecondRightButtonVisibility(View.GONE);
        setSecondRightButtonVisibility(View.GONE);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.public_refresh_scheme_backgroup_color);

        ListView listView = (ListView) findViewById(R.id.message_archives_list);
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_public_list_loading, null);
        footerTextView = (TextView) footerView.findViewById(R.id.footer_loading_txt);
        listView.addFooterView(footerView);
        adapter = new MessageAdapter3(archives, this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // do nothing
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads more when fewer than 5 rows remain below the visible ones. Example: 25
                // rows (24 items plus footer), first visible 12, 10 visible gives 3, so loadMore
                // runs. A total of 1 means only the footer is present, which is skipped.
                if (!loadingMore && !refreshing && !noMoreData && totalItemCount != 1
                        && totalItemCount - firstVisibleItem - visibleItemCount < 5) {
                    loadMore();
                }
            }
        });
    }

    private void requestRefresh(int id, int app_id, int card_id){
        refreshing = true;
        requestArchives(id, app_id, card_id, LoadType.REFRESH);
    }

    private void requestLoadMore(int id, int app_id, int card_id) {
        loadingMore = true;
        requestArchives(id, app_id, card_id, LoadType.LOADMORE);
    }

    /**
     * Only called from finishRequest after loadingMore has been cleared, so there it stops the
     * swipe spinner.
     */
    private void stopRefreshIfNotLoadingMore() {
        if (!loadingMore) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Hides the swipe spinner and the full-page progress once the refresh flag has been cleared.
     */
    private void hideRefreshProgress() {
        if (!refreshing) {
            refreshLayout.setRefreshing(false);
            ViewUtils.hideProgress(findViewById(R.id.refresh_progress));
        }
    }

    /**
     * Responses missing any list level are ignored. Load-more pages are appended; a page shorter
     * than maxCount marks the end. For a refresh, a full page clears the list and replaces it,
     * while a short page is prepended to what is shown. Example: with maxCount 20 and 30 items
     * shown, a refresh returning 5 gives 35 items; returning 20 gives exactly those 20.
     */
    private void bindArchives(GameListResponse.MessageListResponse rsp) {
        if (rsp == null || rsp.getList() == null || rsp.getList().getList() == null) {
            return;
        }

        if (TextUtils.isEmpty(topbarTitle) && !TextUtils.isEmpty(rsp.getTitle())) {
            setTitle(rsp.getTitle());
        }

        footerView.setVisibility(View.VISIBLE);
        if (rsp.getList().getLoadType().equals(LoadType.LOADMORE)) {
            // 加载更多
            noMoreData = rsp.getList().getList().size() < rsp.getList().getMaxCount();
            archives.addAll(rsp.getList().getList());
        } else if (rsp.getList().getLoadType().equals(LoadType.REFRESH)) {
            // 首次加载
            if (rsp.getList().getList().size() < rsp.getList().getMaxCount()) {
                // A short first page with nothing shown means there is no more data to page in.
                if( archives.size() == 0 ){
                    noMoreData = true;
                }
            }
            else{
                archives.clear();
                if(archives.size() == 0) {
                    noMoreData = false;
                }
            }
            archives.addAll(0, rsp.getList().getList());
        }
        // Footer shows end-of-list or loading text, overridden below with the no-data text when
        // the list is empty.
        footerTextView.setText(noMoreData ? R.string.string_footer_no_more : R.string.string_footer_loading);
        if (archives.size()>0) {
            // These ids anchor the next refresh and load-more requests.
            firstMessageId = archives.get(0).getId();
            lastMessageId = archives.get(archives.size()-1).getId();
        } else {
            footerTextView.setText(R.string.string_footer_no_date);
        }
        // The adapter holds this same list object, so a notify is enough to redraw.
        adapter.notifyDataSetChanged();

    }

    private void requestArchives(int id, int app_id, int card_id, final LoadType loadType) {
        Map<String, String> params = new HashMap<>();
        params.put("regioncode", regionCode);
        params.put("messageid", Integer.toString(id));
        params.put("appid", Integer.toString(app_id));
        params.put("cardid", Integer.toString(card_id));
        // actiontype tells the server the direction of paging, relative to messageid.
        params.put("actiontype", Integer.toString(loadType.value));
        params.put("maxcount", Integer.toString(PAGE_SIZE));
        HttpClient.request(this, ApiUrls.MESSAGE_ARCHIVES, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object data, String region_code) {
                // Runs first so the in-flight flag is cleared even when the data is not a
                // JSONObject.
                finishRequest();
                regionCodeFromServer = region_code;
                if (data instanceof JSONObject) {
                    GameListResponse.MessageListResponse rsp = new GameListResponse.MessageListResponse((JSONObject)data);
                    bindArchives(rsp);
                }
            }

            @Override
            public void onFailure(int statusCode, boolean serverFailure, int errCode, String msg) {
                finishRequest();
                LogUtil.e("MessageArchivesListActivity", msg);
                // Only these two error codes show a toast; any other failure is just logged.
                if (errCode == ErrorCodes.NETWORK_UNAVAILABLE) {
                    GameBoxApplication.showToast(msg);
                } else if (errCode == ErrorCodes.NETWORK_REQUEST_FAILED) {
                    GameBoxApplication.showToast("服务器连接失败");
                }
            }

            // Uses the loadType captured by this request to decide which flag and indicator to
            // reset.
            private void finishRequest() {
                if (loadType.equals(LoadType.REFRESH)) {
                    refreshing = false;
                    hideRefreshProgress();
                } else if (loadType.equals(LoadType.LOADMORE)) {
                    loadingMore = false;
                    stopRefreshIfNotLoadingMore();
                }
            }
        });
    }

    @Override
    public void onRefresh() {

        // Anchored on the current first id; a full page in the response replaces the whole list.
        requestRefresh(firstMessageId, appId, archivesCardId);

    }

    public void loadMore() {
        // lastMessageId 0 means no page has been bound, so there is no anchor to page from and
        // only the spinner is stopped.
        if (lastMessageId == 0) {
            // 数据还未加载成功,直接取消显示刷新控件
            refreshLayout.setRefreshing(false);
        } else {
            requestLoadMore(lastMessageId, appId, archivesCardId);
        }
    }

    @Override
    protected void onRightButtonClick() {

    }

    @Override
    protected void onBackClick() {
        // ClickGuard drops clicks that come too soon after an earlier one.
        if (!com.cw.gamebox.common.ClickGuard.isClickAllowed()) {
            return;
        }
        closePage();
    }

    @Override
    protected void onSecondRightButtonClick() {

    }

    protected void onExtraButtonClick() {

    }

    /**
     * 上报消息点击事件
     */
    private void reportClick(int msgId, int topicId, int typeId, String title) {
        Map<String, String> params = new HashMap<>();
        params.put("msgid", Integer.toString(msgId));
        params.put("topicid", Integer.toString(topicId));
        params.put("typeid", Integer.toString(typeId));
        params.put("position", Integer.toString(5));
        params.put("title", title);
        params.put("regioncode", regionCodeFromServer);
        // Fire-and-forget: with no callback the response is not handled.
        HttpClient.request((Context) this, ApiUrls.REPORT_CLICK, params, (ResponseCallback) null);
    }

    @Override
    public void onItemClick(ArticleMessage message) {
        if (!com.cw.gamebox.common.ClickGuard.isClickAllowed()) {
            return;
        }
        if (message != null) {
            DynamicLinkInfo.AttachmentInfo attach = message.getLinkInfo();
            // Messages without link info do nothing: no report and no navigation.
            if (attach != null) {
                // 上报消息点击
                reportClick(message.getId(), message.getTopicId(), message.getTypeId(), message.getTitle());
                Navigator.open(this, null, null, attach.getType(), attach.getValue(), regionCodeFromServer);
            }
        }
    }
}
