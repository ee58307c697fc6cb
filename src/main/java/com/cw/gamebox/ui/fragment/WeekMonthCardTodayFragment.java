/*
 * Shows today's claimable vouchers for a week or month card and runs the claim flow for each one.
 * The list loads on the first onLoadData, 200 ms later, and again on each swipe, pull or
 * ExchangeRefreshListener notice, always through loadTickets, which fills the adapter and toggles
 * the empty view. Tapping a voucher sends a logged-out user to login, shows a tip if the voucher
 * is already claimed, and otherwise asks the server through checkTicket, whose result opens the
 * game picker, a real-name prompt or a plain tip. Picking a game and confirming calls
 * receiveTicket, which opens the voucher detail screen and broadcasts the change, and that
 * broadcast makes this list reload. The message of the last list reply is kept in the static
 * cachedRegion and sent as the region code by the later check and claim requests.
 */
package com.cw.gamebox.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.adapter.TicketListAdapter2;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.common.ClickGuard;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.listener.ExchangeRefreshListener;
import com.cw.gamebox.model.ClaimResult;
import com.cw.gamebox.model.GameInfo2;
import com.cw.gamebox.model.TicketInfo;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.ui.TicketInfoActivity;
import com.cw.gamebox.ui.UserInfoSetPrivateActivity;
import com.cw.gamebox.ui.WeekMonthCardTabActivity;
import com.cw.gamebox.ui.dialog.TicketGameChoiceDialog;
import com.cw.gamebox.ui.dialog.TipsDialog;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 周月卡-今日领取带操作的列表
 */

