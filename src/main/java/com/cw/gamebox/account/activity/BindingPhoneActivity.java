/*
 * Lets the user bind a phone number to the account, or, when the intent carries an already-bound
 * number, first confirm that old number with an SMS code and then bind a new one. The reset layout
 * collects a code sent to the old number, and "next" checks it against VERIFY_CODE. The
 * verification layout collects the new number and its code, and "complete" posts BIND_PHONE. Every
 * request replaces the single loadingDialog field, and the two countdown timers live on the
 * AccountHelper instance and are rebound to this screen's buttons in onCreate. On a successful
 * bind the stored account JSON gets the new phone, and the page closes with RESULT_OK.
 */
package com.cw.gamebox.account.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.config.DownloadConstants;
import com.cw.gamebox.config.VerifyCodeType;
import com.cw.gamebox.account.timer.VerificationCountdown;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.account.util.AccountHelper;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.common.KeyboardUtils;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.ui.base.BaseActivity;
import com.cw.gamebox.ui.dialog.PublicLoadingDialog;
import com.cw.gamebox.view.XEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定/重设绑定手机
 */
public class BindingPhoneActivity extends BaseActivity.SlideBaseActivity implements View.OnClickListener {

    private TextView titleView;
    private TextView topbarNextButton;
    private TextView topbarCompleteButton;

    private LinearLayout verificationLayout;
    private XEditText phoneEdit;
    private TextView getVerificationCodeButton;
    private EditText verificationCodeEdit;
    private ImageView clearPhoneButton;
    private RelativeLayout resetLayout;
    private TextView hasBindingPhoneView;
    private EditText resetVerificationCodeEdit;
    private TextView resetGetVerificationCodeButton;
    private ImageView backButton;
    private View besideLeftView;
    private TextView passButton;
    private TextView unbindButton;
    private PublicLoadingDialog loadingDialog;

    /**
     * Overwritten with the current text of verificationCodeEdit on every edit, by the shared
     * watcher attached to that field; bindViews seeds phoneEdit from it with spaces stripped.
     */
    private String phoneInput = "";

    /**
     * True only when the intent carries a non-empty "bindingphonenumber"; it selects the
     * reset-then-bind flow, and boundPhone is then the number used for the reset code and as
     * "phone" in the bind request.
     */
    private boolean hasBoundPhone = false;
    private String boundPhone = "";

    /**
     * Kept so that a new fade in the same direction can cancel the previous one before it starts.
     */
    private AlphaAnimation showAnimation = null;
    private AlphaAnimation hideAnimation = null;
    /**
     * Default "0" is used when the intent has no non-null "regioncode"; requestRegionCode is
     * copied from it at the end of onCreate and is what every request and the unbind screen
     * receive.
     */
    private String regionCode = "0";
    private String requestRegionCode = "0";

    /**
     * Starts the screen only when NetworkUtils reports the network as available, otherwise it does
     * nothing. The account name is put as "bindingphonenumber" only when non-empty, which is what
     * switches onCreate into reset mode. skipStep travels as "jumpFlag".
     */
    public static void launch(Context context, String lockedAccountName, boolean skipStep, String regionCode) {
        if (NetworkUtils.isAvailable(context)) {
            Intent intent = new Intent(context, BindingPhoneActivity.class);
            intent.putExtra("jumpFlag", skipStep);
            if (!TextUtils.isEmpty(lockedAccountName)) {
                intent.putExtra("bindingphonenumber", lockedAccountName);
            }
            intent.putExtra("regioncode", regionCode);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_phone);
        setPageId("19");
        bindViews();

        // 初始化手机重设时间控制
        if (AccountHelper.getInstance(BindingPhoneActivity.this).phoneCountdown == null) {
            AccountHelper.getInstance(BindingPhoneActivity.this).phoneCountdown = new VerificationCountdown();
        }
        AccountHelper.getInstance(BindingPhoneActivity.this).phoneCountdown.bindView(getVerificationCodeButton);

        // 初始化原手机重设时间控制
        if (AccountHelper.getInstance(BindingPhoneActivity.this).resetCountdown == null) {
            AccountHelper.getInstance(BindingPhoneActivity.this).resetCountdown = new VerificationCountdown();
        }
        AccountHelper.getInstance(BindingPhoneActivity.this).resetCountdown.bindView(resetGetVerificationCodeButton);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // launch always puts "regioncode", possibly as null, so the null check is what keeps
            // the "0" default in that case.
            if (bundle.containsKey("regioncode") && bundle.getString("regioncode") != null) {
                regionCode = bundle.getString("regioncode");
            }
            if (bundle.containsKey("bindingphonenumber")) {
                boundPhone = bundle.getString("bindingphonenumber");
                if (boundPhone != null && !boundPhone.isEmpty()) {
                    hasBoundPhone = true;
                    String mobileClear = "";
                    // Only an 11-character number after removing spaces is masked. For example
                    // "138 1234 5678" becomes 11 digits and is masked at positions 3 and 6, while
                    // "12345" leaves mobileClear empty in the message.
                    if (boundPhone.replace(" ", "").length() == 11) {
                        mobileClear = PayPasswordActivity.maskPhone(boundPhone.replace(" ", ""), 3, 6);
                    }
                    hasBindingPhoneView.setText(getString(R.string.binding_phone_has_binding_phone, mobileClear));
                }
            }
            // jumpFlag true hides the pass button; false hides the back icon and shows
            // besideLeftView instead.
            if (bundle.containsKey("jumpFlag")) {
                if (bundle.getBoolean("jumpFlag")) {
                    passButton.setVisibility(View.GONE);
                } else {
                    backButton.setVisibility(View.GONE);
                    besideLeftView.setVisibility(View.VISIBLE);
                }
            }
        }

