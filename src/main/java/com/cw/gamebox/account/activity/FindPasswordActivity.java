/*
 * Runs a two-step password recovery screen. The user first enters a phone number and an SMS code,
 * which the server checks; on success the screen slides to a second panel for entering and
 * submitting the new password. The top-bar "next" and "complete" buttons swap along with the
 * panels, and both the back key and the back button return from the reset panel to the
 * verification panel before the page closes. Each of the three network calls sends the region code
 * from the launching intent, shows one shared loading dialog and dismisses it in its callback. The
 * resend countdown is kept on the AccountHelper instance, created only when absent, and bound to
 * the get-code button.
 */
package com.cw.gamebox.account.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.config.VerifyCodeType;
import com.cw.gamebox.account.timer.VerificationCountdown;
import com.cw.gamebox.account.util.AccountHelper;
import com.cw.gamebox.common.AppPrefs;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.KeyboardUtils;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.ui.BaseActivity2;
import com.cw.gamebox.ui.dialog.PublicLoadingDialog;
import com.cw.gamebox.view.XEditText;

import java.util.HashMap;
import java.util.Map;

public class FindPasswordActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Static, so it is set through setNavigationListener before this screen starts and is shared
     * by every instance. ServiceLinkSpan reads it, and a tap on the link does nothing while it is
     * null.
     */
    private static AccountHelper.AccountCallback navigationListener;

    /**
     * Written by textWatcher on every edit of the fields it watches, and written back into
     * phoneEdit at the end of initViews.
     */
    private String                   phone  = "";
    private TextView                 nextButton, completeButton;
    private View                     verificationLayout, resetLayout;
    private XEditText phoneEdit;
    private EditText verificationCodeEdit, passwordEdit, confirmPasswordEdit;
    private TextView                 getCodeButton;
    private ImageView                clearPhoneButton;
    /**
     * Both fade animations are kept so that fadeIn and fadeOut can cancel the one still running
     * before starting a new one.
     */
    private AlphaAnimation           showAnimation = null;
    private AlphaAnimation           hideAnimation = null;
    private PublicLoadingDialog      loadingDialog;

    /**
     * intentRegionCode keeps the value from the intent extras, falling back to "0". regionCode is
     * the value put into the "regioncode" parameter of every request.
     */
    private String intentRegionCode= "0";
    private String regionCode= "0";
    public static void setNavigationListener(AccountHelper.AccountCallback listener) {
        navigationListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        setPageId("15");
        initTopBar();
        Bundle bundle = getIntent().getExtras();
        // The extra getString null check stops a key that is present but holds null from replacing
        // the "0" default.
        if(bundle!=null  && bundle.containsKey("regioncode") && bundle.getString("regioncode")!=null){
            intentRegionCode = bundle.getString("regioncode");
        }
        regionCode = intentRegionCode;
        initViews();
        // The countdown lives on the AccountHelper instance rather than on this activity, so a
        // countdown that is already running is reused instead of restarted.
        if (AccountHelper.getInstance(this).verificationCountdown == null) {
            AccountHelper.getInstance(this).verificationCountdown = new VerificationCountdown();
        }
        // Rebinding on every onCreate lets the countdown update the get-code button of the screen
        // now showing.
        AccountHelper.getInstance(this).verificationCountdown.bindView(getCodeButton);
    }

    private void initViews() {
        setTitle(R.string.find_password_title);
        setSecondRightButtonVisibility(View.GONE);
        setRightButtonVisibility(View.GONE);
        setRightButtonVisibility(View.GONE);
        nextButton = (TextView) findViewById(R.id.btn_public_topbar_next);
        nextButton.setVisibility(View.VISIBLE);
        completeButton = (TextView) findViewById(R.id.btn_public_topbar_complete);
        completeButton.setVisibility(View.GONE);

        verificationLayout = findViewById(R.id.find_password_verification_layout);
        resetLayout = findViewById(R.id.find_password_reset_layout);

        phoneEdit = (XEditText) findViewById(R.id.find_password_edit_phone);
        verificationCodeEdit = (EditText) findViewById(R.id.find_password_edit_verification_code);
        passwordEdit = (EditText) findViewById(R.id.find_password_edit_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.find_password_edit_confirm_password);
        getCodeButton = (TextView) findViewById(R.id.find_password_get_verification_code);
        clearPhoneButton = (ImageView) findViewById(R.id.findpwd_edit_clear_phone);
        // Phone and password fields start with the focused background. The other two fields only
        // change style once focusChangeListener fires.
        phoneEdit.setBackgroundResource(R.drawable.bg_public_edit_p);
        passwordEdit.setBackgroundResource(R.drawable.bg_public_edit_p);
        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.setBackgroundResource(R.drawable.bg_public_edit_p);
                } else {
                    v.setBackgroundResource(R.drawable.bg_public_edit_n);
                }
            }
        };
        phoneEdit.setOnFocusChangeListener(focusChangeListener);
        verificationCodeEdit.setOnFocusChangeListener(focusChangeListener);
        passwordEdit.setOnFocusChangeListener(focusChangeListener);
        confirmPasswordEdit.setOnFocusChangeListener(focusChangeListener);
        // Shared by the phone and code fields. It only changes how the next button looks: a click
        // still goes through checkPhone and checkVerificationCode. For example, a filled phone
        // with an empty code gives the cannot-click background.
        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                phone = editable.toString();
                if (phoneEdit.getText().length() > 0 && verificationCodeEdit.getText().length() > 0) {
                    nextButton.setBackgroundResource(R.drawable.bg_public_btn_yellow);
                } else {
                    nextButton.setBackgroundResource(R.drawable.bg_public_btn_cannot_click_n);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
        // Same rule for the complete button, which gets the light colour only when both password
        // fields are non-empty.
        TextWatcher textWatcher2 = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                if (passwordEdit.getText().length() > 0 && confirmPasswordEdit.getText().length() > 0) {
                    completeButton.setBackgroundResource(R.color.base_font_color_light);
                } else {
                    completeButton.setBackgroundResource(R.color.base_bottom_btn_cannot_click_color);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
        // Shows the clear-phone icon only while the phone field has text.
        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                if (phoneEdit.getText().toString()==null || phoneEdit.getText().toString().isEmpty()){
                    clearPhoneButton.setVisibility(View.GONE);
                }else {
                    clearPhoneButton.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
        });

        nextButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        phoneEdit.addTextChangedListener(textWatcher);
        verificationCodeEdit.addTextChangedListener(textWatcher);
        passwordEdit.addTextChangedListener(textWatcher2);
        confirmPasswordEdit.addTextChangedListener(textWatcher2);
        // setText runs every watcher already attached to phoneEdit. With the initial empty value,
        // this hides the clear icon and gives the next button its cannot-click background before
        // any user input.
        phoneEdit.setText(phone);
        TextView tipsView = (TextView) findViewById(R.id.find_password_tips);
        String str = getResources().getString(R.string.find_password_tips);
        String str2 = getResources().getString(R.string.find_password_tips2);
        // The link span covers only the second string. If str has 10 chars and str2 has 4, the
        // span runs from 10 to 14, so only the trailing part is clickable.
        SpannableString ss = new SpannableString(str + str2);
        ss.setSpan(new ServiceLinkSpan(this), str.length(), ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsView.setText(ss);
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod. The
        // transparent highlight removes the coloured flash on tap.
        tipsView.setMovementMethod(LinkMovementMethod.getInstance());
        tipsView.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first ACTION_DOWN of the back key is handled, so a held key does not step back
        // repeatedly. On the reset panel it is consumed to return to the verification panel.
        // Otherwise default handling applies.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            if (resetLayout.getVisibility() == View.VISIBLE) {
                showVerificationStep();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Styles the tips link in the dark font colour without an underline. A tap is throttled by
     * ClickGuard and forwarded to navigationListener with this page's id and the stored system
     * user id.
     */
    class ServiceLinkSpan extends ClickableSpan {

        private Context context;

        public ServiceLinkSpan(Context context) {
            this.context = context;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(context.getResources().getColor(R.color.base_font_color_dark));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            if (!ClickGuard.isClickAllowed()) {
                return;
            }
            if (navigationListener != null) {
                navigationListener.open(FindPasswordActivity.this, "15",
                                              String.valueOf(AppPrefs.getSysUserId(context)));
            }
        }
    }

    /**
     * Only FORGOT_PASSWORD starts the countdown. Any other type leaves the button as it is.
     */
    private void startCountdown(final VerifyCodeType type) {
        if (type == VerifyCodeType.FORGOT_PASSWORD) {
            AccountHelper.getInstance(FindPasswordActivity.this).verificationCountdown.start();
        }
    }

    protected void finishPage() {
        finish();
    }

    /**
     * Returns without a request or dialog when isNetworkUnavailable reports true. Any earlier
     * dialog is cancelled before a new one is shown, so loadingDialog only ever refers to the
     * latest one.
     */
    private void requestVerificationCode(final String phone, final VerifyCodeType type) {
        if (isNetworkUnavailable()) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("regioncode", regionCode);
        map.put("phone", phone);
        map.put("type", type.code);
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        loadingDialog = new PublicLoadingDialog(this);
        loadingDialog.show();

        HttpClient.request(this, ApiUrls.GET_VERIFICATION_CODE, map, new ResponseCallback() {

            @Override
            public void onSuccess(Object obj, String tag) {
                dismissLoading();
                // The countdown starts only after the server accepts the request, so a failed
                // request leaves the get-code button free to press again.
                startCountdown(type);
                AccountHelper.showToast(FindPasswordActivity.this, R.string.string_get_verification_code_success);
            }

            @Override
            public void onFailure(int statusCode, boolean isServerError, int code, String tag) {
                dismissLoading();
                LogUtil.e("FindPasswordActivity", tag);
                // For server errors, tag carries the message shown to the user. Other failures
                // show a fixed string.
                if (isServerError) {
                    AccountHelper.showToast(FindPasswordActivity.this, tag);
                } else {
                    AccountHelper.showToast(FindPasswordActivity.this, R.string.string_get_verification_code_failue);
                }
            }

            // Skipped while the activity is finishing. In that case onDestroy cancels the dialog.
            private void dismissLoading() {
                if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
                    loadingDialog.cancel();
                    loadingDialog = null;
                }
            }

        });
    }

    /**
     * On success only the panel changes. The code stays in verificationCodeEdit and is sent again
     * by resetPassword together with the new password.
     */
    private void verifyCode(final String phone, final String code) {
        if (isNetworkUnavailable()) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("regioncode", regionCode);
        map.put("phone", phone);
        map.put("validatecode", code);
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        loadingDialog = new PublicLoadingDialog(this);
        loadingDialog.show();

        HttpClient.request(this, ApiUrls.CHECK_VERIFICATION_CODE, map, new ResponseCallback() {

            @Override
            public void onSuccess(Object obj, String tag) {
                dismissLoading();
                showResetStep();
            }

            @Override
            public void onFailure(int statusCode, boolean isServerError, int code, String tag) {
                // Only server errors produce a toast here. Other failures are just logged, and the
                // user stays on the verification panel.
                dismissLoading();
                LogUtil.e("FindPasswordActivity", tag);
                if (isServerError) {
                    AccountHelper.showToast(FindPasswordActivity.this, tag);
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
     * Sends phone, code and new password. Success closes the screen through finishPage, and
     * failure leaves the reset panel open for another try.
     */
    private void resetPassword(final String phone, final String code, final String newpassword) {
        if (isNetworkUnavailable()) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("regioncode", regionCode);
        map.put("phone", phone);
        map.put("validatecode", code);
        map.put("newpassword", newpassword);
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        loadingDialog = new PublicLoadingDialog(this);
        loadingDialog.show();

        HttpClient.request(this, ApiUrls.RESET_PASSWORD, map, new ResponseCallback() {

            @Override
            public void onSuccess(Object obj, String tag) {
                dismissLoading();
                AccountHelper.showToast(FindPasswordActivity.this, "");
                finishPage();
            }

            @Override
            public void onFailure(int statusCode, boolean isServerError, int code, String tag) {
                dismissLoading();
                LogUtil.e("FindPasswordActivity", tag);
                if (isServerError) {
                    AccountHelper.showToast(FindPasswordActivity.this, tag);
                } else {
                    // Non-server failures fall back to the generic network error string.
                    AccountHelper.showToast(FindPasswordActivity.this, R.string.string_network_error);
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
     * An empty field shows its hint as the error. Otherwise spaces are removed and the result must
     * have 11 chars and start with "1": "138 0000 0000" becomes "13800000000" and passes, while
     * "23800000000" fails. Each failure shakes the field, focuses it and returns false.
     */
    private boolean checkPhone() {
        if (phoneEdit.getText() == null || phoneEdit.getText().toString().length() == 0) {
            showError(phoneEdit, phoneEdit.getHint());
            shake(phoneEdit);
            return false;
        } else if (phoneEdit.getText().toString().replace(" ", "").length() == 11 && phoneEdit.getText().toString().replace(" ", "").startsWith("1")) {
        } else {
            showError(phoneEdit, getText(R.string.find_password_edit_phone_error_langht));
            shake(phoneEdit);
            return false;
        }
        return true;
    }

    private boolean checkVerificationCode() {
        if (verificationCodeEdit.getText() == null || verificationCodeEdit.getText().toString().length() == 0) {
            showError(verificationCodeEdit, verificationCodeEdit.getHint());
            shake(verificationCodeEdit);
            return false;
        }
        return true;
    }

    /**
     * Checks run in a fixed order and only the first failure is reported: password present, length
     * 6 to 20 inclusive, confirmation present, confirmation equal, no "#". For example "abc12"
     * fails on length, while "abc#12" with a matching confirmation passes those checks and fails
     * only at the "#" check.
     */
    private boolean checkPasswords() {
        if (passwordEdit.getText() == null || passwordEdit.getText().toString().length() == 0) {
            showError(passwordEdit, passwordEdit.getHint());
            shake(passwordEdit);
            return false;
        } else if (passwordEdit.getText().toString().length() < 6 || passwordEdit.getText().toString().length() > 20) {
            showError(passwordEdit, getText(R.string.find_password_edit_password_error_lenght));
            shake(passwordEdit);
            return false;
        }
        if (confirmPasswordEdit.getText() == null || confirmPasswordEdit.getText().toString().length() == 0) {
            showError(confirmPasswordEdit, confirmPasswordEdit.getHint());
            shake(confirmPasswordEdit);
            return false;
        } else if (!confirmPasswordEdit.getText().toString().equals(passwordEdit.getText().toString())) {
            showError(confirmPasswordEdit, getText(R.string.find_password_edit_password_error_match));
            shake(confirmPasswordEdit);
            return false;
        }
        if (passwordEdit.getText().toString().contains("#")) {
            showError(passwordEdit, getText(R.string.register_edit_password_error_input));
            shake(passwordEdit);
            return false;
        }
        return true;
    }

    /**
     * The next button fades in after a 500 ms delay while complete fades out at once, so the two
     * do not overlap visibly. Each layout gets its slide animation set just before its visibility
     * changes, so the change plays that slide.
     */
    private void showVerificationStep() {
        fadeIn(nextButton, 500, 500);
        nextButton.setVisibility(View.VISIBLE);
        fadeOut(completeButton, 500, 0);
        completeButton.setVisibility(View.GONE);
        verificationLayout.clearAnimation();
        verificationLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
        verificationLayout.setVisibility(View.VISIBLE);
        resetLayout.clearAnimation();
        resetLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
        resetLayout.setVisibility(View.GONE);
    }

    /**
     * Mirror of showVerificationStep: complete fades in late, next fades out, and the panels slide
     * the other way.
     */
    private void showResetStep() {
        fadeIn(completeButton, 500, 500);
        completeButton.setVisibility(View.VISIBLE);
        fadeOut(nextButton, 500, 0);
        nextButton.setVisibility(View.GONE);
        verificationLayout.clearAnimation();
        verificationLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
        verificationLayout.setVisibility(View.GONE);
        resetLayout.clearAnimation();
        resetLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
        resetLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A null view or a negative duration does nothing. setFillAfter(false) restores the view's
     * alpha when the fade ends, so the caller's setVisibility decides the final state.
     */
    private void fadeOut(View v, int duration, int delay) {

        if (v == null || duration < 0) {
            return;
        }
        if (hideAnimation != null) {
            hideAnimation.cancel();
        }
        hideAnimation = new AlphaAnimation(1f, 0);
        hideAnimation.setDuration(duration);
        hideAnimation.setStartOffset(delay);
        hideAnimation.setFillAfter(false);
        v.startAnimation(hideAnimation);
    }

    /**
     * Same guards and fill rule as fadeOut, animating alpha from 0 to 1 with the given start
     * offset.
     */
    private void fadeIn(View v, int duration, int delay) {
        if (v == null || duration < 0) {
            return;
        }
        if (showAnimation != null) {
            showAnimation.cancel();
        }
        showAnimation = new AlphaAnimation(0, 1f);
        showAnimation.setDuration(duration);
        showAnimation.setStartOffset(delay);
        showAnimation.setFillAfter(false);
        v.startAnimation(showAnimation);
    }

    /**
     * Colours the whole message red and sets it as the field's error. requestFocus moves focus to
     * that field so the error applies where the user is looking.
     */
    private void showError(TextView errorView, CharSequence text) {
        ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
        SpannableStringBuilder ssbuilder = new SpannableStringBuilder(text);
        ssbuilder.setSpan(fgcspan, 0, text.length(), 0);
        errorView.setError(ssbuilder);
        errorView.requestFocus();
    }

    @Override
    public void onClick(View v) {
        // Every click is throttled through ClickGuard before any branch runs.
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        // The back button and the title act alike. On the reset panel they step back; otherwise
        // they hide the keyboard and close the page.
        if (v.getId() == R.id.btn_public_topbar_back || v.getId() == R.id.topbar_title) {
            if (resetLayout.getVisibility() == View.VISIBLE) {
                showVerificationStep();
            } else {
                KeyboardUtils.hideKeyboard(this);
                closePage();
            }
        } else if (v.getId() == R.id.btn_public_topbar_next) {
            if (checkPhone() && checkVerificationCode()) {
                // The phone is sent without spaces, matching the form checkPhone validated. The
                // code is sent exactly as typed.
                verifyCode(phoneEdit.getText().toString().replace(" ", ""), verificationCodeEdit.getText().toString());
            }
        } else if (v.getId() == R.id.btn_public_topbar_complete) {
            if (checkPasswords()) {
                resetPassword(phoneEdit.getText().toString().replace(" ", ""), verificationCodeEdit.getText().toString(), passwordEdit.getText().toString());
            }
        } else if (v.getId() == R.id.find_password_get_verification_code) {
            if (checkPhone()) {
                // Only the phone is validated here, since no code exists yet.
                requestVerificationCode(phoneEdit.getText().toString().replace(" ", ""), VerifyCodeType.FORGOT_PASSWORD);
            }
        }else if(v.getId() == R.id.findpwd_edit_clear_phone){
            // Clearing the phone also clears the code.
            phoneEdit.setText("");
            verificationCodeEdit.setText("");
        }
    }

    @Override
    protected void onRefresh() {
    }

    /**
     * Closes the page directly, without the reset-panel check done by the back branch of onClick.
     */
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

    protected void onTopbarRightIconClick() {
    }

    /**
     * Attaches a five-cycle horizontal shake to the field.
     */
    public void shake(EditText et) {
        et.setAnimation(createShakeAnimation(5));
    }

    /**
     * Moves the view 10 px along x. CycleInterpolator(counts) turns the progress into a sine wave
     * of counts cycles, so the view swings between -10 and +10 px. With 5 cycles in 500 ms, each
     * swing takes 100 ms.
     */
    public static Animation createShakeAnimation(int counts) {
        // 位移过程动画
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(500);
        return translateAnimation;
    }

    /**
     * Cancels a dialog still showing, for example one skipped by dismissLoading while finishing,
     * before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        super.onDestroy();
    }
}
