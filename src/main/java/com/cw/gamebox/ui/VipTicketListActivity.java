/*
 * Lists the VIP vouchers for one card id and lets a logged-in user claim one. onCreate reads the
 * card id, title and region code from the intent, registers an ExchangeRefreshListener so a claim
 * reloads the list, and loads the list only when a session token exists; onResume reloads or sends
 * the user to login when the token has changed. A ticket tap runs a server check in requestClaim,
 * and showClaimResult then opens either a game chooser, a certification prompt or a message.
 * Choosing a game leads through onGameChosen to a confirmation and claimTicket. The region code
 * returned by the list request is kept and used by the claim requests and the pages opened from
 * here.
 */
package com.cw.gamebox.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.adapter.TicketListAdapter;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.common.ClickGuard;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.listener.ExchangeRefreshListener;
import com.cw.gamebox.model.ClaimResult;
import com.cw.gamebox.model.GameInfo2;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.model.TicketInfo;
import com.cw.gamebox.ui.dialog.PublicLoadingDialog;
import com.cw.gamebox.ui.dialog.TicketGameChoiceDialog;
import com.cw.gamebox.ui.dialog.TipsDialog;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VipTicketListActivity extends BaseActivity2 implements View.OnClickListener, TicketListAdapter.OnTicketClickListener,
        TicketGameChoiceDialog.OnGameChosenListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Request code for the certification page; onActivityResult closes certificationDialog only
     * when this code returns with RESULT_OK.
     */
    private static final int REQUEST_CODE_INVALID_CERTIFICATION = 11001;

    private SwipeRefreshLayout refreshLayout;
    private TicketListAdapter ticketAdapter;
    private RelativeLayout emptyLayout;
    private TextView emptyTipsView;

    private ExchangeRefreshListener ticketListener;

    /**
     * Backing list shared with TicketListAdapter; showTicketList clears and refills it in place so
     * the adapter keeps seeing the same list object.
     */
    private List<TicketInfo> tickets = new ArrayList<>();

    /**
     * Set to true before the list request and cleared in its callback; finishRefreshIfIdle stops
     * the spinners only when this is false.
     */
    private boolean loading = false;

    /**
     * Session token seen at the last check; onResume compares it with the current token to detect
     * a login or logout made elsewhere.
     */
    private String token;

    /**
     * Region code from the intent, "0" when absent; sent with the list request and passed to
     * LoginActivity.
     */
    private String regionCode = "0";

    /**
     * Region code reported by the list response; it stays "0" until the first successful load, and
     * claim requests, the game chooser and launched pages use it.
     */
    private String serverRegionCode = "0";

    /*  标题，以传参的方式设置 */
    private String title = null;
    /**
     * Card id from the "cardidKey" extra, 0 when absent; sent as "cardid" on every list request.
     */
    private int cardId = 0;

    /**
     * False until the first onResume finishes, so onResume can tell the first showing from a later
     * return.
     */
    private boolean resumed = false;

    /**
     * Only one loading dialog is kept; each claim request cancels the previous one before showing
     * a new one, and onDestroy cancels any that is left.
     */
    private PublicLoadingDialog loadingDialog;

    /**
     * Kept in a field so onActivityResult can dismiss the certification prompt after the
     * certification page reports success.
     */
    private TipsDialog certificationDialog = null;
    private TipsDialog tipsDialog;

    /* 跳转辅助函数 */
    public static void launch(Context context, int cardId, String title, String regionCode) {
        // The extra keys must match the ones onCreate reads; an empty title or region code is left
        // out so onCreate keeps its defaults.
        Intent in = new Intent(context, VipTicketListActivity.class);
        in.putExtra("cardidKey", cardId);
        if (!TextUtils.isEmpty(title)) {
            in.putExtra("TopbarTitle", title);
        }
        if (!TextUtils.isEmpty(regionCode)) {
            in.putExtra("regioncode", regionCode);
        }
        context.startActivity(in);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_ticket_list);

        setPageId("67");
        setSecondRightButtonVisibility(View.GONE);
        setSecondRightButtonVisibility(View.GONE);
        initViews();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A region extra that is present but null keeps the default "0".
            if (extras.containsKey("regioncode") && extras.getString("regioncode") != null) {
                regionCode = extras.getString("regioncode");
            }

            if (extras.containsKey("cardidKey")) {
                cardId = extras.getInt("cardidKey");
            }

            if (extras.containsKey("TopbarTitle")) {
                title = extras.getString("TopbarTitle");
            }
        }

        // Reloads the list with the spinner shown whenever a ticket change is broadcast, including
        // the notifyChanged call made after this page's own claim succeeds.
        ticketListener = new ExchangeRefreshListener(this) {
            @Override
            public void onTicketChanged(TicketInfo ticketInfo) {
                refreshLayout.setRefreshing(true);
                refreshTickets();
            }
        };

        ticketListener.register();

        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }

        // With no token, no request is made and the user is sent to login; onResume loads the list
        // once the token differs.
        token = UserSession.getToken(this);
        if (TextUtils.isEmpty(token)) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(this, regionCode);
        } else {
            showLoading();
            refreshLayout.setRefreshing(true);
            refreshTickets();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A changed token either redirects to login (logged out) or reloads the list, and is then
        // stored so the next resume does not reload again; with an unchanged token, a later resume
        // closes the page if the session has logged out.
        if (!token.equals(UserSession.getToken(this))) {
            if (UserSession.isLoggedOut(this)) {
                GameBoxApplication.showToast(R.string.tips_please_login);
                LoginActivity.start(this, regionCode);
            } else {
                refreshLayout.setRefreshing(true);
                refreshTickets();
            }

            token = UserSession.getToken(this);
        }
        else if(resumed && UserSession.isLoggedOut(this)){
            closePage();
        }

        resumed = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled certification leaves the prompt open so the user can retry or cancel it.
        if (REQUEST_CODE_INVALID_CERTIFICATION == requestCode && RESULT_OK == resultCode) {
            if (null != certificationDialog && certificationDialog.isShowing()) {
                certificationDialog.dismiss();
                certificationDialog = null;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops onTicketChanged from touching this page's views after it is
        // destroyed.
        if (null != ticketListener) {
            ticketListener.unregister();
            ticketListener = null;
        }
        if (null != loadingDialog) {
            loadingDialog.cancel();
            loadingDialog = null;
        }

        super.onDestroy();
    }

    protected void onBackPressedCustom() {

    }

    private void initViews() {
        setSecondRightButtonVisibility(View.GONE);
        setSecondRightButtonVisibility(View.GONE);

        final String title = getString(R.string.string_expired_ticket);
        setRightText(title);

        emptyLayout = (RelativeLayout) findViewById(R.id.ticket_list_empty);
        emptyTipsView = (TextView) findViewById(R.id.ticket_list_empty_tips);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.public_refresh_scheme_backgroup_color);

        ListView listView = (ListView) findViewById(R.id.ticket_list);
        View footerMoreActive = findViewById(R.id.ticket_list_empty_more_active);
        // The footer link is shown only when the app has a ticket-more URL; onClick checks the URL
        // again before opening it.
        if (!TextUtils.isEmpty(GameBoxApplication.getInstance().getTicketMoreUrl())) {
            footerMoreActive.setVisibility(View.VISIBLE);
            footerMoreActive.setOnClickListener(this);
        } else {
            footerMoreActive.setVisibility(View.GONE);
        }

        // The empty header is added before setAdapter, the order ListView needs on older platform
        // versions.
        listView.addHeaderView(new ViewStub(this));
        // Passing this as the click listener routes ticket taps to onTicketClick.
        ticketAdapter = new TicketListAdapter(tickets, this);
        listView.setAdapter(ticketAdapter);
    }

    /**
     * 读取界面信息
     */
    private void refreshTickets() {
        // The flag is set before the request starts so finishRefreshIfIdle cannot stop the spinner
        // until a callback clears it.
        loading = true;
        loadTickets(cardId);
    }

    /**
     * Hides both the swipe spinner and the page loading view shown in onCreate.
     */
    private void finishRefreshIfIdle() {
        if (!loading) {
            refreshLayout.setRefreshing(false);

            hideLoading();
        }
    }

    private void showTicketList(GameListResponse.TicketListPage response) {
        // The list is replaced only when the response and both nested list levels are present;
        // otherwise the previous tickets stay, and the empty view follows them. For example, a
        // first load whose inner list is null leaves tickets empty, so the empty view and its tip
        // are shown.
        if (null != response && null != response.getList() && null != response.getList().getList()) {
            setTitle(response.getTitle());

            tickets.clear();
            tickets.addAll(response.getList().getList());
            ticketAdapter.notifyDataSetChanged();
        }

        if (tickets.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyTipsView.setText(R.string.string_null_ticket_list_tips);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    private void loadTickets(int cardid) {
        Map<String, String> args = new HashMap<>();
        args.put("regioncode", regionCode);
        args.put("cardid", Integer.toString(cardid));

        // Both callbacks call onRequestDone first, so the spinners stop even when the data cannot
        // be parsed.
        HttpClient.request(VipTicketListActivity.this, ApiUrls.VIP_TICKET_LIST, args, new ResponseCallback() {
            @Override
            public void onSuccess(Object data, String rc) {
                onRequestDone();

                // The server's region code is stored before parsing, so it is updated even when
                // the data is not a JSONObject.
                serverRegionCode = rc;

                if (data instanceof JSONObject) {
                    GameListResponse.TicketListPage response = new GameListResponse.TicketListPage((JSONObject) data);
                    showTicketList(response);
                }
            }

            @Override
            public void onFailure(int code, boolean emptyData, int subErrCode, String desc) {
                onRequestDone();

                LogUtil.e("VipTicketListActivity", desc);

                if (emptyData) {
                    GameBoxApplication.showToast(desc);
                }

                // On failure only the empty view's visibility is set; its tip text is not changed.
                if (tickets.isEmpty()) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
            }

            private void onRequestDone() {
                loading = false;
                finishRefreshIfIdle();
            }
        });
    }

    @Override
    public void onRefresh() {
        refreshTickets();
    }

    @Override
    public void onClick(View view) {
        // ClickGuard drops taps that come too soon after the last one.
        if (!ClickGuard.isClickAllowed()) {
            return;
        }

        if (view.getId() == R.id.footer_more_active || view.getId() == R.id.ticket_list_empty_more_active) {
            if (!TextUtils.isEmpty(GameBoxApplication.getInstance().getTicketMoreUrl())) {
                // Opens the ticket-more page with the server region code.
                WebActivity.start(this, GameBoxApplication.getInstance().getTicketMoreUrl(), serverRegionCode, null, 0, false);
            }
        }
    }

    @Override
    protected void onSecondRightButtonClick() {

    }

    @Override
    protected void onBackClick() {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }

        closePage();
    }

    @Override
    protected void onRightButtonClick() {

    }

    @Override
    public void onTicketClick(TicketInfo ticketInfo) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }

        if (null == ticketInfo) {
            return;
        }
        UserAccount account = GameBoxApplication.getUserAccount();
        // Both a logged-out session and a missing account object send the user to login instead of
        // claiming.
        if (UserSession.isLoggedOut(this) || account == null) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(this, regionCode);
        } else {
            // A status of 0 starts the server check; any other status only shows the
            // already-claimed message.
            if (isClaimed(ticketInfo)) {
                requestClaim(ticketInfo);
            } else {
                tipsDialog = new TipsDialog(this, null);
                tipsDialog.setMessage((CharSequence) "该代金券已领取，请在【我的代金券】内查看哦");
                tipsDialog.show();
            }
        }
    }

    @Override
    public void onGameChosen(Dialog dialog, final TicketInfo ticketInfo, final GameInfo2 gameInfo) {
        if (null != ticketInfo && null != gameInfo) {
            TipsDialog tipsDialog = new TipsDialog(this, new TipsDialog.TipsDialogListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    if (null != dialog && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    claimTicket(ticketInfo, gameInfo.getAppId());
                }

                @Override
                public void onCancel(Dialog dialog) {
                    if (null != dialog && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            tipsDialog.setMessage((CharSequence) ("是否确认领取" + gameInfo.getName() + "的代金券"));
            tipsDialog.show();
        }

        dialog.dismiss();
    }

    /**
     * 领取状态为0时返回true，表示可以领取
     */
    private boolean isClaimed(TicketInfo ticketInfo) {
        // Example: status 0 returns true and onTicketClick calls requestClaim; status 1 returns
        // false and the already-claimed tip is shown.
        return 0 == ticketInfo.getStatus();
    }

    /**
     * 开始领取代金券
     */
    private void claimTicket(TicketInfo ticketInfo, int gameid) {
        // The claim sends the server region code, the chosen game's app id and the ticket id as
        // "cid".
        Map<String, String> args = new HashMap<>();
        args.put("regioncode", serverRegionCode);
        args.put("appid", Integer.toString(gameid));
        args.put("cid", Integer.toString(ticketInfo.getId()));

        // Cancelling any earlier loading dialog first keeps at most one on screen.
        if (null != loadingDialog) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        loadingDialog = new PublicLoadingDialog(this);
        loadingDialog.show();

        HttpClient.request(this, ApiUrls.CLAIM_TICKET, args, new ResponseCallback() {
            @Override
            public void onSuccess(Object data, String regionCode) {
                dismissLoading();

                GameBoxApplication.showToast("领取成功，可到【我的代金券】页面查看使用");

                // A JSON result is parsed into the claimed ticket, its detail page is opened, and
                // notifyChanged makes ticketListener reload this list; any other success payload
                // is reported as a failed claim.
                if (data instanceof JSONObject) {
                    TicketInfo ticketInfo = new TicketInfo((JSONObject) data);

                    Intent intent = new Intent(VipTicketListActivity.this, TicketInfoActivity.class);
                    intent.putExtra("regioncode", serverRegionCode);
                    intent.putExtra("TicketInfokey", ticketInfo);
                    startActivity(intent);

                    ExchangeRefreshListener.notifyChanged(VipTicketListActivity.this, ticketInfo);
                } else {
                    GameBoxApplication.showToast("领取失败，请重新领取");
                }
            }

            @Override
            public void onFailure(int code, boolean emptyData, int subErrCode, String desc) {
                dismissLoading();

                LogUtil.e("VipTicketListActivity", desc);

                if (emptyData) {
                    GameBoxApplication.showToast(desc);
                } else {
                    GameBoxApplication.showToast("领取失败，请重新领取");
                }
            }

            private void dismissLoading() {
                // The dialog is cancelled and cleared only while it is showing and the activity is
                // not finishing; otherwise the field keeps its reference until the next request or
                // onDestroy.
                if (null != loadingDialog && loadingDialog.isShowing() && !isFinishing()) {
                    loadingDialog.cancel();
                    loadingDialog = null;
                }
            }
        });
    }

    /**
     * 请求领取
     */
    private void requestClaim(final TicketInfo ticketInfo) {
        // Asks the server whether this ticket can be claimed; the parsed ClaimResult decides the
        // next step in showClaimResult.
        Map<String, String> args = new HashMap<>();
        args.put("regioncode", serverRegionCode);
        args.put("cid", Integer.toString(ticketInfo.getId()));

        if (null != loadingDialog) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        loadingDialog = new PublicLoadingDialog(this);
        loadingDialog.show();

        HttpClient.request(this, ApiUrls.CHECK_TICKET_CLAIM, args, new ResponseCallback() {
            @Override
            public void onSuccess(Object data, String regionCode) {
                dismissLoading();

                if (data instanceof JSONObject) {
                    ClaimResult result = new ClaimResult((JSONObject) data);
                    showClaimResult(ticketInfo, result);
                } else {
                    GameBoxApplication.showToast("领取失败，请重新领取");
                }
            }

            @Override
            public void onFailure(int code, boolean emptyData, int subErrCode, String desc) {
                dismissLoading();

                LogUtil.e("VipTicketListActivity", desc);

                if (emptyData) {
                    GameBoxApplication.showToast(desc);
                } else {
                    GameBoxApplication.showToast("领取失败，请重新领取");
                }
            }

            private void dismissLoading() {
                if (null != loadingDialog && loadingDialog.isShowing() && !isFinishing()) {
                    loadingDialog.cancel();
                    loadingDialog = null;
                }
            }
        });
    }

    /**
     * 显示领取结果
     */
    private void showClaimResult(final TicketInfo ticketInfo, ClaimResult result) {
        // Code 1 opens the game chooser with this page as listener, so the choice returns to
        // onGameChosen; code 3 asks for certification; any other code shows the server's message.
        if (1 == result.getCode()) {
            TicketGameChoiceDialog dialog = new TicketGameChoiceDialog(this, ticketInfo, serverRegionCode, this);
            dialog.show();
        } else if (3 == result.getCode()) {
            certificationDialog = new TipsDialog(this, new TipsDialog.TipsDialogListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    // Confirming does not dismiss the prompt; it stays open until onActivityResult
                    // sees RESULT_OK for REQUEST_CODE_INVALID_CERTIFICATION.
                    Intent in = new Intent(VipTicketListActivity.this, UserInfoSetPrivateActivity.class);
                    in.putExtra("ceritification_valid", true);
                    startActivityForResult(in, REQUEST_CODE_INVALID_CERTIFICATION);
                }

                @Override
                public void onCancel(Dialog dialog) {
                    if (null != dialog && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

            });
            certificationDialog.setMessage((CharSequence) result.getMessage());
            certificationDialog.show();
        } else {
            tipsDialog = new TipsDialog(this, null);
            tipsDialog.setMessage((CharSequence) result.getMessage());
            tipsDialog.show();
        }
    }

}
