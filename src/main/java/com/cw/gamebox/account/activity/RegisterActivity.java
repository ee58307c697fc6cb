/*
 * Username-and-password registration screen. One TextWatcher shared by the three fields, plus the
 * agreement checkbox listener, keeps the register button's background current, while isFormValid
 * enforces the actual rules before submitRegister posts the username, password and an optional
 * image code to the register endpoint. A server status of 101 opens the image-code popup, which
 * calls onResult so the form is submitted again with that code. On success the credentials and
 * account JSON are saved, account listeners are told of the login, and the phone-binding screen
 * opens before this one closes. onResume closes the screen whenever saved account JSON already
 * exists.
 */
package com.cw.gamebox.account.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.account.util.AccountHelper;
import com.cw.gamebox.common.AppPrefs;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.KeyboardUtils;
import com.cw.gamebox.listener.AccountChangeListener;
import com.cw.gamebox.ui.BaseActivity2;
import com.cw.gamebox.ui.RegisterVerficationCodePopupActivity;
import com.cw.gamebox.ui.StringResultListener;
import com.cw.gamebox.ui.dialog.PublicLoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Activity注册账号
 */
public class RegisterActivity extends BaseActivity2 implements View.OnClickListener, StringResultListener {

    /**
     * Tracks the single loading dialog for the register request; it is cancelled before each new
     * request and in onDestroy.
     */
    private PublicLoadingDialog loadingDialog;
    /**
     * Static and shared by every instance; while it is null, taps on the agreement and privacy
     * links do nothing.
     */
    private static AccountHelper.AccountCallback agreementListener;

    private EditText usernameEdit;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;

    private TextView registerButton;

