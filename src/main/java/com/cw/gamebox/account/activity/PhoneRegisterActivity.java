/*
 * Phone-number registration screen: the user enters a mobile number, requests an SMS code, then
 * submits the number and code to the phone-register endpoint. Text watchers and the agreement
 * checkbox listener change the register button's background to match whether both fields are
 * filled and the agreement is ticked. A countdown held on the AccountHelper singleton is bound to
 * the get-code button in onCreate and started only after an SMS request succeeds. If the server
 * answers with status 101, an image-code popup opens with this activity as its
 * StringResultListener, and onResult submits again with the popup's code. On success the account
 * JSON is saved and control passes to the password-setting screen.
 */
package com.cw.gamebox.account.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.config.VerifyCodeType;
import com.cw.gamebox.account.timer.VerificationCountdown;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.account.util.AccountHelper;
import com.cw.gamebox.common.AppPrefs;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.DialogPrefs;
import com.cw.gamebox.common.KeyboardUtils;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.ui.BaseActivity2;
import com.cw.gamebox.ui.RegisterVerficationCodePopupActivity;
import com.cw.gamebox.ui.StringResultListener;
import com.cw.gamebox.ui.dialog.PublicLoadingDialog;
import com.cw.gamebox.view.XEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PhoneRegisterActivity extends BaseActivity2 implements View.OnClickListener, StringResultListener {

    /**
     * Static, so it can be set through setAgreementListener before this activity exists, and every
     * instance shares it. While it is null, taps on the agreement and privacy links do nothing.
     */
    private static AccountHelper.AccountCallback agreementListener;
    /**
     * Used only by the SMS-code request; submitPhoneRegister uses the base class showLoading and
     * hideLoading instead.
     */
    private PublicLoadingDialog loadingDialog;

    private XEditText phoneEdit;
    private EditText codeEdit;

    private TextView registerButton;
    private TextView getCodeButton;
    private ImageView clearButton;

    private CheckBox agreementCheckBox;
    /**
     * Every change to the agreement tick re-evaluates the register button's background.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            updateRegisterButton();
        }
    };


    /**
     * Fallback used when the launching intent has no usable "regioncode" extra; onCreate copies it
     * into regionCode.
     */
    private String defaultRegionCode = "0";
    /**
     * Sent as "regioncode" with both the SMS and the register request, and passed on to the
     * screens opened next.
     */
    private String regionCode = "0";

    /**
     * Must be called before the agreement or privacy link is tapped; because the field is static,
     * the value outlives any single activity instance.
     */
    public static void setAgreementListener(AccountHelper.AccountCallback listener) {
        agreementListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_register);
        setPageId("36");
        initTopBar();
        // Only a non-null string extra replaces the default, so a missing or null extra leaves
        // "0".
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("regioncode") && bundle.getString("regioncode") != null) {
                defaultRegionCode = bundle.getString("regioncode");
            }
        }
        regionCode = defaultRegionCode;
        initViews();
        // The countdown lives on the AccountHelper singleton, not on this activity, so a countdown
        // started earlier keeps running when the screen is reopened. It is created only when none
        // exists yet.
        if (AccountHelper.getInstance(this).verificationCountdown == null) {
            AccountHelper.getInstance(this).verificationCountdown = new VerificationCountdown();
        }
        // Binding to this instance's button lets a countdown that is already running drive the
        // newly created button.
        AccountHelper.getInstance(this).verificationCountdown.bindView(getCodeButton);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If any account JSON has been saved, for example by the success path in
        // submitPhoneRegister or by a login elsewhere, returning to this screen closes it.
        if (!AccountHelper.getAccountJson(this).isEmpty()) {
            closePage();
        }
    }

    private void initViews() {

        setTitle(R.string.register_phone_title);

        setSecondRightButtonVisibility(View.GONE);
        setSecondRightButtonVisibility(View.GONE);
        setRightButtonVisibility(View.GONE);
        phoneEdit = (XEditText) findViewById(R.id.phone_register_edit_username);
        codeEdit = (EditText) findViewById(R.id.phone_register_verification_code);
        getCodeButton = (TextView) findViewById(R.id.phone_register_get_verification_code);
        registerButton = (TextView) findViewById(R.id.phone_regist_btn);
        clearButton = (ImageView) findViewById(R.id.register_edit_clear_username);

        agreementCheckBox = (CheckBox) findViewById(R.id.checkbox_have_read_and_agree);

        phoneEdit.setBackgroundResource(R.drawable.bg_public_edit_p);
        // 根据功能设置控制显示/隐藏
        final int vp = AccountHelper.getInstance(this).getRegisterMode() != 0 ? View.VISIBLE : View.GONE;
        findViewById(R.id.phone_reg_account_register_txt).setVisibility(vp);
        agreementCheckBox.setOnCheckedChangeListener(checkedListener);
        // Starts ticked unless the application reports the agreement as dismissed. The listener is
        // attached first, so if this call changes the state, updateRegisterButton runs at once.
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

        // Shows the clear icon while the phone field has text; when the field is empty it hides
        // the icon and greys the button. It only turns the button yellow when the code is filled
        // and the agreement is ticked, and it never greys the button while text is present, so
        // that case is left to updateRegisterButton, which the code field and checkbox call.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (phoneEdit.getText().toString() != null && !phoneEdit.getText().toString().isEmpty()) {
                    clearButton.setVisibility(View.VISIBLE);
                    if (!(codeEdit.getText().toString() == null || codeEdit.getText().toString().isEmpty()) && agreementCheckBox.isChecked()) {
                        registerButton.setBackgroundResource(R.drawable.bg_public_btn_yellow);
                    }
                } else if (phoneEdit.getText().toString() == null || phoneEdit.getText().toString().isEmpty()) {
                    clearButton.setVisibility(View.GONE);
                    registerButton.setBackgroundResource(R.drawable.bg_public_btn_cannot_click_n);
                    Log.i("APP", "mUserNameTv.invalidate ---");
                }
            }
        });

        // Code-field changes are handled entirely by updateRegisterButton.
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateRegisterButton();
            }
        });

        // Both fields share one focus listener: the focused field gets the pressed background and
        // the field that loses focus gets the normal one.
        phoneEdit.setOnFocusChangeListener(winv);
        codeEdit.setOnFocusChangeListener(winv);


        getCodeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    /**
     * 更新注册按钮的状态
     */
    private void updateRegisterButton() {
        // Only the background is swapped here and nothing disables the button, so onClick still
        // relies on isFormValid before submitting.
        if (TextUtils.isEmpty(codeEdit.getText().toString()) || TextUtils.isEmpty(phoneEdit.getText().toString()) || !agreementCheckBox.isChecked()) {
            registerButton.setBackgroundResource(R.drawable.bg_public_btn_cannot_click_n);
        }
        else if (phoneEdit.getText().toString() != null && codeEdit.getText().toString() != null) {

            registerButton.setBackgroundResource(R.drawable.bg_public_btn_yellow);
        }
    }

    /**
     * codeCap is empty on the first attempt from onClick and holds the popup's image code on the
     * retry that comes through onResult.
     */
    private void submitPhoneRegister(String mobile, String codeSms, String codeCap) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("regioncode", regionCode);
        params.put("phone", mobile);
        params.put("phonevalidcode", codeSms);
        params.put("validcode", codeCap);
        // Cleared in both callbacks through the local dismissLoading, so the overlay goes away on
        // success and on failure.
        showLoading();

        HttpClient.request(this, ApiUrls.PHONE_REGISTER, params, new ResponseCallback() {

            @Override
            public void onSuccess(Object response, String message) {
                dismissLoading();
                if (response instanceof JSONObject) {
                    final JSONObject jso = (JSONObject) response;
                    final UserAccount user = new UserAccount(jso);
                    // Saving the account JSON also means onResume closes this screen if the user
                    // comes back to it.
                    AccountHelper.saveAccountJson(PhoneRegisterActivity.this, jso.toString());
                    // goToSetPassword finishes this activity after it starts the password screen.
                    goToSetPassword(PhoneRegisterActivity.this, user, regionCode);

                } else {
                    AccountHelper.showToast(PhoneRegisterActivity.this, "response为空");
                }
            }

            @Override
            public void onFailure(int who, boolean enableRetry, int status, String message) {
                dismissLoading();
                // 101: 需要输入图形验证码
                if (status == 101) {
                    // Makes this activity the receiver of the popup's result; onResult then
                    // validates the form again and submits with the entered code.
                    RegisterVerficationCodePopupActivity.setListener(PhoneRegisterActivity.this);
                    Intent i = new Intent(PhoneRegisterActivity.this, RegisterVerficationCodePopupActivity.class);
                    startActivity(i);
                } else {
                    AccountHelper.showToast(PhoneRegisterActivity.this, message);
                }
            }

            private void dismissLoading() {
                hideLoading();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickGuard does not allow are dropped before any branch runs.
        if (!ClickGuard.isClickAllowed()) {
            return;
        }

        if (v.getId() == R.id.phone_regist_btn) {

            KeyboardUtils.hideKeyboard(this);
            if (isFormValid()) {
                // Spaces are removed before sending, so "138 0013 8000" is sent as "13800138000";
                // the captcha is empty on this first attempt.
                submitPhoneRegister(phoneEdit.getText().toString().replace(" ", ""), codeEdit.getText().toString(), "");
            }
        } else if (v.getId() == R.id.phone_reg_account_register_txt) {
            Intent intent = new Intent(this, RegisterActivity.class);
            intent.putExtra("regioncode", regionCode);

            startActivity(intent);
        } else if (v.getId() == R.id.btn_register_agreement) {
            if (agreementListener != null) {
                agreementListener.open(this, "15", AppPrefs.getUserProUrl(this));
            }
        } else if (v.getId() == R.id.btn_privacy_policy) {
            if (agreementListener != null) {
                agreementListener.open(this, "15", AccountHelper.getPrivacyPolicyUrl(this));
            }
        }else if (v.getId() == R.id.phone_register_get_verification_code) {
            if (isPhoneValid()) {
                // isPhoneValid is stricter than isFormValid: requesting a code needs exactly 11
                // characters starting with "1", while submitting accepts any length from 6 to 20.
                requestSmsCode(phoneEdit.getText().toString().replace(" ", ""), VerifyCodeType.PHONE_SMS_REGISTER);
            }
        } else if (v.getId() == R.id.register_edit_clear_username) {
            phoneEdit.setText("");
            codeEdit.setText("");
        }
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
    protected void onDestroy() {
        super.onDestroy();
    }

    private void requestSmsCode(String phoneNumber, final VerifyCodeType smsType) {
        // Returns before anything is built or shown when the base class reports no network.
        if (isNetworkUnavailable()) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("regioncode", regionCode);
        params.put("phone", phoneNumber);
        params.put("type", smsType.code);

        // Any dialog left over from an earlier request is cancelled first, so loadingDialog only
        // ever tracks the newest one.
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }


        // 显示Loading对话框
        loadingDialog = new PublicLoadingDialog(this);

        loadingDialog.show();

        HttpClient.request(this, ApiUrls.SEND_SMS_CODE, params, new ResponseCallback() {

            @Override
            public void onSuccess(Object response, String message) {
                dismissLoading();
                // The countdown starts only here, so a failed request does not start it.
                startCountdown(smsType);
                AccountHelper.showToast(PhoneRegisterActivity.this, R.string.string_get_verification_code_success);
            }

            @Override
            public void onFailure(int who, boolean enableRetry, int status, String message) {
                dismissLoading();
                LogUtil.e("PhoneRegisterActivity", message);
                // When the failure allows a retry, the server's own message is shown; otherwise a
                // generic failure string is shown.
                if (enableRetry) {
                    AccountHelper.showToast(PhoneRegisterActivity.this, message);
                } else {
                    AccountHelper.showToast(PhoneRegisterActivity.this, R.string.string_get_verification_code_failue);
                }
            }

            private void dismissLoading() {
                // Cancels only while the dialog is showing and the activity is not finishing;
                // otherwise the reference stays until the next request replaces it.
                if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
                    loadingDialog.cancel();
                    loadingDialog = null;
                }
            }
        });
    }

    private boolean isPhoneValid() {
        // Input that is empty or made only of spaces shows the field's hint as the error.
        if (phoneEdit.getText() == null || phoneEdit.getText().toString().replace(" ", "").length() == 0) {
            showFieldError(phoneEdit, phoneEdit.getHint());
            shake(phoneEdit);
            return false;
        }

        final String phone = phoneEdit.getText().toString().replace(" ", "");
        // Example: "13800138000" passes; "2380013800" fails on both counts, since it is 10 long
        // and starts with "2".
        if (phone.length() != 11 || !phone.startsWith("1")) {
            showFieldError(phoneEdit, getText(R.string.find_password_edit_phone_error_langht));
            shake(phoneEdit);
            return false;
        }

        return true;
    }

    private void showFieldError(TextView field, CharSequence errorMessage) {
        // The whole message is tinted red before it is set as the field's error, and the field
        // then takes focus so the error shows.
        ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
        SpannableStringBuilder ssbuilder = new SpannableStringBuilder(errorMessage);
        ssbuilder.setSpan(fgcspan, 0, errorMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        field.setError(ssbuilder);
        field.requestFocus();
    }

    private void startCountdown(final VerifyCodeType smsType) {
        // Only the register SMS type starts the shared countdown; any other type leaves it
        // untouched.
        if (smsType == VerifyCodeType.PHONE_SMS_REGISTER) {
            AccountHelper.getInstance(this).verificationCountdown.start();

        }
    }

    private boolean isFormValid() {

        // Checks run in the order phone, code, agreement and stop at the first failure, so only
        // one error shows at a time.
        if (phoneEdit.getText().toString().replace(" ", "") == null || phoneEdit.getText().toString().replace(" ", "").length() == 0) {
            shake(phoneEdit);
            showFieldError(phoneEdit, getText(R.string.register_edit_hint_input_phone));
            return false;
        }

        final String phone = phoneEdit.getText().toString().replace(" ", "");
        // Example: "12345" is 5 long and fails, "123456" passes; this method checks neither the
        // prefix nor whether the characters are digits.
        if (phone.length() < 6 || phone.length() > 20) {
            shake(phoneEdit);
            showFieldError(phoneEdit, getText(R.string.register_edit_hint_phone));
            return false;
        }

        if (codeEdit.getText() == null || codeEdit.getText().toString().length() == 0) {
            showFieldError(codeEdit, getText(R.string.login_SMS_hint_input_verification_code));
            shake(codeEdit);
            return false;
        }

        // The agreement failure is shown as a toast rather than a field error and does not shake
        // anything.
        if (agreementCheckBox.isChecked() == false) {
            GameBoxApplication.showToast(R.string.register_agreement_error);
            return false;
        }
        return true;
    }


    /**
     * Stores the user id when a user is given, opens the password-setting screen with the same
     * region code, and finishes the calling activity so back does not lead to registration.
     */
    public void goToSetPassword(Activity context, UserAccount user,String regionCode) {

        if (user != null) {
            AppPrefs.setSysUserId(context, user.getUserId());
        }

        Intent nextIntent = new Intent(context, SettingRegisterPwdActivity.class);
        nextIntent.putExtra("regioncode", regionCode);
        context.startActivity(nextIntent);
        context.finish();
    }

    public void shake(EditText v) {
        // Attaches a five-cycle shake animation to the field.
        Animation shakeAnim = createShakeAnimation(5);
        v.setAnimation(shakeAnim);
    }

    /**
     * The CycleInterpolator turns the 0 to 10 pixel move into a sine wave repeated counts times,
     * so the view swings up to 10 pixels to either side. With counts 5 over 500 ms, each cycle
     * lasts 100 ms.
     */
    public static Animation createShakeAnimation(int counts) {
        Animation translateAnimation = new TranslateAnimation(0.0f, 10.0f, 0.0f, 0.0f);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(500);
        return translateAnimation;
    }

    /**
     * Called by the image-code popup; the form is validated again before resubmitting, and the
     * returned code is sent as validcode.
     */
    @Override
    public void onResult(String vcode) {
        if (isFormValid()) {
            submitPhoneRegister(phoneEdit.getText().toString().replace(" ", ""), codeEdit.getText().toString(), vcode);
        }
    }
}