        // Copied only after the extras are read, so requests use the intent's region code if one
        // was given.
        requestRegionCode = regionCode;

        // Initial step: a bound phone shows the reset layout with "next", otherwise the
        // verification layout with "complete"; this overrides the title set in bindViews.
        titleView.setText(hasBoundPhone ? R.string.binding_phone_reset_title : R.string.binding_phone_title);
        topbarNextButton.setVisibility(hasBoundPhone ? View.VISIBLE : View.GONE);
        resetLayout.setVisibility(hasBoundPhone ? View.VISIBLE : View.GONE);
        topbarCompleteButton.setVisibility(hasBoundPhone ? View.GONE : View.VISIBLE);
        verificationLayout.setVisibility(hasBoundPhone ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Cancels a dialog that a callback may have left open, for example while finishing, before
        // the window goes away.
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        super.onDestroy();
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.topbar_title);
        topbarNextButton = (TextView) findViewById(R.id.btn_public_topbar_next);
        topbarCompleteButton = (TextView) findViewById(R.id.btn_public_topbar_complete);

        verificationLayout = (LinearLayout) findViewById(R.id.binding_phone_verification_layout);
        resetLayout = (RelativeLayout) findViewById(R.id.binding_phone_reset_layout);

        phoneEdit = (XEditText) findViewById(R.id.binding_phone_edit_phone);
        getVerificationCodeButton = (TextView) findViewById(R.id.binding_phone_get_verification_code);
        verificationCodeEdit = (EditText) findViewById(R.id.binding_phone_edit_verification_code);
        hasBindingPhoneView = (TextView) findViewById(R.id.binding_phone_has_binding_phone);
        resetGetVerificationCodeButton = (TextView) findViewById(R.id.binding_phone_reset_get_verification_code);
        resetVerificationCodeEdit = (EditText) findViewById(R.id.binding_phone_reset_edit_verification_code);

        clearPhoneButton = (ImageView) findViewById(R.id.binding_edit_clear_phone);
        backButton = (ImageView) findViewById(R.id.btn_public_topbar_back);
        besideLeftView = findViewById(R.id.btn_beside_left);
        passButton = (TextView) findViewById(R.id.binding_phone_pass_btn);
        unbindButton = (TextView) findViewById(R.id.btn_text_unbind);

