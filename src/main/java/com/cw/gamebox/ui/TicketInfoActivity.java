/*
 * Shows the detail page of one coupon ticket and lets the user claim it or, once it cannot be
 * claimed, act on its linked game (download, install, update or open). onCreate reads the ticket
 * from intent extras, registers download and refresh listeners and, when a login token exists,
 * calls requestTicketInfo, whose callback binds ticket and game data and redraws the bottom button
 * through updateReceiveState. A tap on that button either calls receiveTicket or
 * openGameOrDownload, depending on the ticket's status at that moment. A claim result re-binds and
 * re-requests the ticket and notifies ExchangeRefreshListener. The steps share ticketInfo,
 * gameInfo, canReceive and the two region-code fields, and both listeners are unregistered in
 * onDestroy.
 */
package com.cw.gamebox.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.GameActionHelper;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.download.manager.open.DownloadListener2;
import com.cw.gamebox.download.manager.open.DownloadTask;
import com.cw.gamebox.listener.AdapterRefreshListener;
import com.cw.gamebox.listener.ExchangeRefreshListener;
import com.cw.gamebox.model.ShareInfo;
import com.cw.gamebox.model.DynamicDetailParser;
import com.cw.gamebox.model.TicketInfo;
import com.cw.gamebox.model.TicketInfoResponse;
import com.cw.gamebox.model.ClaimResult;
import com.cw.gamebox.model.GameInfo2;
import com.cw.gamebox.share.ShareHelper;
import com.cw.gamebox.ui.base.BaseActivity;
import com.cw.gamebox.ui.dialog.PublicLoadingDialog;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @describe：兑换券详情
 */
