/*
 * Shows a pageable list of gift packs for one module, fetched over HTTP, with swipe-to-refresh at
 * the top and automatic loading of the next page near the bottom. onCreate reads the region, title
 * and module id from the intent and starts the first refresh. refresh and loadMore set an
 * in-flight flag and call requestGifts, whose callback clears that flag before handleResponse
 * merges the new items into the shared gifts list that the adapter renders. firstId and lastId,
 * taken from the ends of that list, are the cursors for the next refresh and load-more requests.
 * Tapping a row opens the gift pack detail list for that app.
 */
package com.cw.gamebox.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.adapter.GiftPackListAdapter;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.common.ClickGuard;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.ViewUtils;
import com.cw.gamebox.model.GameInfo2;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.model.GiftPackItem;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GameGiftPackListActivity extends BaseActivity2 implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    private LinearLayout emptyLayout;
    private SwipeRefreshLayout refreshLayout;

    private GiftPackListAdapter adapter;

    private View footerView;
    private TextView footerText;

    /**
     * Set from the size of the last page; while true the scroll listener stops asking for more
     * pages and the footer shows the no-more text.
     */
    private boolean hasNoMore = false;
    /**
     * Backing list owned by the adapter; handleResponse mutates it in place and then calls
     * notifyDataSetChanged, so it must never be reassigned.
     */
    private List<GiftPackItem> gifts = new ArrayList<>();

    /**
     * In-flight flags, set before a request and cleared in resetLoading; the scroll listener
     * checks both so at most one page request runs from scrolling at a time.
     */
    private boolean isRefreshing = false;
    private boolean isLoadingMore = false;

    /**
     * App ids of the first and last list items; 0 means nothing is loaded yet, which is why the
     * first refresh sends 0 and loadNextPage refuses to page.
     */
    private int firstId = 0;
    private int lastId = 0;

    private int moduleId = 0;

    /**
     * regionCode comes from the intent and is sent with every request; responseRegionCode is the
     * one the server returns and is passed on to the detail page.
     */
    private String regionCode = "0";
    private String responseRegionCode = "0";

    /**
     * An empty title means none came with the intent, so handleResponse uses the title from the
     * first successful response.
     */
    private String title = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_giftpack_list);

        setPageId("24");

        setRightButtonVisibility(View.GONE);

        initViews();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // region code.
            if (bundle.containsKey("regioncode")) {
                if (bundle.getString("regioncode") != null) {
                    regionCode = bundle.getString("regioncode");
                }
            }

            if (bundle.containsKey("TopbarTitle")) {
                title = bundle.getString("TopbarTitle");
            }

            // game module id
            if (bundle.containsKey("GameGiftPackModuleID")) {
                moduleId = bundle.getInt("GameGiftPackModuleID");
            }
        }

        setTitle(title);

        // Shows the centre progress view and the swipe spinner together; hideRefreshProgress
        // clears both once the initial refresh finishes.
        findViewById(R.id.refresh_progress).setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(true);
        // firstId is still 0 here, so the first request asks from the start.
        refresh(firstId);
    }

    private void initViews() {
        setCloseButtonVisibility(View.GONE);
        setSecondRightButtonVisibility(View.GONE);

        emptyLayout = (LinearLayout) findViewById(R.id.giftpack_list_empty);
        TextView emptyTips = (TextView) findViewById(R.id.giftpack_list_empty_tips);
        emptyTips.setText(R.string.giftpack_list_empty_msg);

        // refresh
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.public_refresh_scheme_backgroup_color);

        // list.
        ListView listView = (ListView) findViewById(R.id.giftpack_list);
        // The footer is added before setAdapter, and the ListView counts it as one row of its own.
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_public_list_loading, null);
        footerText = (TextView)(footerView.findViewById(R.id.footer_loading_txt));
        listView.addFooterView(footerView);
        adapter = new GiftPackListAdapter(gifts);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Paging is skipped while any request is in flight or after the server signalled
                // the last page.
                if (!isLoadingMore && !isRefreshing && !hasNoMore) {
                    // A total of 1 is only the footer row, so an empty list never triggers
                    // load-more.
                    if (totalItemCount == 1) {
                        return;
                    }

                    // Load more when less than 5 items remain.
                    if (totalItemCount - firstVisibleItem - visibleItemCount < 5) {
                        // Example: 21 rows, first visible 10, 8 visible leaves 3 below, which is
                        // under 5, so the next page is requested.
                        loadNextPage();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
    }

    private void refresh(int fromId) {
        isRefreshing = true;
        requestGifts(fromId, moduleId, LoadType.REFRESH);
    }

    private void loadMore(int fromId) {
        isLoadingMore = true;
        requestGifts(fromId, moduleId, LoadType.LOADMORE);
    }

    /**
     * The spinner is cleared only when no refresh request is still marked in flight.
     */
    private void stopRefresh() {
        // Called after a load-more finishes; a refresh started meanwhile keeps its spinner
        // running.
        if (!isRefreshing) {
            // Stop the refresh animation.
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Used after a refresh; it also hides the centre progress view shown in onCreate.
     */
    private void hideRefreshProgress() {
        if (!isRefreshing) {
            // Stop the refresh animation.
            refreshLayout.setRefreshing(false);

            ViewUtils.hideProgress(findViewById(R.id.refresh_progress));
        }
    }

    /**
     * Merges a page into gifts according to its load type, updates the footer and cursors, and
     * always updates the empty view, even when the response is null.
     */
    private void handleResponse(GameListResponse.GiftPackListResponse response) {
        if (response != null && response.getList() != null && response.getList().getList() != null) {
            if (title.length() == 0) {
                setTitle(response.getTitle());
            }

            // The footer stays visible after any valid response so it can show the loading,
            // no-more or no-data text.
            footerView.setVisibility(View.VISIBLE);
            List<GiftPackItem> freshGifts = response.getList().getList();
            if (response.getList().getLoadType().equals(LoadType.LOADMORE)) {
                // Example: maxCount 10 and 6 items returned sets hasNoMore, stopping further
                // paging.
                hasNoMore = freshGifts.size() < response.getList().getMaxCount();

                // Drop entries that are already in the list.
                for (GiftPackItem oldGift : gifts) {
                    for (GiftPackItem newGift : freshGifts) {
                        if (newGift.getAppId() == oldGift.getAppId()) {
                            freshGifts.remove(newGift);
                            break;
                        }
                    }
                }

                gifts.addAll(freshGifts);
            } else if (response.getList().getLoadType().equals(LoadType.REFRESH)) {
                // A short refresh page is merged: old entries with the same app id are dropped and
                // the new ones go to the front. Example: gifts [A,B,C], fresh [C,D] gives
                // [C,D,A,B].
                if (freshGifts.size() < response.getList().getMaxCount()) {
                    if (gifts.size() == 0) {
                        // A short first page with nothing loaded means everything fits on one
                        // page.
                        hasNoMore = true;
                    } else {
                        for (GiftPackItem newGift : freshGifts) {
                            for (GiftPackItem oldGift : gifts) {
                                if (newGift.getAppId() == oldGift.getAppId()) {
                                    gifts.remove(oldGift);
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // A full refresh page replaces the whole list and re-enables paging.
                    gifts.clear();
                    if (gifts.size() == 0) {
                        hasNoMore = false;
                    }
                }
                gifts.addAll(0, freshGifts);
            }

            footerText
                    .setText(hasNoMore ? R.string.string_footer_no_more
                            : R.string.string_footer_loading);

            // The cursors move with the list ends, so onRefresh asks from the newest item and
            // loadNextPage from the oldest.
            if (gifts.size() > 0) {
                firstId = gifts.get(0).getAppId();
                lastId = gifts.get(gifts.size() - 1).getAppId();
            } else {
                // A successful response that leaves the list empty shows the no-data footer text
                // instead.
                footerText.setText(R.string.string_footer_no_date);
            }

            adapter.notifyDataSetChanged();
        }

        if (gifts.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    private void requestGifts(int fromId, int moduleId,
                             final LoadType loadType) {
        // maxcount, position and actiontype are fixed or enum-derived; appid is the cursor passed
        // in as fromId.
        Map<String, String> params = new HashMap<String, String>();
        params.put("regioncode", regionCode);
        params.put("appid", Integer.toString(fromId));
        params.put("maxcount", "0");
        params.put("position", "2");
        params.put("modelid", Integer.toString(moduleId));
        params.put("actiontype", Integer.toString(loadType.value));

        HttpClient.request(this, ApiUrls.GIFTPACK_MODULE, params,
                new ResponseCallback() {

                    @Override
                    public void onSuccess(Object object, String regioncode) {
                        // Clearing the in-flight flag first lets the spinner stop and paging
                        // resume even when the payload is not a JSONObject.
                        resetLoading();

                        // Saved for onItemClick, which forwards it to the detail page.
                        responseRegionCode = regioncode;
                        if (object instanceof JSONObject) {
                            GameListResponse.GiftPackListResponse response = new GameListResponse.GiftPackListResponse((JSONObject) object);
                            handleResponse(response);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, boolean isVisibleMsg, int errcode,
                                          String msg) {
                        resetLoading();

                        LogUtil.e("GameGiftPackListActivity", msg);
                        if (isVisibleMsg) {
                            GameBoxApplication.showToast(msg);
                        }

                        // On failure the list is left as it was; only the empty view is updated.
                        if (gifts.isEmpty()) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                    }

                    // Clears the flag for this request's own load type, then stops the matching
                    // spinner.
                    private void resetLoading() {
                        if (loadType.equals(LoadType.REFRESH)) {
                            isRefreshing = false;
                            hideRefreshProgress();
                        } else if (loadType
                                .equals(LoadType.LOADMORE)) {
                            isLoadingMore = false;
                            stopRefresh();
                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        refresh(firstId);
    }

    public void loadNextPage() {
        // Without a loaded last item there is no cursor to page from, so only the spinner is
        // stopped.
        if (lastId == 0) {
            refreshLayout.setRefreshing(false);
            return;
        }

        loadMore(lastId);
    }

    @Override
    public void onClick(View v) {
        // Every click handler here returns early when ClickGuard disallows the click.
        if(!ClickGuard.isClickAllowed()) {
            return;
        }

        if (v.getId() == R.id.btn_public_topbar_back
                || v.getId() == R.id.topbar_title) {
            closePage();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }

        // The adapter from parent also covers the footer row. The footer was added without data,
        // so tapping it yields no GiftPackItem and is ignored.
        Object obj = parent.getAdapter().getItem(position);
        if (obj == null || !(obj instanceof GiftPackItem)) {
            return;
        }

        GiftPackItem pack = (GiftPackItem) obj;
        if (pack == null) {
            return;
        }

        GameInfo2 gameInfo = new GameInfo2();
        gameInfo.setAppId(pack.getAppId());
        gameInfo.setName(pack.getName());
        gameInfo.setIconUrl(pack.getIconUrl());

        // Opens the gift pack list for the tapped app, using the app id and name as its id and
        // title.
        Intent intent = new Intent(this, GiftPackListActivity.class);
        intent.putExtra("AppID", pack.getAppId());
        intent.putExtra("GiftPackTagName", "0");
        intent.putExtra("GiftPackSearchWords", "");
        intent.putExtra("TopbarTitle", pack.getName());
        // Uses the region code from the last successful response, not the one from the intent.
        intent.putExtra("regioncode", responseRegionCode);
        startActivity(intent);
    }

    @Override
    protected void onBackClick() {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }

        closePage();
    }

    protected void onTitleClick() {

    }

    @Override
    protected void onRightButtonClick() {

    }

    @Override
    protected void onSecondRightButtonClick() {

    }

}