public class WeekMonthCardTodayFragment extends WeekMonthCardTabActivity.WeekMonthCardTabItemBaseFragment implements
        TicketListAdapter2.TicketClickListener, TicketGameChoiceDialog.OnGameChosenListener,
        SwipeRefreshLayout.OnRefreshListener {

    // 请求地区码
    private String argumentRegionCode = "0";
    // 刷新布局
    private SwipeRefreshLayout refreshLayout;
    // 代金券列表
    private TicketListAdapter2 ticketAdapter;
    // 空view
    private LinearLayout emptyView;

    /**
     * Lets onLoadData schedule the first load only once per instance.
     */
    private boolean initialLoaded;
    /**
     * Static, so every instance shares it; until a list request succeeds it holds "0", and
     * checkTicket, receiveTicket and the detail screen then get that value as the region code.
     */
    private static String cachedRegion = "0";

    private TipsDialog tipsDialog;

    // 代金券领取后刷新列表的监听
    private ExchangeRefreshListener ticketReceiver;
    /**
     * The real-name prompt, kept so onActivityResult can close it once verification comes back
     * with RESULT_OK.
     */
    private TipsDialog pendingDialog = null;

    /**
     * Puts the region code into the fragment arguments, where onActivityCreated reads it back.
     */
    public static WeekMonthCardTodayFragment newInstance(String regioncode) {
        Bundle bundle = new Bundle();
        bundle.putString("regioncode", regioncode);
        WeekMonthCardTodayFragment fragment = new WeekMonthCardTodayFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateContent(inflater, container, savedInstanceState, R.layout.fragment_weekmonth_card_today);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        Bundle args = getArguments();
        if (null != args) {
            argumentRegionCode = args.getString("regioncode");
        }
        // Any listener from an earlier onActivityCreated is unregistered first, so a re-created
        // view does not leave two receivers each reloading the list.
        if (ticketReceiver != null) {
            ticketReceiver.unregister();
        }
        // Fires when a voucher change is notified, including the one receiveTicket sends, and
        // shows the swipe spinner while reloading.
        ticketReceiver = new ExchangeRefreshListener(getActivity()) {
            @Override
            public void onTicketChanged(TicketInfo ticketInfo) {
                refreshLayout.setRefreshing(true);
                reloadTickets();
            }
        };
        ticketReceiver.register();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 11001 is the request code used when handleCheckResult opens the real-name screen; only a
        // RESULT_OK return closes the stored prompt.
        if (requestCode == 11001 && Activity.RESULT_OK == resultCode) {
            if (pendingDialog != null && pendingDialog.isShowing()) {
                pendingDialog.dismiss();
                pendingDialog = null;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with register in onActivityCreated, so change notices stop reaching a destroyed
        // fragment.
        if (ticketReceiver != null) {
            ticketReceiver.unregister();
        }
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.public_refresh_scheme_backgroup_color);

        ListView ticketList = (ListView) getView().findViewById(R.id.ticket_list);
        ticketAdapter = new TicketListAdapter2(this);
        ticketList.setAdapter(ticketAdapter);
        emptyView = (LinearLayout) getView().findViewById(R.id.ticket_list_empty);
        View btn = getView().findViewById(R.id.ticket_list_empty_btn);
        // The empty view's button switches the host activity to tab 0; it does nothing when the
        // host is any other activity.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickGuard.isClickAllowed())
                    return;
                if (getActivity() instanceof WeekMonthCardTabActivity) {
                    ((WeekMonthCardTabActivity) getActivity()).selectTab(0);
                }
            }
        });
    }

    /**
     * 加载代金券列表
     */
    private void loadTickets() {
        // Sends the region code from the arguments; the reply's message replaces the shared
        // cachedRegion even when the body is not JSON.
        Map<String, String> params = new HashMap<>();
        params.put("regioncode", argumentRegionCode);
        HttpClient.request(getActivity(), ApiUrls.WEEK_MONTH_CARD_TICKETS, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object jsonResult, String message) {
                cachedRegion = message;
                if (jsonResult instanceof JSONObject) {
                    GameListResponse.TicketListPage response = new GameListResponse.TicketListPage((JSONObject) jsonResult);
                    showTickets(response);
                }
                // Runs last on both the success and failure paths, so the spinner stops whether or
                // not data arrived.
                finishRequest();
            }

            @Override
            public void onFailure(int errorCode, boolean doExtra, int errorType, String message) {
                LogUtil.e(WeekMonthCardTodayFragment.class.getSimpleName(), message);
                if (doExtra) {
                    GameBoxApplication.showToast(message);
                }
                finishRequest();
            }

            private void finishRequest() {
                stopRefreshing();
            }
        });
    }

    /**
     * Claims the voucher for the chosen game id. On a JSON reply it opens TicketInfoActivity with
     * the parsed TicketInfo and notifies listeners, which reloads this list; a failure shows the
     * server message when doExtra is set and a generic message otherwise.
     */
    private void receiveTicket(TicketInfo ticket, int gameId) {
        Map<String, String> params = new HashMap<>();
        params.put("regioncode", cachedRegion);
        params.put("appid", Integer.toString(gameId));
        params.put("cid", Integer.toString(ticket.getId()));
        HttpClient.request(getActivity(), ApiUrls.RECEIVE_TICKET, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object jsonResult, String message) {
                GameBoxApplication.showToast("领取成功，可到【我的代金券】页面查看使用");
                if (jsonResult instanceof JSONObject) {
                    TicketInfo ticketInfo = new TicketInfo((JSONObject) jsonResult);
                    // 跳转至代金券明细界面
                    Intent intent = new Intent(getActivity(), TicketInfoActivity.class);
                    intent.putExtra("regioncode", cachedRegion);
                    intent.putExtra("TicketInfokey", ticketInfo);
                    startActivity(intent);
                    // 通知已领取新的代金券
                    ExchangeRefreshListener.notifyChanged(getActivity(), ticketInfo);
                } else {
                    GameBoxApplication.showToast("领取失败，请重新领取");
                }
            }

            @Override
            public void onFailure(int errorCode, boolean doExtra, int errorType, String message) {
                LogUtil.e(WeekMonthCardTodayFragment.class.getSimpleName(), message);
                if (doExtra) {
                    GameBoxApplication.showToast(message);
                } else {
                    GameBoxApplication.showToast("领取失败，请重新领取");
                }
            }
        });
    }

    /**
     * 显示请求到的数据
     */
    private void showTickets(GameListResponse.TicketListPage response) {
        // The empty view follows the adapter count after setData, so an empty reply shows it and
        // any voucher hides it.
        ticketAdapter.setData(response);
        if (ticketAdapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Status 0 counts as not yet claimed; any other status leads onTicketClick to the "already
     * claimed" tip.
     */
    private boolean isUnclaimed(TicketInfo ticket) {
        return ticket.getStatus() == 0;
    }

    /**
     * Asks the server whether the voucher can be claimed and passes the parsed ClaimResult to
     * handleCheckResult; a non-JSON success reply, or a failure without doExtra, shows the generic
     * failure toast.
     */
    private void checkTicket(final TicketInfo ticket) {
        Map<String, String> params = new HashMap<>();
        params.put("regioncode", cachedRegion);
        params.put("cid", Integer.toString(ticket.getId()));
        HttpClient.request(getActivity(), ApiUrls.CHECK_TICKET, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object jsonResult, String message) {
                if (jsonResult instanceof JSONObject) {
                    ClaimResult result = new ClaimResult((JSONObject) jsonResult);
                    handleCheckResult(ticket, result);
                } else {
                    GameBoxApplication.showToast("领取失败，请重新领取");
                }
            }

            @Override
            public void onFailure(int errorCode, boolean doExtra, int errorType, String message) {
                LogUtil.e(WeekMonthCardTodayFragment.class.getSimpleName(), message);
                if (doExtra) {
                    GameBoxApplication.showToast(message);
                } else {
                    GameBoxApplication.showToast("领取失败，请重新领取");
                }
            }
        });
    }

    /**
     * Result code 1 opens the game picker with this fragment as its listener, code 3 opens a
     * real-name prompt, and any other code shows the server's message in a tip with no listener.
     */
    private void handleCheckResult(TicketInfo ticket, ClaimResult result) {
        if (result.getCode() == 1) { // 选择游戏后领取
            new TicketGameChoiceDialog(getActivity(), ticket, cachedRegion, this).show();
        } else if (result.getCode() == 3) { // 需要实名认证
            // Stored in pendingDialog so the verification result can close it; confirm opens the
            // real-name screen for a result with code 11001, and cancel only closes the prompt.
            pendingDialog = new TipsDialog(getActivity(), new TipsDialog.TipsDialogListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    // 到达实名认证界面
                    Intent intent = new Intent(getActivity(), UserInfoSetPrivateActivity.class);
                    intent.putExtra("ceritification_valid", true);
                    startActivityForResult(intent, 11001);
                }

                @Override
                public void onCancel(Dialog dialog) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            pendingDialog.setMessage((CharSequence) result.getMessage());
            pendingDialog.show();
        } else { // 不可领取
            tipsDialog = new TipsDialog(getActivity(), null);
            tipsDialog.setMessage((CharSequence) result.getMessage());
            tipsDialog.show();
        }
    }

    /**
     * The first call posts onRefresh 200 ms later, and initialLoaded is set at once so later calls
     * do not schedule another load.
     */
    @Override
    public void onLoadData() {
        super.onLoadData();
        if (!initialLoaded) {
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onRefresh();
                }
            }, 200);
            initialLoaded = true;
        }
    }

    /**
     * Swipe, pull and change-notice reloads all go through reloadTickets, so they behave the same
     * way.
     */
    @Override
    public void onRefresh() {
        reloadTickets();
    }

    private void reloadTickets() {
        loadTickets();
    }

    /**
     * Replies can arrive after the fragment is detached, so the spinner is touched only while both
     * activity and view exist.
     */
    private void stopRefreshing() {
        if (getActivity() == null || getView() == null) {
            return;
        }
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onPullRefresh() {
        reloadTickets();
    }

    /**
     * Login is checked before claim status, so a logged-out user always goes to login, and an
     * already-claimed voucher never reaches the server check.
     */
    @Override
    public void onTicketClick(TicketInfo ticket) {
        if (!ClickGuard.isClickAllowed())
            return;
        if (ticket == null) {
            return;
        }
        if (UserSession.isLoggedOut(getActivity())) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(getActivity(), argumentRegionCode);
        } else if (isUnclaimed(ticket)) {
            checkTicket(ticket);
        } else {
            tipsDialog = new TipsDialog(getActivity(), null);
            tipsDialog.setMessage((CharSequence) "该代金券已领取，请在【我的代金券】内查看哦");
            tipsDialog.show();
        }
    }

    /**
     * The picker dialog is closed in every case, but a confirmation is built only when both ticket
     * and game are present, and the claim request is sent only after the user confirms it.
     */
    @Override
    public void onGameChosen(Dialog dialog, final TicketInfo ticket, final GameInfo2 game) {
        if (ticket != null && game != null) {
            TipsDialog tipsDialog = new TipsDialog(getActivity(), new TipsDialog.TipsDialogListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    receiveTicket(ticket, game.getAppId());
                }

                @Override
                public void onCancel(Dialog dialog) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            tipsDialog.setMessage((CharSequence) ("是否确认领取" + game.getName() + "的代金券"));
            tipsDialog.show();
        }
        dialog.dismiss();
    }

}