    private CheckBox agreementCheckBox;
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            updateRegisterButton();
        }
    };

    /**
     * Fallback used when the intent has no usable "regioncode" extra; onCreate copies it into
     * regionCode.
     */
    private String defaultRegionCode = "0";
    /**
     * Sent as "regioncode" with the register request.
     */
    private String regionCode = "0";

    /**
     * Must be called before the agreement links are tapped; the static field keeps the value
     * beyond this activity's lifetime.
     */
    public static void setAgreementListener(AccountHelper.AccountCallback listener) {
        agreementListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setPageId("15");
        initTopBar();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Only a non-null string extra overrides the default of "0".
            if (bundle.containsKey("regioncode") && bundle.getString("regioncode") != null) {
                defaultRegionCode = bundle.getString("regioncode");
            }
        }

        regionCode = defaultRegionCode;
        initViews();
    }

    private void initViews() {

        setTitle(R.string.register_title);

        setSecondRightButtonVisibility(View.GONE);
        setSecondRightButtonVisibility(View.GONE);
        setRightButtonVisibility(View.GONE);

        usernameEdit = (EditText) findViewById(R.id.register_edit_username);
        passwordEdit = (EditText) findViewById(R.id.register_edit_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.register_edit_confirm_password);

        registerButton = (TextView) findViewById(R.id.login_btn_regist);

        // The username field starts with the focused background; after that, the focus listener
        // switches each field between the pressed and normal backgrounds.
        usernameEdit.setBackgroundResource(R.drawable.bg_public_edit_p);

        agreementCheckBox = (CheckBox) findViewById(R.id.checkbox_have_read_and_agree);
        agreementCheckBox.setOnCheckedChangeListener(checkedListener);
        // Starts ticked unless the application reports the agreement as dismissed; if this changes
        // the state, the listener already attached updates the button.
        agreementCheckBox.setChecked(!GameBoxApplication.getInstance().isAgreementDismissed());

        // 切换焦点效果
        View.OnFocusChangeListener winv = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.setBackgroundResource(R.drawable.bg_public_edit_p);

                } else {
                    v.setBackgroundResource(R.drawable.bg_public_edit_n);
                }
            }
        };


        usernameEdit.setOnFocusChangeListener(winv);
        passwordEdit.setOnFocusChangeListener(winv);
        confirmPasswordEdit.setOnFocusChangeListener(winv);

        // One watcher serves all three fields and recomputes the button in onTextChanged on every
        // edit.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateRegisterButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        usernameEdit.addTextChangedListener(watcher);
        passwordEdit.addTextChangedListener(watcher);
        confirmPasswordEdit.addTextChangedListener(watcher);
    }

    /**
     * 更新注册按钮的状态
     */
    private void updateRegisterButton() {
        // Yellow only when all three fields are non-empty and the agreement is ticked. Only the
        // background changes, so onClick still validates through isFormValid.
        if (usernameEdit.getText().length() > 0 && passwordEdit.getText().length() > 0 && confirmPasswordEdit.getText().length() > 0
                && agreementCheckBox.isChecked()) {
            registerButton.setBackgroundResource(R.drawable.bg_public_btn_yellow);
        } else {
            registerButton.setBackgroundResource(R.drawable.bg_public_btn_cannot_click_n);
        }
    }

    /**
     * Saves the user id and account JSON, opens the phone-binding screen with jumpFlag false,
     * notifies account listeners of the login, then closes this screen.
     */
    private void onRegisterSuccess(UserAccount user) {
        // 保存当前登录的用户和用户信息
        AppPrefs.setSysUserId(this, user.getUserId());

        // This stored JSON is what onResume checks, so this screen closes itself whenever it
        // resumes while the JSON exists.
        AccountHelper.saveAccountJson(this, user.toJson());

        // 注册成功后，跳转到绑定页面
        Intent intent = new Intent(this, BindingPhoneActivity.class);
        intent.putExtra("jumpFlag", false);
        startActivity(intent);

        AccountChangeListener.notifyLogin(this);

        closePage();
    }

    /**
     * codes is empty on the first attempt from onClick and holds the popup's image code when the
     * call comes from onResult.
     */
    private void submitRegister(String userName, String pwd, String codes) {
        if (isNetworkUnavailable()) {
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("regioncode", regionCode);
        params.put("username", userName);
        params.put("password", pwd);
        params.put("validcode", codes);

        // Cancels any dialog left from an earlier request so that only the newest one is tracked.
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        loadingDialog = new PublicLoadingDialog(RegisterActivity.this);
        loadingDialog.show();

        HttpClient.request(this, ApiUrls.REGISTER, params, new ResponseCallback() {

            @Override
            public void onSuccess(Object response, String message) {
                dismissLoading();

                if (response instanceof JSONObject) {
                    final JSONObject jso = (JSONObject) response;
                    final UserAccount user = new UserAccount(jso);

                    // The entered username and password are stored only after the server has
                    // accepted the registration and returned a JSONObject.
                    AppPrefs.setUsername(RegisterActivity.this, userName);
                    AppPrefs.setPassword(RegisterActivity.this, pwd);

                    onRegisterSuccess(user);
                } else {
                    AccountHelper.showToast(RegisterActivity.this, "response为空");
                }
            }

            @Override
            public void onFailure(int who, boolean enableRetry, int status, String message) {
                dismissLoading();
                // 101: 需要输入图形验证码
                if (status == 101) {
                    // Makes this activity the popup's result receiver; onResult validates again
                    // and resubmits with the code.
                    RegisterVerficationCodePopupActivity.setListener(RegisterActivity.this);
                    Intent i = new Intent(RegisterActivity.this, RegisterVerficationCodePopupActivity.class);
                    startActivity(i);
                } else {
                    AccountHelper.showToast(RegisterActivity.this, message);
                }
            }

            private void dismissLoading() {
                // Cancels only while the dialog is showing and the activity is not finishing;
                // otherwise onDestroy or the next request clears it.
                if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
                    loadingDialog.cancel();
                    loadingDialog = null;
                }
            }
        });
    }

    /**
     * Checks stop at the first failure, in this order: username presence, length, all-digit name,
     * allowed characters, then password, confirmation and agreement. For example, "123456" passes
     * the length check but is rejected as all digits, and "user#1" fails the character pattern
     * because "#" is outside [-a-zA-Z0-9._@].
     */
    private boolean isFormValid() {
        if (usernameEdit.getText() == null || usernameEdit.getText().toString().length() == 0) {
            showFieldError(usernameEdit, getText(R.string.register_edit_hint_username));
            shake(usernameEdit);
            return false;
        }
        String name = usernameEdit.getText().toString();
        // Computed before the length check but only consulted once the length is between 6 and 20.
        boolean num = name.matches("[0-9]+");
        if (name.length() < 6 || name.length() > 20) {
            showFieldError(usernameEdit, getText(R.string.register_edit_username_error_lenght));
            shake(usernameEdit);
            return false;
        } else if (num) {

            showFieldError(usernameEdit, getText(R.string.register_edit_username_error_input));
            shake(usernameEdit);
            return false;
        } else if (!name.matches("[-a-zA-Z0-9._@]+")) {

            showFieldError(usernameEdit, getText(R.string.register_edit_username_error_match));
            shake(usernameEdit);
            return false;
        } else {
            if (passwordEdit.getText() == null || passwordEdit.getText().toString().length() == 0) {
                showFieldError(passwordEdit, getText(R.string.register_edit_hint_password));
                shake(passwordEdit);
                return false;
            }
            final String pwd = passwordEdit.getText().toString();
            // The "#" check runs before the length check, so "ab#" reports the "#" error rather
            // than the length error.
            if (pwd.contains("#")) {
                showFieldError(passwordEdit, getText(R.string.register_edit_password_error_input));
                shake(passwordEdit);
                return false;
            }
            if (pwd.length() < 6 || pwd.length() > 20) {
                showFieldError(passwordEdit, getText(R.string.register_edit_password_error_lenght));
                shake(passwordEdit);
                return false;
            }
            // Every character must be at most U+00FF: "pässwort" passes because "ä" is U+00E4,
            // while any CJK character fails.
            char chars[] = pwd.toCharArray();
            for (char ch : chars) {
                if (ch > '\u00ff') {
                    showFieldError(passwordEdit, getText(R.string.register_edit_password_error_format));
                    shake(passwordEdit);
                    return false;
                }
            }

            if (confirmPasswordEdit.getText() == null || confirmPasswordEdit.getText().toString().length() == 0) {
                showFieldError(confirmPasswordEdit, getText(R.string.register_edit_hint_confirm_password));
                shake(confirmPasswordEdit);
                return false;
            }

            final String confirmPwd = confirmPasswordEdit.getText().toString();
            // An exact, case-sensitive comparison with the password already checked above.
            if (!confirmPwd.equals(pwd)) {
                showFieldError(confirmPasswordEdit, getText(R.string.register_edit_password_error_match));
                shake(confirmPasswordEdit);
                return false;
            }

            if (agreementCheckBox.isChecked() == false) {
                GameBoxApplication.showToast(R.string.register_agreement_error);
                return false;
            }
        }

        return true;
    }

    /**
     * Tints the whole message red, sets it as the field's error, and moves focus to the field so
     * the error shows.
     */
    private void showFieldError(TextView field, CharSequence errorMessage) {
        ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
        SpannableStringBuilder ssbuilder = new SpannableStringBuilder(errorMessage);
        ssbuilder.setSpan(fgcspan, 0, errorMessage.length(), 0);
        field.setError(ssbuilder);
        field.requestFocus();
    }

    @Override
    protected void onRefresh() {

    }

    @Override
    protected void onBackClick() {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        KeyboardUtils.hideKeyboard(this);
        closePage();
    }

    @Override
    protected void onSecondRightButtonClick() {

    }

    @Override
    protected void onRightButtonClick() {

    }

    @Override
    public void onClick(View v) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }

        // Taps on the top-bar back arrow or title close the screen; unlike onBackClick, this path
        // does not hide the keyboard.
        if (v.getId() == R.id.btn_public_topbar_back || v.getId() == R.id.topbar_title) {
            closePage();
        } else if (v.getId() == R.id.login_btn_regist) {
            if (isFormValid()) {
                submitRegister(usernameEdit.getText().toString(), passwordEdit.getText().toString(), "");
            }
        } else if (v.getId() == R.id.register_phone) {
            // The number dialled is the tapped view's own text; ACTION_VIEW with a tel: URI opens
            // a dialer, and any exception from starting it is swallowed.
            CharSequence number = ((TextView) v).getText();
            if (number != null && number.toString().length() > 0) {
                try {

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + number.toString())));

                } catch (Exception e) {
                    // ignore
                }
            }
        } else if (v.getId() == R.id.btn_register_agreement) {
            if (agreementListener != null) {
                agreementListener.open(this, "15", AppPrefs.getUserProUrl(this));
            }
        } else if (v.getId() == R.id.btn_privacy_policy) {
            if (agreementListener != null) {
                agreementListener.open(this, "15", AccountHelper.getPrivacyPolicyUrl(this));
            }
        }
    }

    @Override
    public void onResult(String vcode) {
        // Called by the image-code popup; it validates the form again and submits with the
        // returned code.
        if (isFormValid()) {
            submitRegister(usernameEdit.getText().toString(), passwordEdit.getText().toString(), vcode);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 如果注册完成状态（比如成功注册或者成功登录的时）finish当前的activity
        if (!AccountHelper.getAccountJson(this).isEmpty()) {
            closePage();
            return;
        }

    }

    /**
     * Attaches a five-cycle shake animation to the field.
     */
    public void shake(EditText v) {
        Animation shakeAnim = createShakeAnimation(5);
        v.setAnimation(shakeAnim);
    }

    /**
     * The CycleInterpolator turns the 0 to 10 pixel move into a sine wave repeated counts times,
     * swinging up to 10 pixels to either side; with 5 cycles over 500 ms, each cycle lasts 100 ms.
     */
    public static Animation createShakeAnimation(int counts) {
        Animation translateAnimation = new TranslateAnimation(0.0f, 10.0f, 0.0f, 0.0f);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(500);
        return translateAnimation;
    }

    @Override
    protected void onDestroy() {
        // Cancels any dialog still open from an unfinished request before the activity is torn
        // down.
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        super.onDestroy();
    }
}
