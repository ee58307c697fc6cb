/*
 * Shows the signed-in user's transaction records as a paged list, with pull-to-refresh and more
 * pages loaded as the user scrolls. onCreate reads a region code and a type extra that picks the
 * page id, title, empty-state text and right-button visibility. If a session token exists it
 * starts a refresh; otherwise it opens the login screen. refreshData and loadMoreData both go
 * through requestTransactions, whose callback clears the matching in-flight flag before
 * showTransactions merges the response into the transactions list that the adapter renders. The
 * refreshing, loadingMore, noMoreData and currentPage fields gate the scroll listener, so it does
 * not start a page load while another request is running or after the last page.
 */
package com.cw.gamebox.ui;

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
import com.cw.gamebox.adapter.TransactionAdapter;
import com.cw.gamebox.common.ClickGuard;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.model.TransactionRecord;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.ui.view.ripple.MaterialRippleLayout;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TransactionListActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    private TransactionAdapter transactionAdapter;
    private View footerView;
    private TextView footerText;
    private View emptyView;
    private TextView emptyTipsView;
    private MaterialRippleLayout rechargeLayout;
    /**
     * Token seen at the last check; onResume compares it with the current session token to notice
     * a login or logout that happened while the page was hidden.
     */
    private String userToken;

    /**
     * Set when a load-more page comes back shorter than its maxCount; it stops further
     * scroll-triggered loads and switches the footer to the no-more text.
     */
    private boolean noMoreData = false;

    /**
     * Handed to the adapter in initViews; showTransactions edits this list in place and then
     * notifies the adapter.
     */
    private List<TransactionRecord> transactions = new ArrayList<TransactionRecord>();

    private boolean refreshing = false;
    private boolean loadingMore = false;
    /**
     * Region sent with every request, taken from the regioncode extra when present.
     */
    private String regionCode = "0";
    /**
     * Region reported by the last successful response; it is forwarded to every screen this page
     * opens.
     */
    private String serverRegion = "0";

    /**
     * Last page number merged into the list; it stays 0 until the first response is shown, and
     * loadNextPage refuses to load more while it is 0.
     */
    private int currentPage = 0;
    /**
     * Sent as the type parameter and used in onCreate to set up the page: 1 and 2 get their own
     * title and page id, and any other value gets the general transaction title.
     */
    private int transactionType = 0;

    /**
     * False until the first onResume finishes, so the logout check that closes the page skips the
     * resume that directly follows onCreate.
     */
    private boolean resumed = false;

    @Override
    protected void onSecondRightButtonClick() {

    }

    protected void onDownloadClick() {

    }

    protected void onMessageClick() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_list);

        setPageId("29");

        // The views must exist before the extras block below, which writes into emptyTipsView.
        initViews();

        Intent intent = getIntent();
        Bundle bl = intent.getExtras();
        if(bl != null)
        {
            if(bl.containsKey("regioncode") && null != bl.getString("regioncode"))
            {
                regionCode = bl.getString("regioncode");
            }
            // If this key is absent, the right button keeps the visibility and expenses text that
            // initViews gave it.
            if(bl.containsKey("TransactionTypeKey"))
            {
                transactionType = bl.getInt("TransactionTypeKey");
                if(transactionType == 1)
                {
                    setPageId("30");
                    // Only the type-1 page shows the right button, which opens a type-2 list of
                    // this same activity.
                    setRightButtonVisibility(View.VISIBLE);
                    setTitle(R.string.recharge_record);
                    emptyTipsView.setText(getString(R.string.string_transaction_list_empty_tips, getString(R.string.string_recharge)));
                }
                else if(transactionType == 2)
                {
                    setPageId("31");
                    setRightButtonVisibility(View.GONE);
                    setTitle(R.string.expenses_record);
                    emptyTipsView.setText(getString(R.string.string_transaction_list_empty_tips, getString(R.string.string_expenses)));
                }
                else
                {
                    setPageId("29");
                    setRightButtonVisibility(View.GONE);
                    setTitle(R.string.transaction_record);
                    emptyTipsView.setText(getString(R.string.string_transaction_list_empty_tips, getString(R.string.string_transaction)));
                }
            }
        }
        userToken = UserSession.getToken(this);
        // Without a token no request is made; after login, onResume sees the changed token and
        // starts the refresh.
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
    protected void onBackClick() {
        if (!ClickGuard.isClickAllowed()) { return; }
        closePage();
    }

    @Override
    protected void onRightButtonClick() {
        if (!ClickGuard.isClickAllowed()) { return; }

        // Opens a new instance of this activity for type 2, passing the server-reported region
        // rather than the region this page was opened with.
        Intent intent = new Intent(this, TransactionListActivity.class);
        intent.putExtra("TransactionTypeKey", 2);
        intent.putExtra("regioncode", serverRegion);
        startActivity(intent);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // A changed token means the login state changed while the page was away: a logged-out
        // session goes to login, and otherwise the list is reloaded for the new account; the
        // stored token is then updated for the next comparison.
        if (!userToken.equals(UserSession.getToken(this))) {
            if (UserSession.isLoggedOut(this)) {
                GameBoxApplication.showToast(R.string.tips_please_login);
                LoginActivity.start(this, regionCode);
            } else {
                refreshLayout.setRefreshing(true);
                refreshData();
            }
            userToken = UserSession.getToken(this);
        } else if(resumed && UserSession.isLoggedOut(this)){
            closePage();
        }

        resumed = true;
    }

    private void initViews() {
        setSecondRightButtonVisibility(View.GONE);
        setSecondRightButtonVisibility(View.GONE);
        setSecondRightButtonVisibility(View.GONE);
        setRightButtonVisibility(View.VISIBLE);
        setRightText(getString(R.string.expenses_record));

        rechargeLayout = (MaterialRippleLayout) findViewById(R.id.btn_recharge_layout);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.public_refresh_scheme_backgroup_color);

        ListView listView = (ListView) findViewById(R.id.transaction_list);


        // The footer stays in the list as one extra row, so an empty list still reports a total of
        // 1 item to the scroll listener.
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_public_list_loading, null);
        footerText = footerView.findViewById(R.id.footer_loading_txt);
        listView.addFooterView(footerView);



        transactionAdapter = new TransactionAdapter(transactions);
        listView.setAdapter(transactionAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // Example: with 30 rows including the footer, the first visible at 20 and 8 visible,
            // 30-20-8 = 2 is under 5 and the next page is requested; a total of 1 is only the
            // footer, so nothing loads on an empty list.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // load the next page when fewer than 5 items remain below the visible ones
                if (!loadingMore && !refreshing && !noMoreData && totalItemCount != 1 && totalItemCount - firstVisibleItem - visibleItemCount < 5) {
                    loadNextPage();
                }
            }
        });

        emptyView = findViewById(R.id.list_empty);
        emptyTipsView = (TextView)findViewById(R.id.list_empty_tips);
    }

    /**
     * Always asks for page 1; refreshing is set first so the scroll listener stays idle until the
     * callback clears it.
     */
    private void refreshData() {
        refreshing = true;
        requestTransactions(1, transactionType, LoadType.REFRESH);
    }

    private void loadMoreData() {
        loadingMore = true;
        // Asks for the page after the last merged one; currentPage only advances when the response
        // is shown.
        requestTransactions(currentPage + 1, transactionType, LoadType.LOADMORE);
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

    private void showTransactions(GameListResponse.TransactionPage transactionPage) {
        // A missing page leaves the list, page counter and footer unchanged; finishRequest has
        // already cleared the request flag.
        if (transactionPage == null || transactionPage.getList() == null || transactionPage.getList().getList() == null) {
            return;
        }

        footerView.setVisibility(View.VISIBLE);

        if(transactionPage.getList().getLoadType().equals(LoadType.LOADMORE)){
            currentPage++;
            // Example: with maxCount 20, a load-more returning 12 records sets noMoreData; one
            // returning 20 leaves it false, so another page may be requested.
            noMoreData = transactionPage.getList().getList().size() < transactionPage.getList().getMaxCount();
            transactions.addAll(transactionPage.getList().getList());
        }else if(transactionPage.getList().getLoadType().equals(LoadType.REFRESH)){
            currentPage = 1;
            transactions.clear();
            // After a refresh, more pages are assumed even when page 1 was short; the next
            // load-more then settles noMoreData.
            noMoreData = false;
            transactions.addAll(0, transactionPage.getList().getList());
        }


        footerText.setVisibility(View.VISIBLE);
        footerText.setText(noMoreData ? R.string.string_footer_no_more : R.string.string_footer_loading);

        // The recharge area stays hidden in both branches; an empty result hides the footer text
        // and shows the empty view instead.
        if(transactions.size() > 0)
        {
            emptyView.setVisibility(View.GONE);
            rechargeLayout.setVisibility(View.GONE);
        }
        else
        {
            footerText.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
            rechargeLayout.setVisibility(View.GONE);
        }

        transactionAdapter.notifyDataSetChanged();
    }

    private void requestTransactions(int page, int transactionType, final LoadType loadType) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("regioncode", regionCode);
        params.put("page", Integer.toString(page));
        params.put("type", Integer.toString(transactionType));
        params.put("actiontype", Integer.toString(loadType.value));
        params.put("position", "2");

        HttpClient.request(this, ApiUrls.TRANSACTION_LIST, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object data, String region) {
                // The flag is cleared before the data is examined, so a response that is not a
                // JSONObject still re-enables paging and stops the spinner.
                finishRequest();
                serverRegion = region;
                if(data instanceof JSONObject) {
                    GameListResponse.TransactionPage transactionPage = new GameListResponse.TransactionPage((JSONObject) data);
                    showTransactions(transactionPage);
                }
            }

            @Override
            public void onFailure(int responseCode, boolean needToast, int errorCode, String errorMsg) {
                // A failure clears the flag but leaves the list and currentPage unchanged, so the
                // same page is requested again on the next qualifying scroll.
                finishRequest();
                LogUtil.e("TransactionListActivity", errorMsg);
                if (needToast) {
                    GameBoxApplication.showToast(errorMsg);
                }
            }


            // Clears only the flag that matches the load type captured by this callback, so a
            // finishing refresh cannot clear loadingMore, and the reverse.
            private void finishRequest() {
                if(loadType.equals(LoadType.REFRESH)){
                    refreshing = false;
                    finishRefresh();
                }
                else if(loadType.equals(LoadType.LOADMORE))
                {
                    loadingMore = false;
                    finishLoadMore();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    public void loadNextPage() {
        // While currentPage is 0 no page has been shown, so there is nothing to continue from and
        // only the spinner is stopped.
        if(currentPage == 0){
            refreshLayout.setRefreshing(false);
        }else{
            loadMoreData();
        }
    }

    @Override
    public void onClick(View v) {

        if (!ClickGuard.isClickAllowed()) {
            return;
        }

        if(v.getId() == R.id.btn_public_topbar_back) {
            closePage();
        }else if(v.getId() == R.id.btn_recharge){
            Intent intent = new Intent(this, ChooseAmountActivity.class);
            intent.putExtra("regioncode", serverRegion);
            startActivity(intent);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }

        Object object = parent.getAdapter().getItem(position);
        // The footer row's item fails this instanceof check, so clicks on it are ignored.
        if (object instanceof TransactionRecord) {
            TransactionRecord transactionRecord = (TransactionRecord) object;
            Intent intent = new Intent(this, TransactionInfoActivity.class);
            intent.putExtra("transactioninfokey", transactionRecord);
            intent.putExtra("regioncode", serverRegion);
            startActivity(intent);
        }
    }
}
