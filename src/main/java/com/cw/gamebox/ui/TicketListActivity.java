/*
 * Shows the signed-in user's tickets for one region and lets the user claim or open them. onCreate
 * reads the region and title extras, registers a ticket-change listener, and either sends the user
 * to login or requests the ticket list. Each successful response becomes a TicketListPage.
 * showTicketPage splits the page's entries into pinnedTickets, which back the on-screen adapter,
 * and normalTickets, which are reached through the right button. isRequesting ties each request to
 * the spinner, which is hidden only once no request is in flight. Tapping a ticket with status 0
 * claims it through TICKET_RECEIVE; any other ticket opens its detail page.
 */
package com.cw.gamebox.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.adapter.TicketListAdapter;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.common.ClickGuard;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.listener.ExchangeRefreshListener;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.model.ClaimResult;
import com.cw.gamebox.model.TicketInfo;
import com.cw.gamebox.ui.dialog.PublicLoadingDialog;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Listens for its own clicks, list item taps, per-ticket taps from the adapter and
 * swipe-to-refresh.
 */
public class TicketListActivity extends BaseActivity2 implements View.OnClickListener,
        AdapterView.OnItemClickListener, TicketListAdapter.OnTicketClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    private RelativeLayout emptyView;
    private TextView emptyTipsView;
    private View footerView;

    private SwipeRefreshLayout refreshLayout;

    private TicketListAdapter adapter;
    /**
     * Non-pinned entries from the last REFRESH page; only its emptiness is used here, to show or
     * hide the right button.
     */
    private List<TicketInfo> normalTickets = new ArrayList<>();
    /**
     * Handed once to the adapter in initViews; it is only cleared and refilled, never reassigned.
     */
    private List<TicketInfo> pinnedTickets = new ArrayList<>();

    /**
     * Set by startRefresh and cleared by the list callback, so onRefreshFinished stops the spinner
     * only after the reply arrives.
     */
    private boolean isRequesting = false;
    /**
     * Stays false until the first onResume finishes, which lets onResume tell the first resume
     * from later ones.
     */
    private boolean resumed = false;

    /**
     * Taken from the "regioncode" extra when present and not null; sent with the list request and
     * to the login screen.
     */
    private String regionCode = "0";

    /**
     * Region code from the last successful list response; stays "0" until one arrives, and is
     * passed to child screens and to claim requests.
     */
    private String regionCodeFromServer = "0";

    private String userToken;

    /**
     * Empty means no title extra was given, so showTicketPage uses the server's title instead.
     */
    private String title = "";

    /**
     * Last page accepted by showTicketPage; the listener updates it in place, and the expired-list
     * screen receives it whole.
     */
    private GameListResponse.TicketListPage ticketPage;

    private ExchangeRefreshListener ticketListener;

    private PublicLoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.activity_ticket_list);
        setPageId("25");
        setSecondRightButtonVisibility(View.GONE);

        // Runs before the extras are read, so the title it sets is replaced by the setTitle(title)
        // call further down.
        initViews();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("regioncode")) {
                String temp = bundle.getString("regioncode");
                if (temp != null) {
                    regionCode = temp;
                }
            }
            if (bundle.containsKey("TopbarTitle")) {
                title = bundle.getString("TopbarTitle");
            }
        }

        // Reacts to tickets announced as changed, for example after a claim. It copies the new
        // status and pinned flag onto each cached entry with the same app id and id. It redraws
        // from the cached page, then still reloads from the server. With no ticket or no cached
        // list, it only reloads.
        ticketListener = new ExchangeRefreshListener(this) {
            @Override
            public void onTicketChanged(TicketInfo ticket) {
                if (ticket == null || ticketPage == null ||
                        ticketPage.getList() == null ||
                        ticketPage.getList().getList() == null) {
                    refreshLayout.setRefreshing(true);
                    startRefresh();
                    return;
                }

                List<TicketInfo> tickets = ticketPage.getList().getList();
                for (TicketInfo temp : tickets) {
                    if (temp.getAppId() == ticket.getAppId() &&
                            temp.getId() == ticket.getId()) {
                        temp.setStatus(ticket.getStatus());
                        temp.setPinned(ticket.isPinned());
                    }
                }

                // Re-splitting the cached page moves an entry whose pinned flag changed between
                // the visible list and the expired list, as long as the cached page was a REFRESH
                // page.
                showTicketPage(ticketPage);
                adapter.notifyDataSetChanged();

                refreshLayout.setRefreshing(true);
                startRefresh();
            }
        };
        // Paired with unregister in onDestroy.
        ticketListener.register();

        setTitle(title);

        // With no token, no request is made; onResume notices the token once login returns and
        // loads then.
        userToken = UserSession.getToken(this);
        if (TextUtils.isEmpty(userToken)) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(this, regionCode);
        } else {
            showLoading();
            refreshLayout.setRefreshing(true);
            startRefresh();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The token differs from the one last seen, for example after logging in from the prompt.
        // If the user is now logged out, ask again; otherwise reload. Either way, remember the new
        // token.
        if (!userToken.equals(UserSession.getToken(this))) {
            if (UserSession.isLoggedOut(this)) {
                GameBoxApplication.showToast(R.string.tips_please_login);
                LoginActivity.start(this, regionCode);
            } else {
                refreshLayout.setRefreshing(true);
                startRefresh();
            }
            userToken = UserSession.getToken(this);
        } else {
            // resumed is false on the first resume after onCreate, which has already loaded. This
            // close applies only to later resumes.
            if (resumed && UserSession.isLoggedOut(this)) {
                closePage();
            }
        }
        resumed = true;
    }

    @Override
    protected void onDestroy() {
        // Stops change notifications from reaching this activity after it is destroyed.
        if (ticketListener != null) {
            ticketListener.unregister();
            ticketListener = null;
        }
        // A claim still in flight may own a dialog, so it is cancelled here with the activity.
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        super.onDestroy();
    }

    protected void onPrepare() {

    }

    protected void onSetupViews() {

    }

    protected void onSetupListeners() {

    }

    @Override
    protected void onBackClick() {
        // Each click handler here returns early when ClickGuard.isClickAllowed() is false.
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        closePage();
    }

    @Override
    protected void onRightButtonClick() {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }

        // Opens the expired list with the server's region code and the whole cached page, from
        // which the non-pinned tickets can be shown.
        Intent intent = new Intent(this, TicketExpiredListActivity.class);
        intent.putExtra("regioncode", regionCodeFromServer);
        intent.putExtra("TopbarTitle", getString(R.string.string_expired_ticket));
        intent.putExtra("TicketExpiredListKey", ticketPage);
        startActivity(intent);
    }

    private void initViews() {
        setCloseButtonVisibility(View.GONE);
        setSecondRightButtonVisibility(View.GONE);
        // Placeholder title; onCreate replaces it with the extra, or showTicketPage uses the
        // server title.
        setTitle(getString(R.string.string_expired_ticket));
        setRightText(getString(R.string.string_expired_ticket));

        emptyView = (RelativeLayout) findViewById(R.id.ticket_list_empty);
        emptyTipsView = (TextView)findViewById(R.id.ticket_list_empty_tips);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.public_refresh_scheme_backgroup_color);

        ListView listView = (ListView)findViewById(R.id.ticket_list);

        View moreLayout = findViewById(R.id.ticket_list_empty_more_active);
        // The footer and the empty-state link exist only when a "more" URL is configured. The
        // footer starts hidden until a page with pinned tickets arrives.
        if (!TextUtils.isEmpty(GameBoxApplication.getInstance().getTicketMoreUrl())) {
            footerView = LayoutInflater.from(this).inflate(R.layout.footer_ticket_list_more, null);
            footerView.findViewById(R.id.footer_more_active).setOnClickListener(this);

            // Header and footer are added before setAdapter, which older ListView versions
            // require.
            listView.addFooterView(footerView);
            footerView.setVisibility(View.GONE);

            moreLayout.setVisibility(View.VISIBLE);
            moreLayout.setOnClickListener(this);
        } else {
            moreLayout.setVisibility(View.GONE);
        }

        // Because of the empty header, positions are offset by one; onItemClick asks the
        // ListView's own adapter for the item, so the offset is handled.
        listView.addHeaderView(new ViewStub(this));

        adapter = new TicketListAdapter(pinnedTickets, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

    }

    /**
     * Callers set the refresh indicator themselves, except onRefresh, where the swipe has already
     * shown it.
     */
    private void startRefresh() {
        isRequesting = true;
        requestTicketList();
    }

    /**
     * Stops the swipe spinner and the loading view only when no list request is outstanding.
     */
    private void onRefreshFinished() {
        if (!isRequesting) {
            refreshLayout.setRefreshing(false);
            hideLoading();
        }
    }

    /**
     * A page counts only if its nested list is non-null; otherwise the previous data stays and
     * only the empty view and right button are re-evaluated. Only REFRESH pages rebuild the two
     * lists. For example, three entries with two pinned show two rows and make the right button
     * visible for the third.
     */
    private void showTicketPage(GameListResponse.TicketListPage ticketPage) {
        if (ticketPage != null && ticketPage.getList() != null && ticketPage.getList().getList() != null) {
            this.ticketPage = ticketPage;
            if (title.length() == 0) {
                setTitle(ticketPage.getTitle());
            }
            if (footerView != null) {
                footerView.setVisibility(View.VISIBLE);
            }

            List<TicketInfo> dataList = ticketPage.getList().getList();

            // Pinned tickets are listed here; the others go to the expired list
            if (ticketPage.getList().getLoadType().equals(LoadType.REFRESH)) {
                pinnedTickets.clear();
                normalTickets.clear();

                for (TicketInfo temp : dataList) {
                    if (temp.isPinned()) {
                        pinnedTickets.add(temp);
                    } else {
                        normalTickets.add(temp);
                    }
                }
            }

            adapter.notifyDataSetChanged();
        }

        // Runs even for a rejected page, so the empty state always matches pinnedTickets.
        if (pinnedTickets.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            if (footerView != null) {
                footerView.setVisibility(View.GONE);
            }
            emptyTipsView.setText(R.string.string_null_ticket_list_tips);
        } else {
            emptyView.setVisibility(View.GONE);
            if (footerView != null) {
                footerView.setVisibility(View.VISIBLE);
            }
        }

        // The expired-list button appears only when at least one non-pinned ticket exists.
        if (normalTickets.isEmpty()) {
            setRightButtonVisibility(View.GONE);
        } else {
            setRightButtonVisibility(View.VISIBLE);
        }
    }

    /**
     * Always asks for a full REFRESH. Loading more pages is not used here, so each reply replaces
     * both lists.
     */
    private void requestTicketList() {
        Map<String, String> params = new HashMap<>();
        params.put("regioncode", regionCode);
        params.put("maxcount", "0");
        params.put("actiontype", Integer.toString(LoadType.REFRESH.value));

        HttpClient.request(this, ApiUrls.TICKET_LIST, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object data, String responseRegionCode) {
                // The spinner is stopped before parsing, so it also stops when the data turns out
                // not to be a JSONObject.
                onRequestFinished();

                // Stored even when the data cannot be parsed, and later passed to child screens
                // and claims.
                regionCodeFromServer = responseRegionCode;

                if (data instanceof JSONObject) {
                    GameListResponse.TicketListPage ticketPage =
                            new GameListResponse.TicketListPage((JSONObject) data);
                    showTicketPage(ticketPage);
                }
            }

            @Override
            public void onFailure(int errorCode, boolean isBusinessError, int serverCode, String message) {
                onRequestFinished();
                LogUtil.e("TicketListActivity", message);

                // Only business errors reach the user as a toast; other failures are only logged.
                if (isBusinessError) {
                    GameBoxApplication.showToast(message);
                }

                // On failure the current lists stay, and only the empty view and footer are synced
                // to them; the tips text is not reset.
                if (pinnedTickets.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    if (footerView != null) {
                        footerView.setVisibility(View.GONE);
                    }
                } else {
                    emptyView.setVisibility(View.GONE);
                    if (footerView != null) {
                        footerView.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Shared by both callbacks so the flag is always cleared before the spinner check.
            private void onRequestFinished() {
                isRequesting = false;
                onRefreshFinished();
            }
        });
    }

    @Override
    public void onRefresh() {
        startRefresh();
    }

    @Override
    public void onClick(View v) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        // The footer and the empty-state link open the same page. The URL is checked again at tap
        // time.
        if (v.getId() == R.id.footer_more_active || v.getId() == R.id.ticket_list_empty_more_active) {
            if (!TextUtils.isEmpty(GameBoxApplication.getInstance().getTicketMoreUrl())) {
                WebActivity.start(this, GameBoxApplication.getInstance().getTicketMoreUrl(),
                        regionCodeFromServer, null, 0, false);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        // Header and footer rows yield non-TicketInfo items and are ignored.
        Object obj = parent.getAdapter().getItem(position);
        if (obj instanceof TicketInfo) {
            TicketInfo info = (TicketInfo) obj;
            Intent intent = new Intent(this, TicketInfoActivity.class);
            intent.putExtra("regioncode", regionCodeFromServer);
            intent.putExtra("TicketInfokey", info);
            startActivity(intent);
        }
    }

    @Override
    public void onTicketClick(TicketInfo ticket) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }

        if (ticket == null) {
            return;
        }

        // Free tickets, status 0, are claimed at once; every other status opens the detail page.
        if (isFreeTicket(ticket)) {
            claimTicket(ticket);
        } else {
            Intent intent = new Intent(this, TicketInfoActivity.class);
            intent.putExtra("regioncode", regionCodeFromServer);
            intent.putExtra("TicketInfokey", ticket);
            startActivity(intent);
        }
    }

    private boolean isFreeTicket(TicketInfo ticket) {
        // Status 0 is the only value treated as claimable; a successful claim sets it to 1.
        return ticket.getStatus() == 0;
    }

    /**
     * Claims uses the server's region code together with the ticket's app id, id and platform
     * type.
     */
    private void claimTicket(final TicketInfo ticket) {
        Map<String, String> params = new HashMap<>();
        params.put("regioncode", regionCodeFromServer);
        params.put("appid", Integer.toString(ticket.getAppId()));
        params.put("cid", Integer.toString(ticket.getId()));
        params.put("plattype", Integer.toString(ticket.getPlatType()));

        // Any earlier dialog is dropped first, so at most one loading dialog is shown.
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        loadingDialog = new PublicLoadingDialog(this);
        loadingDialog.show();

        HttpClient.request(this, ApiUrls.TICKET_RECEIVE, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object data, String responseRegionCode) {
                onRequestFinished();
                if (data instanceof JSONObject) {
                    ClaimResult result = new ClaimResult((JSONObject) data);
                    handleClaimResult(result, ticket);
                } else {
                    GameBoxApplication.showToast("领取失败，请重新领取");
                }
            }

            @Override
            public void onFailure(int errorCode, boolean isBusinessError, int serverCode, String message) {
                onRequestFinished();
                LogUtil.e("TicketListActivity", message);

                if (isBusinessError) {
                    GameBoxApplication.showToast(message);
                } else {
                    GameBoxApplication.showToast("领取失败，请重新领取");
                }
            }

            private void onRequestFinished() {
                // If the activity is finishing, the dialog is left for onDestroy to cancel.
                if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
                    loadingDialog.cancel();
                    loadingDialog = null;
                }
            }
        });
    }

    /**
     * Code 0 is a failure: it shows the server message, or a default when that is empty. Code 1
     * marks the ticket claimed locally. Any other code reloads the list. In every case the ticket
     * is then announced through ExchangeRefreshListener.notifyChanged.
     */
    private void handleClaimResult(ClaimResult result, TicketInfo ticket) {
        int code = result.getCode();
        switch (code) {
            case 0:
                if (TextUtils.isEmpty(result.getMessage())) {
                    GameBoxApplication.showToast("领取失败，请重新领取");
                } else {
                    GameBoxApplication.showToast(result.getMessage());
                }
                break;
            case 1:
                // With status 1, isFreeTicket returns false, so the next tap opens details instead
                // of claiming again.
                ticket.setStatus(1);
                break;
            default:
                startRefresh();
                break;
        }

        ExchangeRefreshListener.notifyChanged(this, ticket);
    }
}