public class TicketInfoActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Game linked to the ticket, set only from an info response whose game has a non-zero appId;
     * while it is null, download callbacks are ignored and the game-state part of the button draws
     * nothing.
     */
    private GameInfo2 gameInfo;
    /**
     * Colours read once in initViews and reused by updateDownloadButton for the button's text and
     * background.
     */
    private int btnTextColor;
    private int bottomBtnColor;
    private int disabledBtnColor;
    /**
     * Modal shown only while a claim request is running; receiveTicket replaces any earlier
     * instance and onDestroy cancels whatever is left.
     */
    private PublicLoadingDialog loadingDialog;
    private TicketInfo ticketInfo;//兑换券信息
    private ShareInfo shareInfo;

    /**
     * Taken from the "regioncode" extra, defaulting to "0"; it is sent with the info request and
     * passed to LoginActivity, and the fixed value "30009" changes both the open-button label and
     * the click action.
     */
    private String regionCode = "0";
    /**
     * Last result of updateReceiveState; it becomes true only for ticket status 0.
     */
    private boolean canReceive = true;  //是否可以领取
    private ImageView iconView;
    private TextView balanceText;
    private TextView currencyText;
    private TextView billText;
    private TextView overText;
    private TextView gameNameText;
    private TextView titleText;
    private TextView typeText;
    private TextView validityText;
    private TextView statusText;
    private View explanationLayout;
    private TextView explanationText;
    private LinearLayout downloadChild;
    private TextView downloadText;
    private ProgressBar downloadProgress;
    private DownloadListener2 downloadListener;
    private AdapterRefreshListener refreshListener;
    /**
     * True from requestTicketInfo until the info callback runs, so the loading view stays up while
     * a request is in flight.
     */
    private boolean isRequesting = false;
    /**
     * False until the first onResume ends, which lets onResume skip a reload on first entry
     * because onCreate already sent one.
     */
    private boolean hasResumed = false;
    /**
     * Login token seen at the last check; onResume compares it with the current token to notice a
     * login or an account switch.
     */
    private String loginStatus;
    /**
     * Region code returned by the info response, used for the claim request, the help and service
     * pages and game actions; it stays "0" until a response arrives.
     */
    private String responseRegionCode = "0";
    private View receiveSuccessLayout;
    private TextView receiveSuccessTips;
    /**
     * Set once the server returns ticket data; until then bindTicketInfo skips the amount and
     * status section, so a ticket from the intent shows only icon, title, type, validity and the
     * original-price text.
     */
    private boolean hasTicketInfo = false;


    protected void onExtraButtonClick() {

    }


    @Override
    protected void onBackClick() {
        // Drops the tap when ClickGuard refuses it; every button handler on this page goes through
        // the same gate.
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        closePage();
    }

    /**
     * Opens the help page in WebActivity with the region code from the last response, and records
     * that help was visited.
     */
    @Override
    protected void onRightButtonClick() {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("regioncode", responseRegionCode);
        intent.putExtra("weburlkey", GameBoxApplication.getInstance().getHelpUrl());
        GameBoxApplication.getInstance().setHelpVisited(true);
        startActivity(intent);
    }

    /**
     * Same flow as the help button, but loads the customer-service URL.
     */
    @Override
    protected void onSecondRightButtonClick() {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("regioncode", responseRegionCode);
        intent.putExtra("weburlkey", GameBoxApplication.getInstance().getCustomerServiceUrl());
        GameBoxApplication.getInstance().setHelpVisited(true);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_info);
        setPageId("26");
        // 8 is the value of View.GONE, so the top bar's divider line is hidden.
        setTopBarLineVisibility(8);
        initTopBar();
        PhotoActivity.setPendingRegionCode(pageId);
        //初始化
        initViews();
        //获取所有的数据
        Bundle remainV = getIntent().getExtras();
        // Extras are read in order: a serialized ticket is bound at once, an id plus appId pair
        // then replaces it with a bare ticket holding only those ids, and a platform type is
        // applied last to whichever ticket exists.
        if (remainV != null) {
            //专区号
            if (remainV.containsKey("regioncode") && remainV.getString("regioncode") != null) {
                regionCode = remainV.getString("regioncode");
            }
            //兑换券信息
            if (remainV.containsKey("TicketInfokey")) {
                ticketInfo = (TicketInfo) remainV.getSerializable("TicketInfokey");
                // Runs before gameInfo exists, so for status 0 it only draws the claim button, and
                // for other statuses updateDownloadButton returns without drawing anything.
                canReceive = updateReceiveState();
                bindTicketInfo(ticketInfo);
            }
            // When both forms are present this later block wins, so the request uses these ids
            // while the views keep what the serialized ticket bound.
            if (remainV.containsKey("TicketInfoid") && remainV.containsKey("TicketInfoappid")) {
                int cid = remainV.getInt("TicketInfoid");
                int appId = remainV.getInt("TicketInfoappid");
                ticketInfo = new TicketInfo();
                ticketInfo.setId(cid);
                ticketInfo.setAppId(appId);
            }
            //平台
            if (remainV.containsKey("TicketPlatTypeKey") && ticketInfo != null) {
                int plat_type = remainV.getInt("TicketPlatTypeKey");
                ticketInfo.setPlatType(plat_type);
            }
        }
        //下载
        downloadListener = new DownloadListener2(this) {
            @Override
            public void onDownloadStateChanged(DownloadTask task, int type) {
                if (gameInfo != null) {
                    if (task == null || task.getAppId() == 0 || task.isSilent()) {
                        return;
                    }
                    if (gameInfo.getAppId() != task.getAppId()) {
                        return;
                    }
                    gameInfo.setDownloadTask(task);
                    gameInfo.setDownloadType(type);
                    canReceive = updateReceiveState();
                }
            }
        };
        downloadListener.register();
        // On a data-change signal, re-syncs the single game's download state and redraws the
        // button, but only once the game and the button views exist.
        refreshListener = new AdapterRefreshListener(this) {
            @Override
            public void onDataChanged() {
                if (gameInfo != null && downloadChild != null && downloadProgress != null) {
                    GameActionHelper.syncDownloadStates(java.util.Collections.singletonList(gameInfo));
                    canReceive = updateReceiveState();
                }
            }
        };
        refreshListener.register();
        //  请求
        //  兑换券信息
        this.loginStatus = UserSession.getToken(this);
        if (TextUtils.isEmpty(this.loginStatus)) {
            //未登陆
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(this, regionCode);
        } else {
            // hasResumed is always false during onCreate, so the loading view is shown;
            // onDataFinish hides it when the response ends.
            if (ticketInfo != null) {
                //已登陆
                if (!hasResumed) {
                    showLoading();
                }
                requestTicketInfo(ticketInfo.getAppId(), ticketInfo.getId(), ticketInfo.getPlatType());
            } else {
                // Without a ticket from the extras there are no ids to request, so only a toast is
                // shown.
                GameBoxApplication.showToast("数据异常");
            }
        }
    }

    /**
     * 更新按钮文字状态
     */
    private boolean updateReceiveState() {
        // Maps the ticket status to the button: 0 makes it a claim button and returns true, while
        // 1, 2 and 3 return false and draw the game state instead. Example: status 2 returns
        // false, so a tap goes to openGameOrDownload. Any other status leaves canReceive and the
        // button unchanged. ticketInfo must be non-null.
        switch (ticketInfo.getStatus()) {
            case 0:
                canReceive = true;
                updateDownloadButton(this, gameInfo, downloadChild, downloadText, downloadProgress, true);
                break;
            case 1:
            case 2:
            case 3:
                canReceive = false;
                updateDownloadButton(this, gameInfo, downloadChild, downloadText, downloadProgress, false);
                break;
        }
        return canReceive;
    }

    @Override
    protected void onResume() {
        super.onResume();
        //如果正在使用的账号与缓存中的账号（status）不一致时，重新拉取数据
        String newStatus = UserSession.getToken(this);
        // The token differs from the stored one, for example after LoginActivity finished or the
        // account changed: logged out prompts login again, logged in re-requests the ticket, and
        // the new token is stored afterwards.
        if (!loginStatus.equals(newStatus)) {
            if (UserSession.isLoggedOut(this)) {
                //未登陆
                GameBoxApplication.showToast(R.string.tips_please_login);
                LoginActivity.start(this, regionCode);
            } else {
                //已登陆
                if (ticketInfo != null) {
                    //已登陆
                    if (!hasResumed) {
                        showLoading();
                    }
                    requestTicketInfo(ticketInfo.getAppId(), ticketInfo.getId(), ticketInfo.getPlatType());
                } else {
                    GameBoxApplication.showToast("数据异常");
                }
            }
            loginStatus = UserSession.getToken(this);
        } else {
            //第一次进入界面不会调用这个方法
            if (hasResumed) {
                if (UserSession.isLoggedOut(this)) {
                    //未登陆
                    closePage();
                } else {
                    //已登陆
                    if (ticketInfo != null) {
                        //已登陆
                        if (!hasResumed) {
                            showLoading();
                        }
                        requestTicketInfo(ticketInfo.getAppId(), ticketInfo.getId(), ticketInfo.getPlatType());
                    } else {
                        GameBoxApplication.showToast("数据异常");
                    }
                }
            }
        }
        // Redraws the button from the game state with the claim branch off; for a claimable ticket
        // the claim label comes back when a reload response runs updateReceiveState.
        updateDownloadButton(this, gameInfo, downloadChild, downloadText, downloadProgress, false);
        // From here on, resumes count as returns to the page rather than first entry.
        hasResumed = true;
    }


    @Override
    protected void onDestroy() {
        // Unregisters both listeners so download and refresh events no longer reach this page,
        // then cancels any claim dialog before the base teardown.
        if (downloadListener != null) {
            downloadListener.unregister();
            downloadListener = null;
        }
        if (refreshListener != null) {
            refreshListener.unregister();
            refreshListener = null;
        }
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        super.onDestroy();
    }

    /**
     * 初始化
     */
    private void initViews() {
        // Colours are resolved before the views so updateDownloadButton can use them on the first
        // draw.
        btnTextColor = getResources().getColor(R.color.base_font_color_yellow_btn_text);
        bottomBtnColor = getResources().getColor(R.color.base_bottom_btn_color_light);
        disabledBtnColor = getResources().getColor(R.color.base_bottom_btn_cannot_click_color);
        setTitle(R.string.ticket_info_title);
        setRightIcon(R.drawable.btn_public_topbar_faq);
        setRightButtonVisibility(View.VISIBLE);
        setSecondRightIcon(R.drawable.btn_public_topbar_customer);
        setSecondRightButtonVisibility(View.VISIBLE);
        downloadProgress = (ProgressBar) findViewById(R.id.progress_game_info_download);
        downloadText = (TextView) findViewById(R.id.btn_game_info_download_txt);


        //配置数据
        iconView = (ImageView) findViewById(R.id.item_icon);
        balanceText = (TextView) findViewById(R.id.item_balance);
        currencyText = (TextView) findViewById(R.id.item_currency);
        billText = (TextView) findViewById(R.id.item_bill);
        overText = (TextView) findViewById(R.id.item_over);
        gameNameText = (TextView) findViewById(R.id.item_game_name);
        titleText = (TextView) findViewById(R.id.item_title);
        typeText = (TextView) findViewById(R.id.item_type);
        validityText = (TextView) findViewById(R.id.item_validity);
        statusText = (TextView) findViewById(R.id.item_status);
        explanationLayout = findViewById(R.id.item_explanation_layout);
        explanationText = (TextView) findViewById(R.id.item_explanation);
        downloadChild = (LinearLayout) findViewById(R.id.btn_game_info_download_child);
        //领取成功
        receiveSuccessLayout = findViewById(R.id.item_receive_success_layout);
        receiveSuccessTips = (TextView) findViewById(R.id.item_receive_success_tips);
        // The bar starts full at 100 out of 100 behind the label, until a download state sets the
        // real percentage.
        downloadProgress.setMax(100);
        downloadProgress.setProgress(100);
        //交互
        downloadText.setOnClickListener(this);

    }

    /**
     * 请求服务端兑换券信息
     *
     * @param gameId
     * @param cid
     * @param platType
     */
    private void loadTicketInfo(int gameId, int cid, int platType) {
        // Sends the intent's regionCode, not the response one, plus the ids as strings; for
        // example appId 1200, id 5 and platform 1 become "1200", "5" and "1".
        Map<String, String> params = new HashMap<String, String>();
        params.put("regioncode", regionCode);
        params.put("appid", Integer.toString(gameId));
        params.put("cid", Integer.toString(cid));
        params.put("plattype", Integer.toString(platType));
        HttpClient.request(this, ApiUrls.TICKET_INFO, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object obj, String regionCode) {
                // Clears the busy flag and hides loading before anything is parsed, so the loading
                // view goes away even when the body is not a JSONObject.
                onDataFinish();
                // Later claim, help and game requests use this returned code.
                responseRegionCode = regionCode;
                if (obj instanceof JSONObject) {
                    TicketInfoResponse ticketInfoResponse = new TicketInfoResponse((JSONObject) obj);
                    DynamicDetailParser dynamicDetailParser = new DynamicDetailParser((JSONObject) obj);
                    //赋值
                    shareInfo = dynamicDetailParser.getShareInfo();
                    //兑换券
                    if (ticketInfoResponse.getTicketInfo() != null) {
                        hasTicketInfo = true;
                        bindTicketInfo(ticketInfoResponse.getTicketInfo());
                    }
                    //游戏相关
                    if (ticketInfoResponse.getGameInfo() != null && ticketInfoResponse.getGameInfo().getAppId() != 0) {
                        gameInfo = ticketInfoResponse.getGameInfo();
                        //准备下载信息
                        GameActionHelper.syncDownloadStates(java.util.Collections.singletonList(gameInfo));
                        //注册观察者
                        GameActionHelper.syncInstallStates(java.util.Collections.singletonList(gameInfo));
                        gameNameText.setText(gameInfo.getName() != null ? gameInfo.getName() : "");
                        //刷新游戏
                        if (hasTicketInfo) {
                            findViewById(R.id.ticket_info_download_layout).setVisibility(View.VISIBLE);
                        }
                        // Redraws the button now that a game exists for the non-claimable states.
                        canReceive = updateReceiveState();
                    } else {
                        GameBoxApplication.showToast("获取相应游戏信息失败");
                    }
                }
            }

            @Override
            public void onFailure(int type, boolean isShow, int code, String msg) {
                onDataFinish();
                LogUtil.e("TicketInfoActivity", msg);
                if (isShow) {
                    GameBoxApplication.showToast(msg);
                }
                if (code == 1025) {
                    explanationText.setText(getString(R.string.string_expired_ticket_status_can_not_find_tips));
                    explanationLayout.setVisibility(View.VISIBLE);
                    statusText.setText("不可用");
                }
            }

            // Shared by both outcomes so the loading view is always released once the request
            // finishes.
            private void onDataFinish() {
                isRequesting = false;
                reloadIfNotRequesting();
            }

        });
    }


    /**
     * 绑定兑换券信息
     *
     * @param ticketInfo
     */
    private void bindTicketInfo(TicketInfo ticketInfo) {
        // A null ticket is ignored; otherwise it becomes this.ticketInfo, so later claims and
        // status checks use the latest bound data.
        if (ticketInfo != null) {
            //如果有兑换券的游戏信息
            if (gameInfo != null) {
                findViewById(R.id.ticket_info_download_layout).setVisibility(View.VISIBLE);
            }
            this.ticketInfo = ticketInfo;
            //图标
            if (NetworkUtils.canLoadImage(iconView)) {
                Glide
                    .with(iconView)
                    .load(ticketInfo.getIconUrl())
                    .placeholder(R.drawable.bg_icon_on_loading)
                    .error(R.drawable.bg_icon_on_loading)
                    .fallback(R.drawable.bg_icon_on_loading)
                    .apply(NetworkUtils.getImageOptions())
                    .into(iconView);
            }
            titleText.setText(ticketInfo.getTitle());
            if (!TextUtils.isEmpty(ticketInfo.getTypeName())) {
                typeText.setText(ticketInfo.getTypeName());
            } else {
                // An empty type name falls back to the fixed 立减券 label.
                typeText.setText("立减券");
            }
            validityText.setText(ticketInfo.getValidity());
            // Built as "原" plus face value plus the currency string; a face value of "10" gives
            // "原10" followed by that string.
            billText.setText("原" + ticketInfo.getFaceValue() + getString(R.string.string_currency_rmb));
            if (hasTicketInfo) {
                //余额 面额
                switch (ticketInfo.getCouponType()) {
                    //面额现金券
                    case 1:
                        currencyText.setText(R.string.string_currency_rmb);
                        balanceText.setText(ticketInfo.getFaceValue());
                        break;
                    //折扣现金券
                    case 2:
                        currencyText.setText(R.string.string_currency_discount);
                        balanceText.setText(ticketInfo.getBalance());
                        break;
                    default:
                        currencyText.setText(R.string.string_currency_rmb);
                        balanceText.setText(ticketInfo.getBalance());
                        break;
                }
                //是否可以领取
                if (ticketInfo.isValid()) {
                    // For coupon type 0, the original price and the over label appear only when
                    // balance and face value differ, for example balance "6" against face "10";
                    // getBalance must be non-null here.
                    if (ticketInfo.getCouponType() == 0 && !ticketInfo.getBalance().equals(ticketInfo.getFaceValue())) {
                        billText.setVisibility(View.VISIBLE);
                        overText.setVisibility(View.VISIBLE);
                    } else {
                        billText.setVisibility(View.GONE);
                        overText.setVisibility(View.GONE);

                    }
                    explanationText.setText(getString(R.string.string_not_receive_tips, ticketInfo.getReceiveTips()));
                    // A valid ticket with no account in GameBoxApplication prompts login;
                    // otherwise the claim-success tip text is filled in.
                    if (GameBoxApplication.getUserAccount() == null) {
                        GameBoxApplication.showToast(R.string.tips_please_login);
                        LoginActivity.start(this, regionCode);
                    } else {
                        receiveSuccessTips.setText(getString(R.string.string_receive_success_tips));
                    }
                    // Status 0 shows the explanation and hides the success block, and status 1
                    // does the reverse with the 已领取 label; other statuses only blank the label and
                    // leave both blocks as they were.
                    switch (ticketInfo.getStatus()) {
                        case 0:
                            explanationLayout.setVisibility(View.VISIBLE);
                            receiveSuccessLayout.setVisibility(View.GONE);
                            statusText.setText("");
                            break;
                        case 1:
                            explanationLayout.setVisibility(View.GONE);
                            receiveSuccessLayout.setVisibility(View.VISIBLE);
                            statusText.setText("已领取");
                            break;
                        default:
                            statusText.setText("");
                            break;
                    }
                    //不可以领取
                } else {
                    billText.setVisibility(View.GONE);
                    overText.setVisibility(View.GONE);
                    // A ticket that is not valid always shows the explanation; the can_not_find
                    // text set first is replaced per status, and unknown statuses keep it with the
                    // 不可用 label.
                    explanationLayout.setVisibility(View.VISIBLE);
                    explanationText.setText(getString(R.string.string_expired_ticket_status_can_not_find_tips));
                    switch (ticketInfo.getStatus()) {
                        case 0:
                            explanationText.setText(R.string.string_expired_ticket_status_not_receive_tips);
                            statusText.setText("未领取");
                            break;
                        case 1:
                            explanationText.setText(R.string.string_expired_ticket_status_has_receive_tips);
                            statusText.setText("已过期");
                            break;
                        case 2:
                            explanationText.setText(R.string.string_expired_ticket_status_has_used_tips);
                            statusText.setText("已使用");
                            break;
                        case 3:
                            explanationText.setText(R.string.string_expired_ticket_status_expired_tips);
                            statusText.setText("已过期");
                            break;
                        default:
                            explanationText.setText(R.string.string_expired_ticket_status_can_not_find_tips);
                            statusText.setText("不可用");
                            break;
                    }
                }
            }
            //从服务端获取
            if (shareInfo != null && !TextUtils.isEmpty(shareInfo.getImageUrl())) {
                //从Glide拿bitmap值
                new Thread(() -> {
                    if (NetworkUtils.canLoadImage(this)) {
                        FutureTarget<Bitmap> future = Glide.with(this)
                            .asBitmap()
                            .load(shareInfo.getImageUrl())
                            .submit();
                        try {
                            ShareHelper.shareBitmap = future.get();
                        } catch (Exception e) {
                            e.printStackTrace();
                            ShareHelper.shareBitmap = null;
                        }
                    }
                }).start();
            } else {
                // Clears any bitmap left from an earlier ticket when this response has no share
                // image.
                ShareHelper.shareBitmap = null;
            }
        }
    }


    /**
     * 领取兑换券
     *
     * @param gameId
     * @param cid
     * @param platType
     */
    private void receiveTicket(int gameId, int cid, int platType) {
        Map<String, String> params = new HashMap<String, String>();
        // Uses the region code from the last info response, unlike loadTicketInfo, which sends the
        // intent's code.
        params.put("regioncode", responseRegionCode);
        params.put("appid", Integer.toString(gameId));
        params.put("cid", Integer.toString(cid));
        params.put("plattype", Integer.toString(platType));
        // Cancels a leftover dialog first so only one loading dialog is ever on screen.
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        loadingDialog = new PublicLoadingDialog(this);
        loadingDialog.show();
        HttpClient.request(this, ApiUrls.RECEIVE_TICKET, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object obj, String regionCode) {
                // The dialog is dismissed before either outcome is handled, so an error toast does
                // not appear under it.
                dismissLoadingDialog();
                if (obj instanceof JSONObject) {
                    ClaimResult ticketClaimResult = new ClaimResult((JSONObject) obj);
                    handleReceiveResult(ticketClaimResult);
                } else {
                    GameBoxApplication.showToast("领取失败，请重新领取");
                }
            }

            @Override
            public void onFailure(int type, boolean isShow, int code, String msg) {
                dismissLoadingDialog();
                LogUtil.e("TicketInfoActivity", msg);
                if (isShow) {
                    GameBoxApplication.showToast(msg);
                } else {
                    GameBoxApplication.showToast("领取失败，请重新领取");
                }
            }

            /**
             * 取消加载框
             */
            private void dismissLoadingDialog(){
                // Cancels only while the dialog is showing and the page is not finishing;
                // otherwise the reference stays and onDestroy cancels it.
                if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
                    loadingDialog.cancel();
                    loadingDialog = null;
                }
            }

        });
    }

    /**
     * 处理领取结果
     *
     * @param ticketClaimResult
     */
    private void handleReceiveResult(ClaimResult ticketClaimResult) {
        // Code 0 is a failure, shown with the server message or a default text; code 1 marks the
        // ticket claimed locally and re-binds it for an immediate view before re-requesting server
        // data; any other code only re-requests. Every outcome notifies ExchangeRefreshListener
        // with the current ticket.
        switch (ticketClaimResult.getCode()) {
            case 0:
                if (TextUtils.isEmpty(ticketClaimResult.getMessage())) {
                    GameBoxApplication.showToast("领取失败，请重新领取");
                } else {
                    GameBoxApplication.showToast(ticketClaimResult.getMessage());
                }
                break;
            case 1:
                ticketInfo.setStatus(1);
                bindTicketInfo(ticketInfo);
                requestTicketInfo(ticketInfo.getAppId(), ticketInfo.getId(), ticketInfo.getPlatType());
                break;
            default:
                requestTicketInfo(ticketInfo.getAppId(), ticketInfo.getId(), ticketInfo.getPlatType());
                break;
        }
        ExchangeRefreshListener.notifyChanged(this, ticketInfo);
    }

    /**
     * 请求兑换券信息
     *
     * @param gameId
     * @param cid
     * @param platType
     */
    private void requestTicketInfo(int gameId, int cid, int platType) {
        // The flag is raised before sending so reloadIfNotRequesting keeps the loading view until
        // the callback clears it.
        isRequesting = true;
        loadTicketInfo(gameId, cid, platType);

    }

    private void reloadIfNotRequesting() {
        // Hides loading only when no info request is still running.
        if (isRequesting) {
            return;
        }
        hideLoading();
    }

    /**
     * 动态设置兑换券详情页面 立即领取按钮
     *
     * @param context
     * @param gameInfo2 游戏内信息
     * @param state
     */
    private void updateDownloadButton(Context context, GameInfo2 gameInfo2, View child, TextView downloadText, ProgressBar progressBar, boolean state) {
        //是否可以领取
        if (state) {
            child.setBackgroundResource(R.color.base_bottom_btn_color_light);
            downloadText.setText(R.string.string_receive_now);
            downloadText.setTextColor(btnTextColor);
        } else {
            if (gameInfo2 != null) {
                int state2 = GameActionHelper.getGameState(context, gameInfo2);
                switch (state2) {
                    case 2:
                        if (gameInfo2.getReserveStatus() == GameInfo2.RESERVE_STATE_DETAIL_ONLY.intValue()) {
                            child.setBackgroundColor(disabledBtnColor);
                            downloadText.setText(R.string.string_not_open);
                            downloadText.setTextColor(btnTextColor);
                        } else {
                            child.setBackgroundColor(bottomBtnColor);
                            if (GameActionHelper.findDownloadedApk(gameInfo2.getPackageName(), gameInfo2.getVersionCode()) == null) {
                                if (gameInfo2.getGameType() == GameInfo2.TYPE_PRE_DOWNLOAD.intValue()) {
                                    downloadText.setText(R.string.string_pre_download);
                                } else {
                                    downloadText.setText(R.string.string_download);
                                }
                            } else {
                                downloadText.setText(R.string.string_install);
                            }
                            downloadText.setTextColor(btnTextColor);
                        }
                        break;
                    case 1:
                        child.setBackgroundColor(Color.TRANSPARENT);
                        downloadText.setText(R.string.string_continue);
                        downloadText.setTextColor(btnTextColor);
                        break;
                    case 4:
                        child.setBackgroundColor(bottomBtnColor);
                        downloadText.setText(R.string.string_update);
                        downloadText.setTextColor(btnTextColor);
                        break;
                    case 3:
                        if (regionCode.equals("30009")) {
                            downloadText.setText("返回");
                        } else {
                            downloadText.setText(R.string.string_open);

                        }
                        child.setBackgroundColor(bottomBtnColor);
                        downloadText.setTextColor(btnTextColor);
                        break;
                }
                //加载进度条

                //下载中/暂停中
                if (state2 == 1 || state2 == 0) {
                    // Despite the names, max is the downloaded size and progress the total, so the
                    // percent is downloaded×100/total; 30 of 120 gives 25.0, drawn as bar 25 and
                    // text "25.00". A zero total leaves 0, and states 0 and 1 need a non-null
                    // download task.
                    long max = gameInfo2.getDownloadTask().getDownloadingSize();
                    long progress = gameInfo2.getDownloadTask().getTotalSize();
                    float result = 0;
                    if (progress != 0) {
                        result = max * 100f / progress;
                    }
                    //设置动态值
                    progressBar.setVisibility(View.VISIBLE);
                    downloadText.setBackgroundColor(Color.TRANSPARENT);
                    progressBar.setProgress((int) result);
                    child.setBackgroundColor(Color.TRANSPARENT);
                    //正在下载的进度平均
                    if (state2 == 0) {
                        // State 0 also shows the percent with two decimals in the label; state 1
                        // keeps the continue label set above.
                        DecimalFormat decimalFormat = new DecimalFormat("0.00");
                        String format = decimalFormat.format(result);
                        downloadText.setText(getString(R.string.string_dowanloading_with_percent, format));
                    }
                    //其他状态隐藏
                } else {
                    // Other states hide the bar but keep its space, since INVISIBLE still takes
                    // part in layout.
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * 按钮点击
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_game_info_download_txt:
                if (ticketInfo != null) {
                    // The status is re-checked at tap time, so a claim made since the last draw
                    // turns the tap into a game action; with regionCode "30009" the "返回" label
                    // matches a call to BaseActivity.finishAll instead.
                    if (updateReceiveState()) {
                        //领取
                        receiveTicket(ticketInfo.getAppId(), ticketInfo.getId(), ticketInfo.getPlatType());
                    } else {
                        //打开游戏
                        if (regionCode.equals("30009")) {
                            BaseActivity.finishAll();
                        } else {
                            openGameOrDownload();
                        }
                    }
                }
                break;

        }
    }

    /**
     * 下载管理
     */
    private void openGameOrDownload() {
        // Does nothing until a game is known; a detail-only reserve opens GameInfoActivity with
        // the game and the response region code, and every other game goes to
        // GameActionHelper.handleAction with fixed arguments 1, 0 and 0.
        if (gameInfo != null) {
            if (gameInfo.getReserveStatus() == GameInfo2.RESERVE_STATE_DETAIL_ONLY.intValue()) {
                Intent intent = new Intent(this, GameInfoActivity.class);
                intent.putExtra("gameinfokey", gameInfo);
                intent.putExtra("regioncode", responseRegionCode);
                startActivity(intent);
            } else {
                GameActionHelper.handleAction(this, gameInfo, 1, 0, 0, responseRegionCode);
            }
        }
    }
}
