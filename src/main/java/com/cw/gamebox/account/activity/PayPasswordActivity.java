/*
 * Runs the screen for turning a pay password on, changing it, and turning it off, with a phone
 * verification code for the on and off steps. Four panels are inflated once in initViews, and
 * showCurrentState swaps one into the content area according to pageState, whose values are 1 (not
 * set), 2 (opening), 3 (set, change form) and 4 (closing). loadStatus asks the server whether a
 * pay password exists and picks state 1 or 3. onClick moves between states and starts the network
 * calls: sendVerificationCode, updateStatus and modifyPassword. Those calls share a single
 * loadingDialog field, and their results are reported through toasts.
 */
package com.cw.gamebox.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.config.VerifyCodeType;
import com.cw.gamebox.account.timer.VerificationCountdown;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.account.util.AccountHelper;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.common.ClickGuard;
import cn.mibetia.common.utility.JsonUtil;
import cn.mibetia.common.utility.LogUtil;
import com.example.ewansocialsdk.util.StringUtils;
import com.cw.gamebox.ui.BaseActivity2;
import com.cw.gamebox.ui.dialog.PublicLoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付密码
 */
public class PayPasswordActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * Host container that holds exactly one of the four status panels at a time; showCurrentState
     * replaces its children.
     */
    private LinearLayout contentLayout;
    private LinearLayout defaultStatusLayout;
    private View defaultStatusItem;
    private LinearLayout openingStatusLayout;
    private TextView openBindingPhoneText;
    private TextView openGetCodeText;
    private TextView openButton;
    private EditText openPasswordEdit;
    private EditText openConfirmPasswordEdit;
    private EditText openCodeEdit;
    private LinearLayout modifyStatusLayout;
    private EditText modifyOldPasswordEdit;
    private EditText modifyConfirmNewPasswordEdit;
    private EditText modifyNewPasswordEdit;
    private TextView modifyButton;
    private TextView modifyCloseText;
    private TextView modifyFindText;
    private LinearLayout closeStatusLayout;
    private TextView closeOpenButton;
    private TextView closeBindingPhoneText;
    private TextView closeGetCodeText;
    private EditText closePasswordEdit;
    private EditText closeCodeEdit;

    /**
     * Shared by every request; each request cancels any dialog still shown before creating its
     * own, so at most one is visible.
     */
    private PublicLoadingDialog loadingDialog;
    /**
     * Rebuilt from the stored account JSON in onResume; stays null if that JSON fails to parse,
     * and showCurrentState checks for that before reading the phone.
     */
    private UserAccount userAccount;
    /**
     * 1 = no pay password, 2 = opening form, 3 = change form, 4 = closing form; set only from
     * loadStatus callbacks and onClick, and read by showCurrentState, startCountdown and
     * updateStatus.
     */
    private int pageState;
    /**
     * Mirrors the server's "paypwd" flag from loadStatus: any non-zero value means a pay password
     * is set.
     */
    private boolean hasPayPassword = false;
    /**
     * Region code taken from the launching intent, defaulting to "0" when the extra is absent or
     * null.
     */
    private String intentRegionCode = "0";
    /**
     * Region code sent with every request; starts as a copy of intentRegionCode.
     */
    private String regionCode = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_password);
        setPageId("35");

        // 检查intent参数
        Bundle bundle = getIntent().getExtras();
        // The extra must be present and non-null, so a null value cannot overwrite the "0"
        // default.
        if (bundle != null && bundle.containsKey("regioncode") && bundle.getString("regioncode") !=
                null) {
            intentRegionCode = bundle.getString("regioncode");
        }
        regionCode = intentRegionCode;

        // Views must exist before the countdowns are bound to the get-code text views just below.
        initViews();
        // The two countdowns live on the AccountHelper instance, not on the activity, and are
        // created only when absent. Each onCreate binds them to this activity's freshly inflated
        // get-code views.
        if (AccountHelper.getInstance(this).openCountdown == null) {
            AccountHelper.getInstance(this).openCountdown = new VerificationCountdown();
        }
        AccountHelper.getInstance(this).openCountdown.bindView(openGetCodeText);
        if (AccountHelper.getInstance(this).closeCountdown == null) {
            AccountHelper.getInstance(this).closeCountdown = new VerificationCountdown();
        }
        AccountHelper.getInstance(this).closeCountdown.bindView(closeGetCodeText);

        // 获取状态
        loadStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Re-read on every resume, so returning from the bind-phone screen lets the next tap
            // see the stored account again.
            userAccount = new UserAccount(new JSONObject(AccountHelper.getAccountJson(this)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRightButtonClick() {

    }

    @Override
    protected void onSecondRightButtonClick() {

    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // Clears any loading indicator from the base class before the panels are built.
        hideLoading();

        setSecondRightButtonVisibility(View.GONE);
        setSecondRightButtonVisibility(View.GONE);

        contentLayout = (LinearLayout) findViewById(R.id.activity_pay_pwd_content_layout);

        // 默认状态
        defaultStatusLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout
                .layout_pay_password_open_status, null, false);
        defaultStatusItem = defaultStatusLayout.findViewById(R.id.layout_open_status_item);
        defaultStatusItem.setOnClickListener(this);

        // 正在开启状态
        openingStatusLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout
                .layout_pay_password_opening_status, null, false);
        openBindingPhoneText = (TextView) openingStatusLayout.findViewById(R.id
                .paypwd_opening_status_has_binding_phone_tv);
        openGetCodeText = (TextView) openingStatusLayout.findViewById(R.id
                .paypwd_opening_status_get_verification_code_tv);
        openButton = (TextView) openingStatusLayout.findViewById(R.id
                .paypwd_opening_status_open_btn_tv);
        openPasswordEdit = (EditText) openingStatusLayout.findViewById(R.id
                .paypwd_opening_status_edit_password_et);
        openConfirmPasswordEdit = (EditText) openingStatusLayout.findViewById(R.id
                .paypwd_opening_status_edit_confirm_password_et);
        openCodeEdit = (EditText) openingStatusLayout.findViewById(R.id
                .paypwd_opening_status_edit_verification_code_et);
        // The first field starts with the focused background so the form opens looking focused;
        // the focus listener below takes over afterwards.
        openPasswordEdit.setBackgroundResource(R.drawable.bg_public_edit_p);

        // 只判断焦点
        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.setBackgroundResource(R.drawable.bg_public_edit_p);
                } else {
                    v.setBackgroundResource(R.drawable.bg_public_edit_n);
                }
            }
        };
        openPasswordEdit.setOnFocusChangeListener(onFocusChangeListener);
        openConfirmPasswordEdit.setOnFocusChangeListener(onFocusChangeListener);
        openCodeEdit.setOnFocusChangeListener(onFocusChangeListener);
        // Only recolours the open button: yellow when password, confirmation and code are all
        // non-empty, grey otherwise. The button stays clickable, and onClick still runs full
        // validation.
        TextWatcher openValidWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (openPasswordEdit.getText().length() > 0 && openConfirmPasswordEdit.getText()
                        .length() > 0 && openCodeEdit.getText().length() > 0) {
                    openButton.setBackgroundResource(R.drawable.bg_public_btn_yellow);
                } else {
                    openButton.setBackgroundResource(R.drawable.bg_public_btn_cannot_click_n);
                }
            }
        };
        openPasswordEdit.addTextChangedListener(openValidWatcher);
        openConfirmPasswordEdit.addTextChangedListener(openValidWatcher);
        openCodeEdit.addTextChangedListener(openValidWatcher);
        openGetCodeText.setOnClickListener(this);
        openButton.setOnClickListener(this);

        // 已开启状态
        modifyStatusLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout
                .layout_pay_password_modify_status, null, false);
        modifyOldPasswordEdit = (EditText) modifyStatusLayout.findViewById(R.id
                .paypwd_modify_status_edit_old_password_et);
        modifyNewPasswordEdit = (EditText) modifyStatusLayout.findViewById(R.id
                .paypwd_modify_status_edit_new_password_et);
        modifyConfirmNewPasswordEdit = (EditText) modifyStatusLayout.findViewById(R.id
                .paypwd_modify_status_edit_confirm_new_password_et);
        modifyButton = (TextView) modifyStatusLayout.findViewById(R.id
                .paypwd_modify_status_modify_btn_tv);
        modifyCloseText = (TextView) modifyStatusLayout.findViewById(R.id
                .paypwd_modify_status_close_tv);
        modifyFindText = (TextView) modifyStatusLayout.findViewById(R.id
                .paypwd_modify_status_find_tv);
        modifyOldPasswordEdit.setBackgroundResource(R.drawable.bg_public_edit_p);
        modifyOldPasswordEdit.setOnFocusChangeListener(onFocusChangeListener);
        modifyNewPasswordEdit.setOnFocusChangeListener(onFocusChangeListener);
        modifyConfirmNewPasswordEdit.setOnFocusChangeListener(onFocusChangeListener);
        // Same pattern for the change form: the button turns yellow only when the old, new and
        // confirmation fields all contain text.
        TextWatcher modifyValidWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (modifyOldPasswordEdit.getText().length() > 0 && modifyNewPasswordEdit
                        .getText().length() > 0 && modifyConfirmNewPasswordEdit.getText()
                        .length() > 0) {
                    modifyButton.setBackgroundResource(R.drawable.bg_public_btn_yellow);
                } else {
                    modifyButton.setBackgroundResource(R.drawable.bg_public_btn_cannot_click_n);
                }
            }
        };
        modifyOldPasswordEdit.addTextChangedListener(modifyValidWatcher);
        modifyNewPasswordEdit.addTextChangedListener(modifyValidWatcher);
        modifyConfirmNewPasswordEdit.addTextChangedListener(modifyValidWatcher);
        modifyButton.setOnClickListener(this);
        modifyCloseText.setOnClickListener(this);
        modifyFindText.setOnClickListener(this);

        // 关闭状态
        closeStatusLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout
                .layout_pay_password_close_status, null, false);
        closePasswordEdit = (EditText) closeStatusLayout.findViewById(R.id
                .paypwd_close_status_edit_password_et);
        closeCodeEdit = (EditText) closeStatusLayout.findViewById(R.id
                .paypwd_close_status_edit_verification_code_et);
        closeBindingPhoneText = (TextView) closeStatusLayout.findViewById(R.id
                .paypwd_close_status_has_binding_phone_tv);
        closeGetCodeText = (TextView) closeStatusLayout.findViewById(R.id
                .paypwd_close_status_get_verification_code_tv);
        closeOpenButton = (TextView) closeStatusLayout.findViewById(R.id
                .paypwd_close_status_open_btn_tv);
        closePasswordEdit.setBackgroundResource(R.drawable.bg_public_edit_p);
        closePasswordEdit.setOnFocusChangeListener(onFocusChangeListener);
        closeCodeEdit.setOnFocusChangeListener(onFocusChangeListener);
        // For the closing form, two fields are enough: the password and the code.
        TextWatcher closeValidWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (closePasswordEdit.getText().length() > 0 && closeCodeEdit.getText().length() >
                        0) {
                    closeOpenButton.setBackgroundResource(R.drawable.bg_public_btn_yellow);
                } else {
                    closeOpenButton.setBackgroundResource(R.drawable.bg_public_btn_cannot_click_n);
                }
            }
        };
        closePasswordEdit.addTextChangedListener(closeValidWatcher);
        closeCodeEdit.addTextChangedListener(closeValidWatcher);
        closeGetCodeText.setOnClickListener(this);
        closeOpenButton.setOnClickListener(this);
    }

    /**
     * 显示当前页面状态
     */
    private void showCurrentState() {
        // Starts as null; cases 2 and 4 replace it with "" or a masked number before putting it
        // into the bound-phone label.
        String phone = null;
        LinearLayout statusLayout = null;
        switch (this.pageState) {
            case 1:
                setTitle(R.string.account_item_pay_password);
                statusLayout = defaultStatusLayout;
                break;
            case 2:
                setTitle(R.string.pay_password_open_btn_tip);
                // The label is only refreshed when an account was loaded; otherwise it keeps
                // whatever text it had before.
                if (userAccount != null) {
                    phone = "";
                    // Only 11-character numbers are masked, e.g. "12345678901" becomes
                    // "123******01"; any other length shows an empty phone.
                    if (userAccount.getPhone().length() == 11) {
                        phone = maskPhone(userAccount.getPhone(), 3, 6);
                    }
                    openBindingPhoneText.setText(getString(R.string
                            .binding_phone_has_binding_phone, phone));
                }
                statusLayout = openingStatusLayout;
                break;
            case 3:
                setTitle(R.string.pay_password_modify_btn_tip);
                statusLayout = modifyStatusLayout;
                break;
            case 4:
                setTitle(R.string.pay_password_close_btn_tip);
                if (userAccount != null) {
                    phone = "";
                    if (userAccount.getPhone().length() == 11) {
                        phone = maskPhone(userAccount.getPhone(), 3, 6);
                    }
                    closeBindingPhoneText.setText(getString(R.string
                            .binding_phone_has_binding_phone, phone));
                }
                statusLayout = closeStatusLayout;
                break;
        }
        // An unknown pageState leaves the current panel in place. Otherwise the old panel is
        // removed first, because a View can have only one parent and each panel is reused.
        if (statusLayout != null) {
            contentLayout.removeAllViews();
            contentLayout.addView(statusLayout);
        }
    }

    /**
     * 做统一点击事件处理
     */
    public void onClick(final View v) {
        // Repeated taps rejected by ClickGuard are dropped before any handling.
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        // 处理返回按钮及标题点击事件
        if (v.getId() == R.id.btn_public_topbar_back || v.getId() == R.id.topbar_title) {
            if (this.pageState == 2) {
                this.pageState = 1;
                showCurrentState();
            } else if (this.pageState == 4) {
                this.pageState = 3;
                showCurrentState();
            } else {
                closePage();
            }
        } else if (v.equals(defaultStatusItem)) {
            // 如果未绑定手机号重新绑定手机号 逻辑
            if (userAccount == null || StringUtils.isEmpty(userAccount.getPhone())) {
                startActivity(new Intent(PayPasswordActivity.this, BindPhonePopupActivity.class));
            } else {
                this.pageState = 2;
                showCurrentState();
            }
        } else if (v.equals(openGetCodeText)) {
            // Passwords are validated before the code is requested, so a code is never sent for a
            // form that would be rejected.
            if (validatePasswords(openPasswordEdit, openConfirmPasswordEdit)) {
                sendVerificationCode(userAccount.getPhone());
            }
        } else if (v.equals(openButton)) {
            // Both the password pair and the code field must pass. Type 1 tells updateStatus to
            // switch the pay password on.
            if (validatePasswords(openPasswordEdit, openConfirmPasswordEdit) &&
                    AccountHelper.getInstance(PayPasswordActivity.this).checkVerificationCode(openCodeEdit)) {
                updateStatus(openCodeEdit.getText().toString(), openPasswordEdit.getText()
                        .toString(), 1);
            }
        } else if (v.equals(modifyButton)) {
            // The old password goes through the helper's password check, and the new pair through
            // validatePasswords. The && stops at the first failure, so only one field is flagged.
            if (AccountHelper.getInstance(PayPasswordActivity.this).checkPassword(PayPasswordActivity.this,
                    modifyOldPasswordEdit, R.string.find_password_edit_password_error_lenght) &&
                    validatePasswords(modifyNewPasswordEdit, modifyConfirmNewPasswordEdit)) {
                modifyPassword(modifyOldPasswordEdit.getText().toString(), modifyNewPasswordEdit
                        .getText().toString());
            }
        } else if (v.equals(modifyCloseText)) {
            // Opens the closing form; back from there returns to state 3.
            this.pageState = 4;
            showCurrentState();
        } else if (v.equals(modifyFindText)) {
            startActivity(new Intent(PayPasswordActivity.this, FindPayPasswordActivity.class));
        } else if (v.equals(closeGetCodeText)) {
            // Closing only checks the single current password before requesting a code; there is
            // no confirmation field.
            if (AccountHelper.getInstance(PayPasswordActivity.this).checkPassword(PayPasswordActivity.this,
                    closePasswordEdit, R.string.find_password_edit_password_error_lenght)) {
                sendVerificationCode(userAccount.getPhone());
            }
        } else if (v.equals(closeOpenButton)) {
            if (AccountHelper.getInstance(PayPasswordActivity.this).checkPassword(PayPasswordActivity.this,
                    closePasswordEdit, R.string.find_password_edit_password_error_lenght) &&
                    AccountHelper.getInstance(PayPasswordActivity.this).checkVerificationCode(closeCodeEdit)) {
                // Type 2 asks the server to switch the pay password off.
                updateStatus(closeCodeEdit.getText().toString(), closePasswordEdit.getText()
                        .toString(), 2);
            }
        }
    }

    /**
     * 隐藏手机号
     */
    public static String maskPhone(String phoneNum, int startIndex, int length) {
        StringBuilder buffer = new StringBuilder();
        if (phoneNum != null &&
                phoneNum.length() >= startIndex + length &&
                startIndex > 0 && length > 0) {
            for (int i = 0; i < phoneNum.length(); ++i) {
                char c = phoneNum.charAt(i);
                if (startIndex <= i && i < startIndex + length) {
                    buffer.append('*');
                } else {
                    buffer.append(c);
                }
            }
        }
        return buffer.toString();
    }

    /**
     * Fetches the pay-password flag and picks the first panel. Nothing is requested, and the
     * content stays empty, when the network check reports no connection.
     */
    private void loadStatus() {
        if (isNetworkUnavailable()) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        loadingDialog = new PublicLoadingDialog(this);
        loadingDialog.show();
        HttpClient.request(this, ApiUrls.PAY_PASSWORD_STATUS, params,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object response, String msg) {
                        dismissLoading();
                        if (response instanceof JSONObject) {
                            // A missing or zero "paypwd" leads to state 1; any other value leads
                            // to state 3.
                            int paypwd = JsonUtil.getInt((JSONObject)response, "paypwd");
                            hasPayPassword = (paypwd == 0) ? false : true;
                            if (hasPayPassword) {
                                pageState = 3;
                            } else {
                                pageState = 1;
                            }
                            showCurrentState();
                        } else {
                            // A response that is not a JSONObject goes down the failure path, so
                            // the page still leaves its blank state.
                            onFailure(0, false, 0, "response为空");
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, boolean isShowError, int errorType,
                                          String message) {
                        dismissLoading();
                        // On any failure the page falls back to state 1, as if no pay password
                        // existed.
                        hasPayPassword = false;
                        if (hasPayPassword) {
                            pageState = 3;
                        } else {
                            pageState = 1;
                        }
                        showCurrentState();
                        LogUtil.e("PayPasswordActivity", message);
                    }

                    private void dismissLoading() {
                        // Skips the cancel while the activity is finishing; onDestroy then cancels
                        // the dialog instead.
                        if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing())
                        {
                            loadingDialog.cancel();
                            loadingDialog = null;
                        }
                    }
                });
    }

    /**
     * 检查密码是否正确合法
     */
    private boolean validatePasswords(EditText passwordEdit, EditText visualPasswordEdit) {
        // Checks run in order and stop at the first problem: first field empty (its hint becomes
        // the error), length outside 6 to 20 (e.g. 5 characters fails), confirmation empty, then
        // mismatch. The failing field is shaken each time.
        if (passwordEdit.getText() == null || passwordEdit.getText().toString().length() == 0) {
            AccountHelper.setEditError(passwordEdit, passwordEdit.getHint());
            shakeField(passwordEdit);
            return false;
        } else if (passwordEdit.getText().toString().length() < 6 || passwordEdit.getText()
                .toString().length() > 20) {
            AccountHelper.setEditError(passwordEdit, getText(R.string
                    .find_password_edit_password_error_lenght));
            shakeField(passwordEdit);
            return false;
        } else if (visualPasswordEdit.getText() == null || visualPasswordEdit.getText().toString()
                .length() == 0) {
            AccountHelper.setEditError(visualPasswordEdit, visualPasswordEdit.getHint());
            shakeField(visualPasswordEdit);
            return false;
        } else if (!visualPasswordEdit.getText().toString().equals(passwordEdit.getText()
                .toString())) {
            AccountHelper.setEditError(visualPasswordEdit, getText(R.string
                    .find_password_edit_password_error_match));
            shakeField(visualPasswordEdit);
            return false;
        }
        return true;
    }

    /**
     * 发送验证码
     */
    private void sendVerificationCode(String phone) {
        if (isNetworkUnavailable()) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("regioncode", this.regionCode);
        params.put("phone", phone);
        params.put("type", VerifyCodeType.OPERATION_PAY_PASSWORD.code);
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        loadingDialog = new PublicLoadingDialog(this);
        loadingDialog.show();
        HttpClient.request(PayPasswordActivity.this, ApiUrls.SEND_VERIFICATION_CODE, params,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object response, String msg) {
                        dismissLoading();
                        // Passes pageState as it is when the response arrives, so the matching
                        // countdown (opening or closing) starts. If the user has moved to another
                        // state in the meantime, neither starts.
                        startCountdown(pageState);
                        AccountHelper.showToast(PayPasswordActivity.this, R.string
                                .string_get_verification_code_success);
                    }

                    @Override
                    public void onFailure(int errorCode, boolean isShowError, int errorType,
                                          String message) {
                        dismissLoading();
                        LogUtil.e("PayPasswordActivity", message);
                        // When isShowError is set, the server's own message is shown; otherwise a
                        // generic "code failed" string is used.
                        if (isShowError) {
                            AccountHelper.showToast(PayPasswordActivity.this, message);
                        } else {
                            AccountHelper.showToast(PayPasswordActivity.this, R.string
                                    .string_get_verification_code_failue);
                        }
                    }

                    private void dismissLoading() {
                        if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
                            loadingDialog.cancel();
                            loadingDialog = null;
                        }
                    }
                });
    }

    /**
     * 开始倒计时
     */
    private void startCountdown(int pageState) {
        if (pageState == 2) {
            AccountHelper.getInstance(PayPasswordActivity.this).openCountdown.start();
        } else if (pageState == 4) {
            AccountHelper.getInstance(PayPasswordActivity.this).closeCountdown.start();
        }
    }

    /**
     * 开启或关闭支付密码，type 为 1 时开启，为 2 时关闭
     */
    private void updateStatus(String verificationCode, String password, int type) {
        if (isNetworkUnavailable()) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("regioncode", this.regionCode);
        params.put("phone", userAccount.getPhone());
        params.put("validatecode", verificationCode);
        params.put("password", password);
        params.put("type", "" + type);
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        loadingDialog = new PublicLoadingDialog(this);
        loadingDialog.show();
        HttpClient.request(PayPasswordActivity.this, ApiUrls.PAY_PASSWORD_SWITCH, params,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object response, String msg) {
                        dismissLoading();
                        // The success toast follows pageState at response time rather than the
                        // type sent; the page finishes either way.
                        if (pageState == 2) {
                            AccountHelper.showToast(PayPasswordActivity.this, "支付密码功能开启成功");
                        } else if (pageState == 4) {
                            AccountHelper.showToast(PayPasswordActivity.this, "支付密码功能已关闭");
                        }
                        finishAfterSuccess();
                    }

                    @Override
                    public void onFailure(int errorCode, boolean isShowError, int errorType,
                                          String message) {
                        dismissLoading();
                        LogUtil.e("PayPasswordActivity", message);
                        // Server-provided message if flagged for display; otherwise the generic
                        // network-error string.
                        if (isShowError) {
                            AccountHelper.showToast(PayPasswordActivity.this, message);
                        } else {
                            AccountHelper.showToast(PayPasswordActivity.this, R.string
                                    .string_network_error);
                        }
                    }

                    private void dismissLoading() {
                        if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
                            loadingDialog.cancel();
                            loadingDialog = null;
                        }
                    }
                });
    }

    /**
     * 修改支付密码
     */
    private void modifyPassword(String oldPassword, String newPassword) {
        if (isNetworkUnavailable()) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("regioncode", this.regionCode);
        params.put("newpwd", newPassword);
        params.put("oldpwd", oldPassword);
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        loadingDialog = new PublicLoadingDialog(this);
        loadingDialog.show();
        HttpClient.request(PayPasswordActivity.this, ApiUrls.PAY_PASSWORD_MODIFY, params,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object response, String msg) {
                        dismissLoading();
                        AccountHelper.showToast(PayPasswordActivity.this, "修改支付密码成功");
                        // The page closes after a successful change, so the next visit reloads the
                        // status from the server.
                        finishAfterSuccess();
                    }

                    @Override
                    public void onFailure(int errorCode, boolean isShowError, int errorType,
                                          String message) {
                        dismissLoading();
                        LogUtil.e("PayPasswordActivity", message);
                        if (isShowError) {
                            AccountHelper.showToast(PayPasswordActivity.this, message);
                        } else {
                            AccountHelper.showToast(PayPasswordActivity.this, R.string
                                    .string_network_error);
                        }
                    }

                    private void dismissLoading() {
                        if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing())
                        {
                            loadingDialog.cancel();
                            loadingDialog = null;
                        }
                    }
                });
    }

    /**
     * 密码设置或者修改成功后需要结束页面
     */
    protected void finishAfterSuccess() {
        finish();
    }

    protected void onTopbarExtraClick() {

    }

    @Override
    protected void onBackClick() {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        closePage();
    }

    /**
     * 编辑textview左右摇摆效果
     */
    public void shakeField(EditText et) {
        // The animation is attached through setAnimation rather than started explicitly.
        et.setAnimation(createShakeAnimation(5));
    }

    /**
     * A 10-pixel horizontal translation driven by CycleInterpolator(counts) over 500 ms. With
     * counts = 5 that is five full left-right swings, about 100 ms each.
     */
    public static Animation createShakeAnimation(int counts) {
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(500);
        return translateAnimation;
    }

    @Override
    protected void onDestroy() {
        // Cancels any loading dialog still open so it is not left attached to a destroyed window,
        // then lets the base class finish teardown.
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        super.onDestroy();
    }
}
