/*
 * Lets a logged-in user link or unlink a WeChat account and shows the current link and
 * subscription state. A bind starts from the bind button or the retry dialog, which asks
 * WechatManager for an authorization. The code comes back through onAuthSuccess, is posted to the
 * bind endpoint, and the parsed ThirdPartyAccount reply goes to updateBindState. That method saves
 * the account on state 0, or shows a dialog whose confirm button either retries authorization or
 * binds by the open id the server returned. The resumed flag, set in onResume and cleared in
 * onPause, holds these UI updates back while the page is in the background.
 */
package com.cw.gamebox.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.account.util.AccountHelper;
import com.cw.gamebox.common.ClickGuard;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.StringUtils;
import com.cw.gamebox.model.ThirdPartyAccount;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.ui.dialog.TipsDialog;
import com.cw.gamebox.wxapi.WechatManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registers itself as a WechatManager listener in onCreate and removes itself in onDestroy, so
 * authorization results reach onAuthSuccess only while this page exists.
 */
public class BindWechatActivity extends BaseActivity2 implements View.OnClickListener,
        WechatManager.WechatListener {

    /**
     * Text offered for copying and inserted into the subscription tip; when it is empty, the tip
     * falls back to the layout's original text and the copy button does nothing.
     */
    private String wechatAccount = null;
    private TextView subscriptionTipView;
    private TextView bindButton;
    private TextView unbindButton;
    private TextView bindTipView;
    /**
     * Open id from a state-2 reply; the unbind dialog's confirm binds by it only when it is
     * non-empty.
     */
    private String unbindOpenId = null;
    /**
     * At most one dialog is kept: updateBindState dismisses and drops the old one before showing a
     * new one, and onDestroy dismisses any that is still showing.
     */
    private TipsDialog tipsDialog = null;
    /**
     * Last authorization code from onAuthSuccess, passed straight to bindByAuthCode.
     */
    private String authCode = null;
    private String regionCode;
    /**
     * Layout text captured in initViews before any append, so resetSubscriptionTip can undo the
     * subscribed suffix.
     */
    private CharSequence subscriptionTipText;
    /**
     * Confirm handler of the state-1 error dialog: it repeats the bind button's login check, then
     * starts a new WeChat authorization.
     */
    private TipsDialog.TipsDialogListener retryDialogListener = new TipsDialog.TipsDialogListener() {

        @Override
        public void onConfirm(Dialog dialog) {
            if (UserSession.isLoggedOut(BindWechatActivity.this)) {
                GameBoxApplication.showToast(R.string.tips_please_login);
                LoginActivity.start(BindWechatActivity.this, regionCode);
            } else {
                WechatManager.sendAuthRequest();
            }
            dialog.dismiss();
        }

        @Override
        public void onCancel(Dialog dialog) {
            dialog.dismiss();
        }
    };

    /**
     * Confirm handler of the state-2 dialog: it binds by the stored open id when there is one;
     * with no open id, confirm only closes the dialog.
     */
    private TipsDialog.TipsDialogListener unbindDialogListener = new TipsDialog
            .TipsDialogListener() {
        @Override
        public void onConfirm(Dialog dialog) {
            if (!TextUtils.isEmpty(unbindOpenId)) {
                bindByOpenId(unbindOpenId);
            }
            dialog.dismiss();
        }

        @Override
        public void onCancel(Dialog dialog) {
            dialog.dismiss();
        }
    };
    /**
     * True between onResume and onPause; updateBindState checks it to delay UI changes until the
     * page is visible.
     */
    private boolean resumed = false;

    /**
     * Passes the region code as the regioncode extra, which onCreate reads back and every request
     * in this class sends.
     */
    public static void start(Context context, String regioncode) {
        Intent intent = new Intent(context, BindWechatActivity.class);
        intent.putExtra("regioncode", regioncode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bind_wechat);
        setPageId("56");
        // regionCode stays null when the extra is missing or null, and requests then carry a null
        // regioncode value.
        Bundle data = getIntent().getExtras();
        if (data != null && data.containsKey("regioncode")
                && data.getString("regioncode") != null) {
            this.regionCode = data.getString("regioncode");
        }
        initViews();
        WechatManager.getInstance().addListener(this);
        // Set after initViews, so the first onResume already builds the tip from it.
        wechatAccount = GameBoxApplication.getInstance().getLocationCountry();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
        WechatManager.getInstance().removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the tip first so the subscribed suffix is not appended again on every resume.
        resetSubscriptionTip();

        // Starts from the unbound layout and switches only when the stored account reports a
        // binding; a logged-out user or missing third-party data leaves the bind button showing.
        unbindButton.setVisibility(View.GONE);
        bindTipView.setVisibility(View.GONE);
        bindButton.setVisibility(View.VISIBLE);
        if (!UserSession.isLoggedOut(this)) {
            UserAccount account = GameBoxApplication.getUserAccount();
            if (account != null) {
                ThirdPartyAccount thirdPartyAccount = account.getThirdPartyAccount();
                if (thirdPartyAccount != null) {
                    if (thirdPartyAccount.isSubscribed()) {
                        subscriptionTipView.append("（已关注）");
                    }

                    if (thirdPartyAccount.isBound()) {
                        bindTipView.setText(getString(R.string.tips_wechat_binging,
                                TextUtils.isEmpty(thirdPartyAccount.getNickname()) ? "" : thirdPartyAccount.getNickname()));
                        unbindButton.setVisibility(View.VISIBLE);
                        bindTipView.setVisibility(View.VISIBLE);
                        bindButton.setVisibility(View.GONE);
                    }
                }
            }
        }

        // Set after the stored state is drawn, so a deferred updateBindState redraws on top of it.
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    private void initViews() {
        setTitle(R.string.binging_wechat_title);
        setSecondRightButtonVisibility(View.GONE);
        setSecondRightButtonVisibility(View.GONE);
        setSecondRightButtonVisibility(View.GONE);
        subscriptionTipView = findViewById(R.id.tips_wechat_subscription);
        subscriptionTipText = subscriptionTipView.getText();

        bindButton = findViewById(R.id.bind_btn);
        unbindButton = findViewById(R.id.unbind_btn);
        bindTipView = findViewById(R.id.tips_wechat_bind);

        findViewById(R.id.copy_wechat_btn).setOnClickListener(this);
        bindButton.setOnClickListener(this);
        unbindButton.setOnClickListener(this);
    }

    private void resetSubscriptionTip() {
        if (!TextUtils.isEmpty(wechatAccount)) {
            subscriptionTipView.setText(
                    getString(R.string.tips_wechat_subscription, wechatAccount));
        } else {
            subscriptionTipView.setText(subscriptionTipText);
        }
    }

    private void updateBindState(final ThirdPartyAccount account) {
        // Returns early once the activity is ending, so callbacks that arrive late change nothing.
        if (isDestroyedOrFinishing()) {
            return;
        }

        // Wait until the activity is back in the foreground before updating the UI
        if (!resumed) {
            // Retries every 200 ms on the main looper until resumed is true, and each retry checks
            // again that the activity is alive, so the loop stops when the page is destroyed.
            // Example: a reply that arrives while another screen is in front is drawn within about
            // 200 ms of the user returning.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isDestroyedOrFinishing()) {
                        updateBindState(account);
                    }
                }
            }, 200);
            return;
        }

        // Three states are handled: 0 stores and draws the binding, 1 offers a retry, and 2 offers
        // to bind by the returned open id; any other value is ignored.
        int bindState = account.getBindState();
        if (bindState == 0) {
            // 更新用户信息
            UserAccount userAccount = GameBoxApplication.getUserAccount();
            if (userAccount != null) {
                userAccount.setThirdPartyAccount(account);
                AccountHelper.saveAccountJson(this, userAccount.toJson());
            }

            // Reset before the append so the suffix appears only once.
            resetSubscriptionTip();
            if (account.isSubscribed()) {
                subscriptionTipView.append("（已关注）");
            }

            if (account.isBound()) {
                bindTipView.setText(getString(R.string.tips_wechat_binging,
                        TextUtils.isEmpty(account.getNickname()) ? "" : account.getNickname()));
                unbindButton.setVisibility(View.VISIBLE);
                bindTipView.setVisibility(View.VISIBLE);
                bindButton.setVisibility(View.GONE);
            }
        } else if (bindState == 1) {
            // Drops any previous dialog so only one is on screen.
            if (tipsDialog != null) {
                if (tipsDialog.isShowing()) {
                    tipsDialog.dismiss();
                }
                tipsDialog = null;
            }

            if (!TextUtils.isEmpty(account.getMessage())) {
                tipsDialog = new TipsDialog(this, "提示", account.getMessage(), "重试",
                        retryDialogListener);
                tipsDialog.show();
            } else {
                // Without a server message no retry is offered, only a toast.
                GameBoxApplication.showToast("绑定失败");
            }

        } else if (bindState == 2) {
            if (tipsDialog != null) {
                if (tipsDialog.isShowing()) {
                    tipsDialog.dismiss();
                }
                tipsDialog = null;
            }
            if (!TextUtils.isEmpty(account.getMessage())) {
                String btnTitle = "确定";
                // Stored even when empty; the confirm handler checks it again before binding.
                this.unbindOpenId = account.getOpenId();

                // With an open id, the confirm button gets a label offering unbind-and-bind;
                // otherwise it keeps the plain acknowledge label.
                if (!TextUtils.isEmpty(this.unbindOpenId)) {
                    btnTitle = "解绑并绑定当前帐号";
                }

                tipsDialog = new TipsDialog(this, "提示", account.getMessage(), btnTitle,
                        unbindDialogListener);
                tipsDialog.show();
            } else {
                GameBoxApplication.showToast("绑定失败");
            }
        }
    }

    /**
     * Sends only the region code; on success it clears the third-party part of the stored account
     * and restores the unbound layout.
     */
    private void unbindWechat() {
        Map<String, String> param = new HashMap<>();
        param.put("regioncode", regionCode);
        HttpClient.request(this, ApiUrls.UNBIND_WECHAT, param, new ResponseCallback() {
            @Override
            public void onSuccess(Object jsonObj, String responseStr) {
                // 更新用户信息
                UserAccount userAccount = GameBoxApplication.getUserAccount();
                if (userAccount != null) {
                    userAccount.setThirdPartyAccount(null);
                    AccountHelper.saveAccountJson(BindWechatActivity.this, userAccount.toJson());
                }

                // The subscribed suffix is removed only when wechatAccount is set; otherwise the
                // tip keeps its current text.
                if (!TextUtils.isEmpty(wechatAccount)) {
                    subscriptionTipView.setText(
                            getString(R.string.tips_wechat_subscription, wechatAccount));
                }

                unbindButton.setVisibility(View.GONE);
                bindTipView.setVisibility(View.GONE);
                bindButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int errCode, boolean needHandle, int size, String msg) {
                LogUtil.e("BindWechatActivity", msg);
                if (needHandle) {
                    GameBoxApplication.showToast(msg);
                }
            }
        });
    }

    /**
     * Posts the code with the region; a reply that is not a JSON object is ignored, and any other
     * is parsed and passed to updateBindState.
     */
    private void bindByAuthCode(String code) {
        Map<String, String> param = new HashMap<>();
        param.put("regioncode", regionCode);
        param.put("code", code);
        HttpClient.request(this, ApiUrls.BIND_WECHAT, param, new ResponseCallback() {
            @Override
            public void onSuccess(Object obj, String s) {
                if (obj instanceof JSONObject) {
                    ThirdPartyAccount thirdPartyAccount = new ThirdPartyAccount((JSONObject) obj);
                    updateBindState(thirdPartyAccount);
                }
            }

            @Override
            public void onFailure(int errCode, boolean needHandle, int size, String msg) {
                LogUtil.e("BindWechatActivity", msg);
                if (needHandle) {
                    GameBoxApplication.showToast(msg);
                }
            }
        });
    }

    /**
     * Handles the reply the same way as bindByAuthCode, but names the WeChat account by the open
     * id offered in the state-2 dialog.
     */
    private void bindByOpenId(String openId) {
        Map<String, String> param = new HashMap<>();
        param.put("regioncode", regionCode);
        param.put("openid", openId);
        HttpClient.request(this, ApiUrls.BIND_WECHAT_BY_OPEN_ID, param, new ResponseCallback() {
            @Override
            public void onSuccess(Object obj, String s) {
                if (obj instanceof JSONObject) {
                    ThirdPartyAccount thirdPartyAccount = new ThirdPartyAccount((JSONObject) obj);
                    updateBindState(thirdPartyAccount);
                }
            }

            @Override
            public void onFailure(int errCode, boolean needHandle, int size, String msg) {
                LogUtil.e("BindWechatActivity", msg);
                if (needHandle) {
                    GameBoxApplication.showToast(msg);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // ClickGuard throttles rapid taps on all three buttons.
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        if (v.getId() == R.id.copy_wechat_btn) {
            if (!TextUtils.isEmpty(wechatAccount)) {
                StringUtils.copyToClipboard(this, "appwechat",
                        wechatAccount);
                GameBoxApplication.showToast("已复制,请到微信上使用");
            }
        } else if (v.getId() == R.id.bind_btn) {
            if (UserSession.isLoggedOut(this)) {
                GameBoxApplication.showToast(R.string.tips_please_login);
                LoginActivity.start(this, regionCode);
            } else {
                WechatManager.sendAuthRequest();
            }
        } else if (v.getId() == R.id.unbind_btn) {
            unbindWechat();
        }
    }

    @Override
    protected void onRefresh() {
        // Refresh goes through the same click guard before the base refresh runs.
        if (!ClickGuard.isClickAllowed()) {
            return;
        }

        super.onRefresh();
    }

    @Override
    public void onAuthSuccess(SendAuth.Resp resp) {
        // Only authorizations started for binding are handled; other auth results delivered to
        // this listener are ignored.
        if (!WechatManager.isBindingAuth()) {
            return;
        }

        this.authCode = resp.code;
        bindByAuthCode(authCode);
    }

    @Override
    protected void onSecondRightButtonClick() {
    }

    /**
     * Cancel and error results leave the page unchanged, and the user can tap bind again.
     */
    @Override
    public void onAuthCancel(SendAuth.Resp resp) {
    }

    @Override
    public void onAuthError(SendAuth.Resp resp) {
    }

    protected void onTitleMenuClick() {
    }

    protected void onTitleIconClick() {
    }

}