        // Starts both fields in the focused look; the focus listener below then switches each
        // field between the p and n backgrounds as focus moves.
        phoneEdit.setBackgroundResource(R.drawable.bg_public_edit_p);
        resetVerificationCodeEdit.setBackgroundResource(R.drawable.bg_public_edit_p);

        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.setBackgroundResource(R.drawable.bg_public_edit_p);
                } else {
                    v.setBackgroundResource(R.drawable.bg_public_edit_n);
                }
            }
        };
        phoneEdit.setOnFocusChangeListener(focusListener);
        verificationCodeEdit.setOnFocusChangeListener(focusListener);
        resetVerificationCodeEdit.setOnFocusChangeListener(focusListener);

        // Attached to verificationCodeEdit. The complete button turns yellow only when both the
        // phone field and the code field hold text, and grey otherwise.
        TextWatcher watcher = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                phoneInput = s.toString();
                if (phoneEdit.getText().length() > 0 && verificationCodeEdit.getText().length() > 0) {
                    topbarCompleteButton.setBackgroundResource(R.drawable.bg_public_btn_yellow);
                } else {
                    topbarCompleteButton.setBackgroundResource(R.drawable.bg_public_btn_cannot_click_n);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        };

        // Attached to the reset code field; it highlights "next" while that field holds any text.
        TextWatcher resetWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (resetVerificationCodeEdit.getText().length() > 0) {
                    topbarNextButton.setBackgroundResource(R.drawable.bg_public_btn_yellow);
                } else {
                    topbarNextButton.setBackgroundResource(R.drawable.bg_public_btn_cannot_click_n);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        // Shows the clear icon whenever the phone field has text. With text present it only
        // upgrades "complete" to yellow if the code is filled and otherwise leaves its background
        // unchanged. With the field empty it hides the icon and greys "complete".
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (phoneEdit.getText().toString() != null && !phoneEdit.getText().toString().isEmpty()) {
                    clearPhoneButton.setVisibility(View.VISIBLE);
                    if (verificationCodeEdit.getText().toString() != null && !verificationCodeEdit.getText().toString().isEmpty()) {
                        topbarCompleteButton.setBackgroundResource(R.drawable.bg_public_btn_yellow);
                    }
                } else if (phoneEdit.getText().toString() == null || phoneEdit.getText().toString().isEmpty()) {
                    clearPhoneButton.setVisibility(View.GONE);
                    topbarCompleteButton.setBackgroundResource(R.drawable.bg_public_btn_cannot_click_n);
                }
            }
        });

        verificationCodeEdit.addTextChangedListener(watcher);
        resetVerificationCodeEdit.addTextChangedListener(resetWatcher);

        topbarNextButton.setOnClickListener(this);
        topbarCompleteButton.setOnClickListener(this);

        passButton.setOnClickListener(this);
        unbindButton.setOnClickListener(this);

        // At this point phoneInput is still "", so this setText fires the phone listener with
        // empty text, hiding the clear icon and greying "complete" as the starting state.
        phoneEdit.setText(phoneInput.toString().replace(" ", ""));
        titleView.setText(R.string.binding_phone_title);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Reacts only to the first ACTION_DOWN of BACK. In the bound flow, while the verification
        // step is shown, it returns to the reset step and consumes the key instead of closing.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            KeyboardUtils.hideKeyboard(this);
            if (hasBoundPhone && verificationLayout.getVisibility() == View.VISIBLE) {
                showResetStep();
                return true;
            } else {
                return super.dispatchKeyEvent(event);
            }
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * New-phone and first-binding codes drive phoneCountdown, which is bound to
     * getVerificationCodeButton; reset codes drive resetCountdown. Any other type starts no timer.
     */
    private void startCountdownFor(final VerifyCodeType type) {
        if (type == VerifyCodeType.BINDING_PHONE || type == VerifyCodeType.BINDING_NEW_PHONE) {
            AccountHelper.getInstance(BindingPhoneActivity.this).phoneCountdown.start();
        } else if (type == VerifyCodeType.RESET_BINDING_PHONE) {
            AccountHelper.getInstance(BindingPhoneActivity.this).resetCountdown.start();
        }
    }

    /**
     * Called after the old number's code is accepted, moving the user to the step where the new
     * number is entered.
     */
    private void resetToVerificationStep() {
        showVerificationStep();
    }

    /**
     * Reads the stored account JSON, replaces its phone and saves it back before the toast and
     * closing. If the stored string is not valid JSON, the exception leaves before saving, so
     * nothing is saved, no toast appears and the page stays open.
     */
    private void onBindingSuccess(String phone) throws JSONException {
        UserAccount accountData = new UserAccount(new JSONObject(
                AccountHelper.getAccountJson(BindingPhoneActivity.this)));
        accountData.setPhone(phone);
        AccountHelper.saveAccountJson(BindingPhoneActivity.this,
                accountData.toJson());
        AccountHelper.showToast(BindingPhoneActivity.this,
                R.string.binding_phone_binding_success);
        setResult(RESULT_OK);
        closePage();
    }

    /**
     * The countdown starts only inside onSuccess, so a failed send shows a toast without starting
     * the timer for that button.
     */
    private void requestVerificationCode(String phone, final VerifyCodeType smsType) {
        if (isDestroyedOrFinishing()) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("regioncode", requestRegionCode);
        params.put("phone", phone);
        params.put("type", smsType.code);
        // Any earlier dialog is cancelled first, so only one loading dialog is tracked and shown
        // at a time.
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        loadingDialog = new PublicLoadingDialog(BindingPhoneActivity.this);
        loadingDialog.show();
        // 获取验证码
        HttpClient.request(BindingPhoneActivity.this, ApiUrls.SEND_VERIFICATION_CODE, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object responseInfo, String requestUrl) {
                dismissLoading();
                startCountdownFor(smsType);
                AccountHelper.showToast(BindingPhoneActivity.this, R.string.string_get_verification_code_success);
            }

            @Override
            public void onFailure(int errorCode, boolean msgShow, int errorCodeDetail, String httpResultInfo) {
                dismissLoading();
                LogUtil.e("BindingPhoneActivity", httpResultInfo);
                // msgShow decides whether the server's text is shown or the generic failure
                // string.
                if (msgShow) {
                    AccountHelper.showToast(BindingPhoneActivity.this, httpResultInfo);
                } else {
                    AccountHelper.showToast(BindingPhoneActivity.this, R.string.string_get_verification_code_failue);
                }

            }

            private void dismissLoading() {
                // While the activity is finishing, the dialog is left as is; onDestroy cancels it.
                if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
                    loadingDialog.cancel();
                    loadingDialog = null;
                }
            }
        });
    }

    /**
     * Checks the code sent to the old number. On success it only switches to the verification
     * step. On failure a toast appears only when msgShow is set, otherwise the user sees no
     * message.
     */
    private void verifyCode(String phone, final String verificationCode) {
        if (isDestroyedOrFinishing()) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("regioncode", requestRegionCode);
        params.put("phone", phone);
        params.put("validatecode", verificationCode);

        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        loadingDialog = new PublicLoadingDialog(BindingPhoneActivity.this);
        loadingDialog.show();
        HttpClient.request(BindingPhoneActivity.this, ApiUrls.VERIFY_CODE, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object responseInfo, String requestUrl) {
                dismissLoading();
                resetToVerificationStep();
            }

            @Override
            public void onFailure(int errorCode, boolean msgShow, int errorCodeDetail, String httpResultInfo) {
                dismissLoading();
                LogUtil.e("BindingPhoneActivity", httpResultInfo);
                if (msgShow) {
                    AccountHelper.showToast(BindingPhoneActivity.this, httpResultInfo);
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
     * With needReset, "phone" is the old bound number, "editphone" the new one, and type is "2".
     * Without it, "phone" is the new number, "editphone" is empty, and type is "1". Example: bound
     * A, entered B, reset gives phone=A, editphone=B; no binding gives phone=B.
     */
    private void submitBinding(String phone, final String bindingPhone, String verificationCode, boolean needReset) {
        if (isDestroyedOrFinishing()) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("regioncode", requestRegionCode);
        params.put("phone", needReset ? phone : bindingPhone);
        params.put("editphone", needReset ? bindingPhone : "");
        params.put("validatecode", verificationCode);
        params.put("type", needReset ? "2" : "1");// 1：绑定 2：重设绑定

        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        loadingDialog = new PublicLoadingDialog(BindingPhoneActivity.this);
        loadingDialog.show();
        HttpClient.request(BindingPhoneActivity.this, ApiUrls.BIND_PHONE, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object responseInfo, String requestUrl) {
                dismissLoading();
                // A JSONException here is only printed, so the request succeeded on the server but
                // the page stays open without the success toast.
                try {
                    onBindingSuccess(bindingPhone);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, boolean msgShow, int errorCodeDetail, String httpResultInfo) {
                dismissLoading();
                LogUtil.e("BindingPhoneActivity", httpResultInfo);
                if (msgShow) {
                    AccountHelper.showToast(BindingPhoneActivity.this, httpResultInfo);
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
     * "next" fades in over 500 ms after a 500 ms offset while "complete" fades out at once. The
     * reset layout slides in from the left and the verification layout slides out to the right.
     * Visibility is set right after each animation so the final state does not depend on the
     * animation finishing.
     */
    private void showResetStep() {
        titleView.setText(R.string.binding_phone_reset_title);
        fadeIn(topbarNextButton, 500, 500);
        topbarNextButton.setVisibility(View.VISIBLE);
        fadeOut(topbarCompleteButton, 500, 0);
        topbarCompleteButton.setVisibility(View.GONE);

        resetLayout.clearAnimation();
        resetLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
        resetLayout.setVisibility(View.VISIBLE);
        verificationLayout.clearAnimation();
        verificationLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
        verificationLayout.setVisibility(View.GONE);
    }

    /**
     * Mirror of showResetStep: "complete" appears immediately while "next" fades out, and the
     * layouts slide back the other way.
     */
    private void showVerificationStep() {
        titleView.setText(R.string.binding_phone_title);
        topbarCompleteButton.setVisibility(View.VISIBLE);
        fadeOut(topbarNextButton, 500, 0);
        topbarNextButton.setVisibility(View.GONE);

        resetLayout.clearAnimation();
        resetLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
        resetLayout.setVisibility(View.GONE);
        verificationLayout.clearAnimation();
        verificationLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
        verificationLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 渐隐
     */
    private void fadeOut(View view, int durationmillis, int delaymillis) {
        // A null view or negative duration makes this a no-op. A running hide animation is
        // cancelled before a new one replaces it. FillAfter false means the view's alpha snaps
        // back once the animation ends, so the caller's setVisibility decides what stays visible.
        if (view == null || durationmillis < 0) {
            return;
        }

        if (hideAnimation != null) {
            hideAnimation.cancel();
        }
        hideAnimation = new AlphaAnimation(1.0f, 0.0f);
        hideAnimation.setDuration(durationmillis);
        hideAnimation.setStartOffset(delaymillis);
        hideAnimation.setFillAfter(false);
        view.startAnimation(hideAnimation);
    }

    /**
     * 渐显
     */
    private void fadeIn(View view, int durationmillis, int delaymillis) {
        // Same rules as fadeOut, using its own field so a fade-in never cancels a running
        // fade-out.
        if (view == null || durationmillis < 0) {
            return;
        }

        if (showAnimation != null) {
            showAnimation.cancel();
        }
        showAnimation = new AlphaAnimation(0.0f, 1.0f);
        showAnimation.setDuration(durationmillis);
        showAnimation.setStartOffset(delaymillis);
        showAnimation.setFillAfter(false);
        view.startAnimation(showAnimation);
    }

    /**
     * Spaces are stripped before checking, and the number must be exactly 11 characters starting
     * with "1". For example "139 0000 0000" passes, "12345" gets the length error, and an empty
     * field shows its hint as the error. Each failure focuses the field and shakes it.
     */
    private boolean isPhoneValid() {
        if (phoneEdit.getText() != null && phoneEdit.getText().toString().length() != 0) {
            if (phoneEdit.getText().toString().replace(" ", "").length() != 11
                    || !phoneEdit.getText().toString().replace(" ", "").startsWith("1")) {
                showError(phoneEdit, getText(R.string.binding_phone_edit_phone_error_langht));
                shake(phoneEdit);
                return false;
            }
        } else {
            showError(phoneEdit, phoneEdit.getHint());
            shake(phoneEdit);
            return false;
        }
        return true;
    }

    /**
     * An empty code field shows its own hint as a red error and shakes; the code's format is not
     * checked here.
     */
    private boolean isVerificationCodeFilled() {
        if (verificationCodeEdit.getText() == null || verificationCodeEdit.getText().toString().length() == 0) {
            showError(verificationCodeEdit, verificationCodeEdit.getHint());
            shake(verificationCodeEdit);
            return false;
        }
        return true;
    }

    /**
     * Same empty check for the reset code field, run before "next" sends anything.
     */
    private boolean isResetCodeFilled() {
        if (resetVerificationCodeEdit.getText() == null || resetVerificationCodeEdit.getText().toString().length() == 0) {
            showError(resetVerificationCodeEdit, resetVerificationCodeEdit.getHint());
            shake(resetVerificationCodeEdit);
            return false;
        }
        return true;
    }

    /**
     * The whole hint is coloured red and set as the view's error, and focus moves there so the
     * error popup is shown on that field.
     */
    private void showError(TextView textView, CharSequence hint) {
        ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
        SpannableStringBuilder ssbuilder = new SpannableStringBuilder(hint);
        ssbuilder.setSpan(fgcspan, 0, hint.length(), 0);
        textView.setError(ssbuilder);
        textView.requestFocus();
    }

    @Override
    public void onClick(View view) {
        // ClickGuard can reject rapid repeated clicks; a rejected click is dropped entirely.
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        // Like the BACK key, in the bound flow this steps back from verification to reset instead
        // of closing the page.
        if (view.getId() == R.id.btn_public_topbar_back || view.getId() == R.id.topbar_title) {
            KeyboardUtils.hideKeyboard(BindingPhoneActivity.this);
            if (hasBoundPhone && verificationLayout.getVisibility() == View.VISIBLE) {
                showResetStep();
            } else {
                closePage();
            }
        } else if (view.getId() == R.id.btn_public_topbar_next) {// next
            // The reset code is checked against boundPhone, the number from the intent, not
            // against anything typed on this screen.
            if (isResetCodeFilled()) {
                verifyCode(boundPhone, resetVerificationCodeEdit.getText().toString());
            }
        } else if (view.getId() == R.id.btn_public_topbar_complete) {// edit
            // Phone validation runs first, so an invalid number is reported before an empty code.
            // hasBoundPhone picks between bind and reset-bind in submitBinding.
            if (isPhoneValid() && isVerificationCodeFilled()) {
                submitBinding(boundPhone, phoneEdit.getText().toString().replace(" ", ""),
                        verificationCodeEdit.getText().toString(), hasBoundPhone);
            }
        } else if (view.getId() == R.id.binding_phone_get_verification_code) {
            // A bound account asks for a new-phone code, otherwise for a first-binding code; both
            // start phoneCountdown.
            if (isPhoneValid()) {
                requestVerificationCode(phoneEdit.getText().toString().replace(" ", ""),
                        hasBoundPhone ? VerifyCodeType.BINDING_NEW_PHONE : VerifyCodeType.BINDING_PHONE);
            }
        } else if (view.getId() == R.id.binding_phone_reset_get_verification_code) {
            // No validation here, because the target is boundPhone from the intent rather than
            // user input.
            requestVerificationCode(boundPhone, VerifyCodeType.RESET_BINDING_PHONE);
        } else if (view.getId() == R.id.binding_edit_clear_phone) {
            // Clearing both fields fires their watchers, which hide the clear icon and grey
            // "complete".
            phoneEdit.setText("");
            verificationCodeEdit.setText("");
        } else if (view.getId() == R.id.binding_phone_pass_btn) {
            // closePage runs before handleAction, which receives DownloadConstants.passCode as its
            // action code.
            KeyboardUtils.hideKeyboard(BindingPhoneActivity.this);
            closePage();
            AccountHelper.getInstance(BindingPhoneActivity.this).handleAction(BindingPhoneActivity.this,
                    DownloadConstants.passCode.intValue());
        } else if (view.getId() == R.id.btn_text_unbind) {
            // Forwards the same region code the requests on this screen use.
            Intent intent = new Intent(BindingPhoneActivity.this, UnbindPhoneConfirmActivity.class);
            intent.putExtra("regioncode", requestRegionCode);
            startActivity(intent);
        }
    }

    /**
     * Attaches a 5-cycle shake to the field given.
     */
    public void shake(EditText editText) {
        Animation animation = createShakeAnimation(5);
        editText.setAnimation(animation);
    }

    /**
     * CycleInterpolator maps progress t to sin(2π·CycleCount·t), which lies in [-1, 1], so the
     * 0→10 translation swings the view between -10 and +10 pixels on X. With CycleCount 5 over 500
     * ms, each swing back and forth takes 100 ms.
     */
    public static Animation createShakeAnimation(int CycleCount) {
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        // 设置一个循环加速器，使用传入的次数就是抖动的频率
        CycleInterpolator interpolator = new CycleInterpolator(CycleCount);
        translateAnimation.setInterpolator(interpolator);
        // 设置播放时间
        translateAnimation.setDuration(500);
        return translateAnimation;
    }
}
