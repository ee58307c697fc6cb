/*
 * Runs a phone-number and SMS-code login page. It reads an optional region code from the launch
 * extras and sets up watchers that switch the login button background and the clear icon. It
 * checks the input before sending one of two HTTP requests: one asks for a verification code, the
 * other logs in. Both requests share the single loadingDialog field, which is replaced before each
 * call and cancelled on response or in onDestroy. A successful login stores the user name, account
 * records and account JSON, closes the page and notifies listeners. A countdown kept on the
 * AccountHelper instance is bound to the get-code button and started after an SMS-login code is
 * sent.
 */
package com.cw.gamebox.account.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.timer.VerificationCountdown;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.account.util.AccountHelper;
import com.cw.gamebox.common.AppPrefs;
import com.cw.gamebox.common.AccountFileReader;
import com.cw.gamebox.config.VerifyCodeType;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.KeyboardUtils;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.listener.AccountChangeListener;
import com.cw.gamebox.ui.BaseActivity2;
import com.cw.gamebox.ui.dialog.PublicLoadingDialog;
import com.cw.gamebox.view.XEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginBySMSActivity extends BaseActivity2 implements View.OnClickListener
{

    /**
     * Stays "0" unless the launch extras carry a non-null "regioncode" string.
     */
    private String regionCode = "0";
    /**
     * This is the value both requests send as "regioncode"; onCreate copies it from regionCode
     * once the extras are read.
     */
    private String currentRegionCode = "0";

    private XEditText etUsername;
    private EditText etVerificationCode;
    private TextView btnLogin;
    private TextView btnGetCode;

    private ImageView btnClearUsername;

    /**
     * Holds at most one dialog: each request cancels the previous dialog before showing a new one.
     */
    private PublicLoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_sms);

        setPageId("14");
        initTopBar();

        // getExtras() is null when the page is started without extras, so the default region code
        // is kept in that case.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            if (bundle.containsKey("regioncode")
                    && bundle.getString("regioncode") != null)
            {
                this.regionCode = bundle.getString("regioncode");
            }
        }
        this.currentRegionCode = this.regionCode;

        initViews();
        // A countdown is created only when the AccountHelper instance holds none; either way it is
        // then bound to this page's get-code button, so the button reflects that shared countdown.
        if (null == AccountHelper.getInstance(this).verificationCountdown)
            AccountHelper.getInstance(this).verificationCountdown = new VerificationCountdown();
        AccountHelper.getInstance(this).verificationCountdown.bindView(btnGetCode);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // If the session is no longer in the logged-out state, for example after a login has
        // completed, coming back to this page closes it at once.
        if (!UserSession.isLoggedOut(this))
        {
            closePage();
        }
    }

    private void initViews()
    {
        setTitle(R.string.string_sms_login);
        setRightButtonVisibility(View.GONE);
        setSecondRightButtonVisibility(View.GONE);
        setSecondRightButtonVisibility(View.GONE);

        etUsername = (XEditText) findViewById(R.id.login_sms_edit_username);
        etVerificationCode = (EditText) findViewById(R.id.login_sms_edit_verificationcode);
        btnLogin = (TextView) findViewById(R.id.login_sms_login_btn);
        btnGetCode = (TextView) findViewById(R.id.login_sms_get_verification_code);
        btnClearUsername = (ImageView) findViewById(R.id.login_edit_clear_username);

        // Gives the username field the focused look before any focus event has fired.
        etUsername.setBackgroundResource(R.drawable.bg_public_edit_p);

        // Shared by both fields: the _p drawable while a field has focus, the _n drawable once it
        // loses focus.
        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                    v.setBackgroundResource(R.drawable.bg_public_edit_p);
                else
                {
                    v.setBackgroundResource(R.drawable.bg_public_edit_n);
                }
            }
        };
        etUsername.setOnFocusChangeListener(onFocusChangeListener);
        etVerificationCode.setOnFocusChangeListener(onFocusChangeListener);

        // Attached only to the code field. It shows the yellow login background when both fields
        // are non-empty and the disabled drawable otherwise.
        TextWatcher watcher = new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (etUsername.getText().toString().length() > 0
                        && etVerificationCode.getText().length() > 0)
                {
                    btnLogin.setBackgroundResource(R.drawable.bg_public_btn_yellow);
                }
                else
                    btnLogin.setBackgroundResource(R.drawable.bg_public_btn_cannot_click_n);
            }
        };
        // Username watcher. Non-empty text shows the clear icon and turns the button yellow only
        // if the code is also filled; with an empty code the background is left as it was. Empty
        // text hides the icon and sets the disabled colour.
        etUsername.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {

                if (etUsername.getText().toString() != null
                        && !etUsername.getText().toString().isEmpty())
                {
                    btnClearUsername.setVisibility(View.VISIBLE);
                    if (etVerificationCode.getText().toString() != null
                            && !etVerificationCode.getText().toString()
                                    .isEmpty())
                        btnLogin.setBackgroundResource(R.drawable.bg_public_btn_yellow);
                }
                else if (etUsername.getText().toString() == null
                        || etUsername.getText().toString().isEmpty())
                {
                    btnClearUsername.setVisibility(View.GONE);
                    btnLogin.setBackgroundResource(R.color.base_bottom_btn_cannot_click_color);
                }
            }
        });
        etVerificationCode.addTextChangedListener(watcher);


        btnLogin.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);
    }

    /**
     * Runs after the prefs and account store are updated in onSuccess; it persists the account's
     * JSON form and then leaves the page.
     */
    private void onLoginSuccess(UserAccount accountDto)
    {
        // 保存账号信息
        AccountHelper.saveAccountJson(this, accountDto.toJson());
        closePage();
    }

    private void loginWithSms(final String phone, String validCode) {
        // When isNetworkUnavailable reports true, no dialog is shown and no request is sent.
        if (isNetworkUnavailable()) return;
        Map<String, String> params = new HashMap();
        params.put("regioncode", currentRegionCode);
        params.put("phone", phone);
        params.put("validcode", validCode);
        // 显示登录加载对话框
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        // A new dialog is shown for every attempt, so repeated taps never stack dialogs.
        loadingDialog = new PublicLoadingDialog(this);
        loadingDialog.show();
        HttpClient.request(this, ApiUrls.SMS_LOGIN, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object response, String msg) {
                hideLoadingDialog();
                // Any response that is not a JSONObject, including null, goes through onFailure
                // with isServerError false. The user therefore sees the generic network-error
                // toast, and the "response为空" text only reaches the log.
                if (response instanceof JSONObject) {
                    UserAccount loginResultDto = new UserAccount((JSONObject) response);
                    // SMS login has no password, so an empty one is stored in place of any earlier
                    // value.
                    AppPrefs.setUsername(LoginBySMSActivity.this, loginResultDto.getUserName());
                    AppPrefs.setPassword(LoginBySMSActivity.this, "");
                    AccountFileReader accountStore = new AccountFileReader(LoginBySMSActivity.this);
                    // The logged-in user becomes the default account only when none exists yet;
                    // the phone entry below is saved on every successful login, keyed by the phone
                    // number with an empty password.
                    if (!accountStore.hasDefaultAccount()) {
                        accountStore.saveDefaultAccount(LoginBySMSActivity.this, loginResultDto.getUserName(), "", loginResultDto.getAccountType());
                    }
                    accountStore.saveAccount(LoginBySMSActivity.this, phone, "", loginResultDto.getAccountType());
                    onLoginSuccess(loginResultDto);
                    AccountChangeListener.notifyLogin(LoginBySMSActivity.this);
                    // The level-up popup appears only when the pending count is positive.
                    if (loginResultDto.getPendingCount() > 0) {
                        com.cw.gamebox.ui.base.BaseActivity.showVipLevelUpPopup();
                    }
                } else {
                    onFailure(0, false, 0, "response为空");
                    AccountHelper.clearLoginInfo(LoginBySMSActivity.this);
                }
            }

            @Override
            public void onFailure(int httpStatusCode, boolean isServerError, int restfulHttpStatus, String errorString) {
                hideLoadingDialog();
                LogUtil.e("LoginActivity", errorString);
                AccountHelper.clearLoginInfo(LoginBySMSActivity.this);
                // Server errors show the server's own message; every other failure shows the fixed
                // network-error string.
                if (isServerError) {
                    AccountHelper.showToast(LoginBySMSActivity.this, errorString);
                } else {
                    AccountHelper.showToast(LoginBySMSActivity.this, R.string.string_network_error);
                }
            }

            private void hideLoadingDialog() {
                // The dialog is cancelled only while it is showing and the activity is not
                // finishing. Otherwise the field stays set and onDestroy cancels it.
                if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
                    loadingDialog.cancel();
                    loadingDialog = null;
                }
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        // Clicks rejected by ClickGuard are dropped without any feedback.
        if (!ClickGuard.isClickAllowed())
            return;
        if (v.getId() == R.id.btn_public_topbar_back
                || v.getId() == R.id.topbar_title)
            closePage();
        else if (v.getId() == R.id.login_edit_clear_username)
        {
            etUsername.setText("");
            etVerificationCode.setText("");
        }
        else if (v.getId() == R.id.login_sms_login_btn)
        {
            if (validateLoginInput())
            {
                KeyboardUtils.hideKeyboard(LoginBySMSActivity.this);
                // Spaces are removed from the phone number, so "138 0013 8000" is sent as
                // "13800138000"; the code is sent exactly as typed.
                loginWithSms(etUsername.getText().toString().replace(" ", ""),
                        etVerificationCode.getText().toString());
            }
        }
        else if (v.getId() == R.id.login_sms_get_verification_code)
        {
            // Asking for a code needs the stricter phone check (11 characters starting with "1"),
            // while login accepts 6 to 20 characters.
            if (validatePhoneInput())
                requestVerificationCode(
                        etUsername.getText().toString().replace(" ", ""),
                        VerifyCodeType.PHONE_SMS_LOGIN);
        }
    }

    /**
     * The right-hand top-bar buttons are hidden in initViews, so this and the other empty
     * overrides below have nothing to handle.
     */
    @Override
    protected void onRightButtonClick()
    {
    }

    @Override
    protected void onBackClick()
    {
        if (!ClickGuard.isClickAllowed())
            return;
        // Closes the soft keyboard before leaving the page.
        KeyboardUtils.hideKeyboard(this);
        closePage();
    }

    @Override
    protected void onSecondRightButtonClick()
    {
    }

    protected void onTopBarExtraClick()
    {
    }

    /**
     * Checks run in order and stop at the first failure, which gets a red error and a shake. The
     * phone length is counted after removing spaces: "12345" fails, "123 456" passes as six
     * characters. The code only has to be non-empty.
     */
    private boolean validateLoginInput()
    {
        if (etUsername.getText().toString().replace(" ", "") == null
                || etUsername.getText().toString().replace(" ", "").length() == 0)
        {
            showFieldError(etUsername,
                    getText(R.string.register_edit_hint_input_phone));
            shakeView(etUsername);

            return false;
        }

        String text = etUsername.getText().toString().replace(" ", "");
        if (text.length() < 6 || text.length() > 20)
        {
            showFieldError(etUsername,
                    getText(R.string.register_edit_hint_phone));
            shakeView(etUsername);

            return false;
        }

        // Reached only when the phone passed; the code's content and length are not checked
        // further.
        if (etVerificationCode.getText() == null
                || etVerificationCode.getText().toString().length() == 0)
        {
            showFieldError(etVerificationCode,
                    getText(R.string.login_SMS_hint_input_verification_code));
            shakeView(etVerificationCode);

            return false;
        }

        return true;
    }

    /**
     * Requires 11 characters after removing spaces, the first being "1": "13800138000" passes,
     * "23800138000" fails on the prefix, and ten characters fail on length. No other character is
     * checked.
     */
    private boolean validatePhoneInput()
    {
        if (etUsername.getText() == null
                || etUsername.getText().toString().replace(" ", "").length() == 0)
        {
            // An empty field shows the field's own hint text as the error.
            showFieldError(etUsername, etUsername.getHint());
            shakeView(etUsername);
            return false;
        }

        if (etUsername.getText().toString().replace(" ", "").length() != 11
                || !etUsername.getText().toString().replace(" ", "")
                        .startsWith("1"))
        {
            showFieldError(etUsername,
                    getText(R.string.find_password_edit_phone_error_langht));
            shakeView(etUsername);
            return false;
        }
        return true;
    }

    /**
     * Colours the whole message red and moves focus to the field. The focus listener then gives
     * that field the focused background.
     */
    private void showFieldError(TextView textView, CharSequence errorMessage)
    {
        // 错误信息以红色显示
        ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
        SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
                errorMessage);
        ssbuilder.setSpan(fgcspan, 0, errorMessage.length(), 0);
        textView.setError(ssbuilder);
        textView.requestFocus();
    }

    private void requestVerificationCode(String phone, final VerifyCodeType smsType)
    {
        if (isNetworkUnavailable())
            return;

        Map<String, String> params = new HashMap<String, String>();
        params.put("regioncode", this.currentRegionCode);
        params.put("phone", phone);
        // The type sent is the code carried by the VerifyCodeType constant passed in.
        params.put("type", smsType.code);

        // 显示加载对话框
        if (loadingDialog != null)
        {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        loadingDialog = new PublicLoadingDialog(this);
        loadingDialog.show();

        HttpClient.request(this, ApiUrls.SEND_VERIFICATION_CODE, params,
                new ResponseCallback()
                {
                    @Override
                    public void onSuccess(Object response, String msg)
                    {
                        hideLoadingDialog();
                        // The countdown starts only after the server accepts the request, so a
                        // failed send leaves the button free for another try.
                        startCountdownIfSmsLogin(smsType);
                        AccountHelper.showToast(
                                LoginBySMSActivity.this,
                                R.string.string_get_verification_code_success);
                    }

                    @Override
                    public void onFailure(int httpStatusCode,
                            boolean isServerError, int restfulHttpStatus,
                            String errorString)
                    {
                        hideLoadingDialog();
                        LogUtil.e("LoginActivity", errorString);
                        if (isServerError)
                        {
                            AccountHelper.showToast(LoginBySMSActivity.this,
                                    errorString);
                        }
                        else
                        {
                            // Non-server failures show the fixed get-code failure string rather
                            // than the network-error string used by login.
                            AccountHelper
                                    .showToast(LoginBySMSActivity.this,
                                            R.string.string_get_verification_code_failue);
                        }
                    }

                    private void hideLoadingDialog()
                    {
                        if (loadingDialog != null && loadingDialog.isShowing()
                                && !isFinishing())
                        {
                            loadingDialog.cancel();
                            loadingDialog = null;
                        }
                    }
                });
    }

    /**
     * Only the SMS-login type starts the shared countdown; any other type returns without touching
     * it.
     */
    private void startCountdownIfSmsLogin(VerifyCodeType smsType)
    {
        if (smsType == VerifyCodeType.PHONE_SMS_LOGIN)
        {
            AccountHelper.getInstance(this).verificationCountdown.start();
        }
    }

    public void shakeView(EditText img)
    {
        // Five cycles over 500 ms give five back-and-forth moves of roughly 100 ms each.
        Animation shake = createShakeAnimation(5);
        img.setAnimation(shake);
    }

    /**
     * Moves along X only, from 0 toward 10 px. CycleInterpolator maps time to sin(2π·counts·t),
     * which ranges over -1 to 1, so the view swings between -10 and +10 px counts times in 500 ms
     * and ends where it started.
     */
    public static Animation createShakeAnimation(int counts)
    {
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 10,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(500);
        return translateAnimation;
    }

    @Override
    protected void onDestroy() {
        // Cancels a dialog that hideLoadingDialog skipped because the activity was finishing, or
        // one whose request never answered.
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        super.onDestroy();
    }
}
