/*
 * Shows an article's goods in a nested vertical list, paged from the goods list endpoint with
 * maxcount 20 in each request. The constructor builds the adapter, adds a scroll listener and
 * starts a refresh. refresh clears goods and asks for the first page with cursor 0, and scrolling
 * near the end asks for the page after lastGoodsId. onDataLoaded merges each response into goods,
 * sets hasNoMore from the page size against the server's maxCount, moves the cursor and sets the
 * adapter's footer text. isRefreshing and isLoadingMore stop a second request of the same kind
 * while one is running.
 */
package com.cw.gamebox.ui.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.adapter.ArticleGoodsListAdapter;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.model.ArticleGoods;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.view.nested.NestedChildRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ArticleGoodsListView extends NestedChildRecyclerView {

    private ArticleGoodsListAdapter adapter;
    private String regionCode;
    private ArticleGoodsListAdapter.GoodsActionListener adapterListener;
    private List<ArticleGoods> goods = new ArrayList<>();
    /**
     * Id of the last entry in goods, sent as goodid when loading the next page.
     */
    private int lastGoodsId;
    private long articleId;
    private boolean isRefreshing;
    private boolean isLoadingMore;
    private boolean hasNoMore;

    public ArticleGoodsListView(Context context, long articleId, String regionCode, ArticleGoodsListAdapter.GoodsActionListener actionListener) {
        super(context);
        this.articleId = articleId;
        this.adapterListener = actionListener;
        this.regionCode = regionCode;
        init();
    }

    /**
     * refresh is skipped while adapter is null, so setupRecyclerView must come first.
     */
    private void init() {
        setupRecyclerView();
        addScrollListener();
        refresh();
    }

    private void setupRecyclerView() {
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ArticleGoodsListAdapter(articleId, goods, regionCode, adapterListener);
        setAdapter(adapter);
    }

    private void addScrollListener() {
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checked on every scroll state change. With 40 adapter items and last visible
                // position 36, the gap of 4 triggers loadMore when nothing is loading and more
                // pages remain.
                boolean isLastPosition = getAdapterItemCount(ArticleGoodsListView.this) - findLastVisiblePosition(ArticleGoodsListView.this) < 5;
                if (!isLoadingMore && !isRefreshing && !hasNoMore && isLastPosition)
                    loadMore();
            }
        });
    }


    /**
     * Returns -1 for a missing or unsupported layout manager. For a StaggeredGridLayoutManager it
     * reads one last position per span into a two-slot array and keeps the larger.
     * setupRecyclerView installs a LinearLayoutManager, so that branch applies only if the manager
     * is replaced.
     */
    private int findLastVisiblePosition(RecyclerView recyclerView) {
        int lastVisiblePos = -1;
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm != null && lm instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) lm;
            lastVisiblePos = llm.findLastVisibleItemPosition();
        } else if (lm != null && lm instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager sgm = (StaggeredGridLayoutManager) lm;
            int[] poss = new int[2];
            sgm.findLastVisibleItemPositions(poss);
            lastVisiblePos = poss[0] > poss[1] ? poss[0] : poss[1];
        }

        return lastVisiblePos;
    }

    private int getAdapterItemCount(RecyclerView recyclerView) {
        if (recyclerView.getAdapter() != null)
            return recyclerView.getAdapter().getItemCount();
        return -1;
    }

    /**
     * Guarded against overlapping refreshes. The list is emptied on screen before the first page
     * is requested with cursor 0.
     */
    public void refresh() {
        if (!isRefreshing && adapter != null) {
            goods.clear();
            adapter.notifyDataSetChanged();
            resetScrollState();
            isRefreshing = true;
            requestGoods(0, LoadType.REFRESH);
        }
    }

    private void loadMore() {
        isLoadingMore = true;
        requestGoods(lastGoodsId, LoadType.LOADMORE);
    }

    private void onDataLoaded(GameListResponse.GoodsResponse response) {
        if (response != null && response.getList() != null && response.getList().getList() != null) {
            List<ArticleGoods> resultGoods = response.getList().getList();

            // A load-more page under maxCount ends paging and is appended with a range insert.
            // Example: 20 items and a page of 8 with maxCount 20 inserts rows 20 to 27 and sets
            // hasNoMore.
            if (response.getList().getLoadType().equals(LoadType.LOADMORE)) {
                hasNoMore = resultGoods.size() < response.getList().getMaxCount();
                goods.addAll(resultGoods);
                adapter.notifyItemRangeInserted(goods.size() - resultGoods.size(), resultGoods.size());
            } else if (response.getList().getLoadType().equals(LoadType.REFRESH)) {
                // A short refresh page goes on top and ends paging only when goods was empty. A
                // full page of 20 with maxCount 20 replaces goods, clears hasNoMore and resets the
                // scroll state.
                if (resultGoods.size() < response.getList().getMaxCount()) {
                    if (goods.size() == 0)
                        hasNoMore = true;
                    goods.addAll(0, resultGoods);
                    adapter.notifyItemRangeInserted(0, resultGoods.size());
                } else {
                    goods.clear();
                    hasNoMore = false;
                    goods.addAll(0, resultGoods);
                    adapter.notifyDataSetChanged();
                    resetScrollState();
                }
            }
            // An empty list gets footer resource 0 and keeps the old cursor. The last adapter row
            // is then re-bound to pick up footerTextRes.
            adapter.footerTextRes = hasNoMore ? R.string.string_footer_no_more : R.string.string_footer_loading;
            if (goods.size() > 0) {
                lastGoodsId = goods.get(goods.size() - 1).getId();
            } else {
                adapter.footerTextRes = 0;
            }
            adapter.notifyItemChanged(adapter.getItemCount() - 1);
        }
    }

    /**
     * goodid carries the paging cursor, and maxcount is sent as "20". The callback clears only the
     * flag belonging to this request's loadType before anything else, so failures and non-JSON
     * results still leave the next load free to start.
     */
    private void requestGoods(int lastId, LoadType loadType) {
        Map<String, String> params = new HashMap<>();
        params.put("articleid", Long.toString(articleId));
        params.put("goodid", Integer.toString(lastId));
        params.put("actiontype", Integer.toString(loadType.value));
        params.put("maxcount", "20");
        params.put("regioncode", regionCode);

        HttpClient.request(GameBoxApplication.getAppContext(), ApiUrls.GOODS_LIST_URL, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object result, String message) {
                resetLoadingFlags();
                if (result instanceof JSONObject) {
                    JSONObject json = (JSONObject) result;
                    GameListResponse.GoodsResponse response = new GameListResponse.GoodsResponse(json);
                    onDataLoaded(response);
                }
            }

            @Override
            public void onFailure(int status, boolean showMsg, int code, String message) {
                resetLoadingFlags();
                LogUtil.e("ArticleGoodsListView", message);
                if (showMsg) {
                    GameBoxApplication.showToast(message);
                }
            }

            private void resetLoadingFlags() {
                if (loadType.equals(LoadType.REFRESH)) {
                    isRefreshing = false;
                } else if (loadType.equals(LoadType.LOADMORE)) {
                    isLoadingMore = false;
                }
            }
        });
    }
}
