/*
 * Shows the user's wallet balance and first notice and routes taps to the transaction records,
 * recharge, the notice target or the help page. onCreate reads the region code and loads the
 * wallet through reloadWallet when a session token exists, otherwise it sends the user to login.
 * onResume reloads when the token changes and on each later return while logged in, and closes the
 * page after a logout. The region code returned by the wallet request is passed to every page
 * opened from here. A type 1 notice with an internal URL is opened by posting an AES-encrypted
 * string of account details and the URL to the URL from getBbsLoginUrl.
 */
package com.cw.gamebox.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.account.model.UserAccount;
import cn.mibetia.common.utility.CipherType;
import cn.mibetia.common.utility.CryptoUtil;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.common.ClickGuard;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.model.WalletInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WalletInfoActivity extends BaseActivity2 implements View.OnClickListener {

    private TextView balanceView;
    private TextView speakerView;
    private ImageView soundBoxIcon;

    /**
     * First notice of the last response; onClick reads it for the wallet_speaker tap and ignores
     * the tap while it is null.
     */
    private WalletInfo.WalletNotice speakerInfo;

    private String token;

    /**
     * Region code from the intent, "0" when absent; sent with the wallet request and passed to
     * LoginActivity.
     */
    private String regionCode = "0";

    /**
     * Region code reported by the wallet response, "0" until the first success; passed to each
     * page opened from here.
     */
    private String serverRegionCode = "0";

    /**
     * Set before each wallet request and cleared in its callback; finishLoadIfIdle hides the
     * loading view only when this is false.
     */
    private boolean loading = false;

    /**
     * False until the first onResume ends, so onCreate and the first onResume can show the loading
     * view while later reloads run without it.
     */
    private boolean resumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_info);
        setPageId("27");
        setSecondRightButtonVisibility(View.GONE);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("regioncode") && extras.getString("regioncode") != null) {
                regionCode = extras.getString("regioncode");
            }
        }

        initViews();

        token = UserSession.getToken(this);
        if (TextUtils.isEmpty(token)) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(this, regionCode);
        } else {
            if(!resumed){
                showLoading();
            }
            reloadWallet();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A changed token redirects to login or reloads and is then stored; with an unchanged
        // token, every later resume either closes the page after a logout or reloads the wallet.
        if (!token.equals(UserSession.getToken(this))) {
            if (UserSession.isLoggedOut(this)) {
                GameBoxApplication.showToast(R.string.tips_please_login);
                LoginActivity.start(this, regionCode);
            } else {
                if(!resumed){
                    showLoading();
                }

                reloadWallet();
            }

            token = UserSession.getToken(this);
        } else if (resumed)   {
            if(UserSession.isLoggedOut(this)){
                closePage();
            }
            else{
                if(!resumed){
                    showLoading();
                }

                reloadWallet();
            }
        }

        resumed = true;
    }

    protected void onBackPressedCustom() {

    }

    private void initViews() {
        setSecondRightButtonVisibility(View.GONE);
        setRightIcon(R.drawable.btn_public_topbar_faq);

        setTitle(R.string.wallet_info_title);

        balanceView = (TextView) findViewById(R.id.wallet_ecoin_balance);
        speakerView = (TextView) findViewById(R.id.wallet_speaker);
        soundBoxIcon = (ImageView) findViewById(R.id.ic_wallet_info_sound_box);
    }

    /**
     * The balance is overwritten only when non-empty, and the notice views are touched only when
     * at least one notice exists. A first notice without text is still stored, so its icon is
     * hidden but a tap is still routed by its type.
     */
    private void showWalletInfo(WalletInfo info) {
        if (null != info) {
            WalletInfo.WalletBalance walletBalance = info.getBalanceInfo();
            if (null != walletBalance && !TextUtils.isEmpty(walletBalance.getBalance())) {
                balanceView.setText(walletBalance.getBalance());
            }

            if (null != info.getNotices() && info.getNotices().size() > 0) {
                speakerInfo = info.getNotices().get(0);
                if (null != speakerInfo && !TextUtils.isEmpty(speakerInfo.getText())) {
                    speakerView.setText(speakerInfo.getText());
                    soundBoxIcon.setVisibility(View.VISIBLE);
                } else {
                    soundBoxIcon.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * 加载钱包信息
     */
    private void loadWalletInfo() {
        Map<String, String> args = new HashMap<>();
        args.put("regioncode", regionCode);

        // Both callbacks call onRequestDone first, so the loading view is hidden even when the
        // data cannot be parsed.
        HttpClient.request(this, ApiUrls.WALLET_INFO, args, new ResponseCallback() {
            @Override
            public void onSuccess(Object data, String rc) {
                onRequestDone();

                // The region code is stored before parsing, so later launches use it even when the
                // data is not a JSONObject.
                serverRegionCode = rc;

                if (data instanceof JSONObject) {
                    WalletInfo info = new WalletInfo((JSONObject) data);
                    showWalletInfo(info);
                }
            }

            @Override
            public void onFailure(int code, boolean emptyData, int subErrCode, String desc) {
                onRequestDone();

                LogUtil.e("WalletInfoActivity", desc);

                if (emptyData) {
                    GameBoxApplication.showToast(desc);
                }
            }

            private void onRequestDone() {
                loading = false;
                finishLoadIfIdle();
            }
        });
    }

    private void reloadWallet() {
        loading = true;
        loadWalletInfo();
    }

    private void finishLoadIfIdle() {
        if (!loading) {
            hideLoading();
        }
    }

    @Override
    protected void onSecondRightButtonClick() {

    }

    @Override
    public void onClick(View view) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }

        // Record and recharge launches carry the server region code; "TransactionTypeKey" is set
        // to 1 for the record list.
        if (view.getId() == R.id.btn_check_record) {
            Intent intent = new Intent(this, TransactionListActivity.class);
            intent.putExtra("TransactionTypeKey", 1);
            intent.putExtra("regioncode", serverRegionCode);
            startActivity(intent);
        } else if (view.getId() == R.id.btn_recharge) {
            Intent intent = new Intent(this, ChooseAmountActivity.class);
            intent.putExtra("regioncode", serverRegionCode);
            startActivity(intent);
        } else if (view.getId() == R.id.wallet_speaker) {
            if (null == speakerInfo) {
                return;
            }

            // Type 1 opens the notice's URL, type 2 opens recharge, and any other type does
            // nothing.
            switch (speakerInfo.getType()) {
                case 1: {
                    /*
                    区分跳转地址是否为内部地址,是的话需要post加密
                     */
                    String url = speakerInfo.getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent(this, WebActivity.class);

                        //内部地址需要先加密post参数
                        if (url != null && !url.equals("")) {
                            // An internal URL is not opened directly: the page loads the shared
                            // post address with the encrypted details as post content. The plain
                            // text is login name, user name, URL and user id joined by "|"; the
                            // login name is left out when the user name is empty, and the id is 0
                            // when logged out. For example, with empty names and no session it is
                            // "||" + url + "|0".
                            if (GameBoxApplication.getInstance().isInternalUrl(url)) {
                                //app内部地址，需要post
                                WebActivity.setPageId2("22");
                                intent.putExtra("weburlkey", GameBoxApplication.getBbsLoginUrl());//统一post地址

                                StringBuilder sb = new StringBuilder("");

                                sb.append(GameBoxApplication.getUserName().isEmpty() ? "" : GameBoxApplication.getLoginName());
                                sb.append("|");
                                sb.append(GameBoxApplication.getUserName());

                                sb.append("|");
                                sb.append(url);
                                sb.append("|");//userId
                                long userId = 0L;
                                if (!UserSession.isLoggedOut(GameBoxApplication.getInstance())) {
                                    UserAccount account = GameBoxApplication.getUserAccount();
                                    if (account != null) {
                                        userId = account.getUserId();
                                    }
                                }
                                sb.append(userId);

                                // The string is encrypted with AES using the registration id as
                                // key; if this throws, the page still opens, only without
                                // "postcontentkey".
                                try {
                                    final String postParam = CryptoUtil.encrypt(CipherType.AES, sb.toString(), GameBoxApplication.getRegistrationId());
                                    intent.putExtra("postcontentkey", postParam);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    LogUtil.e("WalletInfoActivity", "post参数加密失败");
                                }

                            } else {
                                // An external URL is opened as it is.
                                WebActivity.setPageId2("16");
                                intent.putExtra("weburlkey", url);//普通跳转地址
                            }
                            intent.putExtra("regioncode", serverRegionCode);
                            startActivity(intent);
                        }
                    }
                    break;
                }
                case 2: {
                    Intent intent = new Intent(this, ChooseAmountActivity.class);
                    intent.putExtra("regioncode", serverRegionCode);
                    startActivity(intent);
                    break;
                }
                default:
                    break;
            }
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
    protected void onRightButtonClick() {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }

        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("regioncode", serverRegionCode);
        intent.putExtra("weburlkey", GameBoxApplication.getInstance().getHelpUrl());

        // The help page is marked as visited before it is opened.
        GameBoxApplication.getInstance().setHelpVisited(true);
        startActivity(intent);
    }
}
