/*
 * Binds a phone number to the account, or changes an already-bound one, using two panels on one
 * screen. The reset panel, with its "next" button, requests and checks a code for the current
 * phone. The verification panel, with its "complete" button, takes a new number and its code.
 * onCreate picks the starting panel from the "bindingphonenumber" extra. Each request method
 * builds a parameter map, swaps in a fresh blocking progress dialog and creates a callback with a
 * PacketConfig code. startCountdown, backToBindingStep and onBindingSuccess are the
 * package-visible hooks for reacting to results. Both countdown timers live on the application
 * object, so they persist across instances of this screen.
 */
package com.cw.gamebox.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.PacketConfig;
import com.cw.gamebox.config.VerifyCodeType;
import com.cw.gamebox.common.InitThreadLauncher;
import com.cw.gamebox.account.timer.VerificationCountdown;
import com.cw.gamebox.model.UserInfo;
import com.cw.gamebox.ui.base.TrackedActivity;

import java.util.HashMap;
import java.util.Map;

public class BindingPhoneActivity extends TrackedActivity implements View.OnClickListener {
    /**
     * Static, so it persists across instances; initViews writes it into the phone field.
     */
    static String presetPhone = "";//预加载的手机号

    private TextView titleView;
    private TextView nextText;
    private TextView completeText;
    private RelativeLayout verificationLayout;
    private RelativeLayout resetLayout;


    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView getCodeText;
    private TextView hasPhoneText;
    private EditText resetCodeEdit;
    private TextView resetGetCodeText;

    ProgressDialog progressDialog;

    /**
     * True only when the extra holds a non-empty phone. It decides the starting panel, the code
     * type for the new number and the shape of the submit request.
     */
    private boolean bound = false;
    /**
     * The currently bound number. The reset code is requested and checked for it, and a change
     * request sends it as "phone".
     */
    private String phone = "";

    /**
     * Kept so a running fade can be cancelled before a new one starts.
     */
    private AlphaAnimation showAnimation = null;
    private AlphaAnimation hideAnimation = null;
    private String regionCode = "0";
    /**
     * Copied from regionCode once the extras are read, and sent with every request.
     */
    private String requestRegionCode="0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_phone);
        setPageId("19");
        initViews();

        // Timers are created once on the application and rebound to this instance's buttons:
        // actTimer drives the new-number code button, endTimer the reset-code button.
        if (GameBoxApplication.getInstance().actTimer == null) {
            GameBoxApplication.getInstance().actTimer = new VerificationCountdown();
        }
        GameBoxApplication.getInstance().actTimer.bindView(getCodeText);

        if (GameBoxApplication.getInstance().endTimer == null) {
            GameBoxApplication.getInstance().endTimer = new VerificationCountdown();
        }
        GameBoxApplication.getInstance().endTimer.bindView(resetGetCodeText);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if(bundle.containsKey("regioncode")&&bundle.getString("regioncode")!=null){
                regionCode=bundle.getString("regioncode");
            }
            if (bundle.containsKey("bindingphonenumber")) {
                phone = bundle.getString("bindingphonenumber");

                if (phone != null && !phone.isEmpty()) {
                    bound = true;
                    String hidePhone = "";
                    // Only an 11-character number is masked, for example "13812345678" becomes
                    // "138****5678". Any other length shows an empty string in the message.
                    if (phone.length() == 11) {
                        hidePhone = maskPhone(phone, 3, 4);
                    }
                    hasPhoneText.setText(getString(R.string.binding_phone_has_binding_phone, hidePhone));
                }
            }

        }
        requestRegionCode = regionCode;
        // A bound account starts on the reset panel with "next"; an unbound one starts on the
        // verification panel with "complete".
        titleView.setText(bound ? R.string.binding_phone_reset_title : R.string.binding_phone_title);
        nextText.setVisibility(bound ? View.VISIBLE : View.GONE);
        resetLayout.setVisibility(bound ? View.VISIBLE : View.GONE);

        completeText.setVisibility(bound ? View.GONE : View.VISIBLE);
        verificationLayout.setVisibility(bound ? View.GONE : View.VISIBLE);
    }

    /**
     * 给一个手机号码打码
     *
     * @param phone 手机号码
     * @param begin 从beginIndex位置起
     * @param count 长度
     * @return 已填写*的手机号码字符串
     */
    public static String maskPhone(String phone, int begin, int count) {
        // Returns an empty string for null, for a phone shorter than begin + count, or for a
        // non-positive begin or count, so index 0 can never be masked. Otherwise it replaces
        // characters begin through begin + count - 1: begin 3, count 4 stars indices 3 to 6.
        StringBuilder re = new StringBuilder();

        if (phone == null || phone.length() < begin + count || begin <= 0 || count <= 0) {
            return re.toString();
        }

        char c;
        for (int i = 0; i < phone.length(); i++) {
            c = phone.charAt(i);
            if (begin <= i && i < begin + count) {
                re.append('*');
            } else {
                re.append(c);
            }
        }
        return re.toString();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.btn_public_topbar_blue_title_id);
        nextText = (TextView) findViewById(R.id.btn_public_topbar_next);
        completeText = (TextView) findViewById(R.id.btn_public_topbar_complete);
        verificationLayout = (RelativeLayout) findViewById(R.id.binding_phone_verification_layout);
        resetLayout = (RelativeLayout) findViewById(R.id.binding_phone_reset_layout);

        phoneEdit = (EditText) findViewById(R.id.binding_phone_edit_phone);
        getCodeText = (TextView) findViewById(R.id.binding_phone_get_verification_code);
        codeEdit = (EditText) findViewById(R.id.binding_phone_edit_verification_code);
        hasPhoneText = (TextView) findViewById(R.id.binding_phone_has_binding_phone);
        resetGetCodeText = (TextView) findViewById(R.id.binding_phone_reset_get_verification_code);
        resetCodeEdit = (EditText) findViewById(R.id.binding_phone_reset_edit_verification_code);

        BindingPhoneTextWatcher watcher = new BindingPhoneTextWatcher(this);
        phoneEdit.addTextChangedListener(watcher);

        // The watcher is attached first, so this prefill already runs through it.
        phoneEdit.setText(presetPhone);

        Button backView = (Button) findViewById(R.id.btn_public_topbar_back);
        backView.setVisibility(View.VISIBLE);

        // This is the same view as titleView; onCreate later overwrites the text based on bound.
        TextView title = (TextView) findViewById(R.id.btn_public_topbar_blue_title_id);
        title.setText(R.string.binding_phone_title);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            if (bound && verificationLayout.getVisibility() == View.VISIBLE) {
                showResetStep();

                result = true;
            } else {
                result = super.dispatchKeyEvent(event);
            }
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    /**
     * The two binding types start actTimer and the reset type starts endTimer; any other type
     * starts nothing.
     */
    final void startCountdown(VerifyCodeType type) {
        if (type == VerifyCodeType.BINDING_PHONE || type == VerifyCodeType.BINDING_NEW_PHONE) {
            GameBoxApplication.getInstance().actTimer.start();
        } else if (type == VerifyCodeType.RESET_BINDING_PHONE) {
            GameBoxApplication.getInstance().endTimer.start();
        }
    }

    final void backToBindingStep() {
        showBindingStep();
    }

    /**
     * The given string is stored as the cached user's phone. The success toast and finish happen
     * even when there is no cached user.
     */
    final void onBindingSuccess(String type) {
        UserInfo userInfo = GameBoxApplication.getUserInfo();
        if (userInfo != null) {
            userInfo.setPhone(type);
            GameBoxApplication.setUserInfo(userInfo);
        }

        GameBoxApplication.showToast(R.string.binding_phone_binding_success);
        finish();
    }

    private void requestVerificationCode(String phone, VerifyCodeType type) {
        Map params = new HashMap();
        params.put("regioncode", requestRegionCode);
        params.put("phone", phone);
        params.put("type", type.code);

        // Cancels any dialog still showing so only one exists. The new one is determinate-off and
        // not cancelable, blocking input until code elsewhere dismisses it.
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
        progressDialog = ProgressDialog.show(this, null, getString(R.string.tips_processing), false, false);

        new BindingPhoneCallback(this, this, PacketConfig.CODE_210005, params, type);
    }

    /**
     * Checks the reset code against the current bound number (request 210006).
     */
    private void requestValidateCode(String phone, String code) {
        Map params = new HashMap();
        params.put("regioncode", requestRegionCode);
        params.put("phone", phone);
        params.put("validatecode", code);

        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
        progressDialog = ProgressDialog.show(this, null, getString(R.string.tips_processing), false, false);

        new BindingPhoneCancelCallback(this, this, PacketConfig.CODE_210006, params);
    }

    /**
     * In bound mode, "phone" is the old number, "editphone" the new one and type is "2". Unbound
     * sends the new number as "phone", an empty "editphone" and type "1". For example, changing
     * 138… to 139… sends phone=138…, editphone=139…, type=2.
     */
    private void submitBinding(String phone, String newPhone, String code, boolean bound) {
        Map params = new HashMap();
        params.put("regioncode", requestRegionCode);
        params.put("phone", bound ? phone : newPhone);
        params.put("editphone", bound ? newPhone : "");
        params.put("validatecode", code);
        params.put("type", bound ? "2" : "1");

        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
        progressDialog = ProgressDialog.show(this, null, getString(R.string.tips_processing), false, false);

        new BindingPhoneCodeCallback(this, this, PacketConfig.CODE_210007, params, newPhone);
    }

    /**
     * Mirror of showBindingStep. "next" fades in after a 500 ms offset while "complete" fades out
     * at once, and the panels slide. Visibility is set right after each animation is attached, so
     * the animation plays while the view changes state.
     */
    private void showResetStep() {
        titleView.setText(R.string.binding_phone_reset_title);
        fadeIn(nextText, 500, 500);
        nextText.setVisibility(View.VISIBLE);
        fadeOut(completeText, 500, 0);
        completeText.setVisibility(View.GONE);
        resetLayout.clearAnimation();
        resetLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
        resetLayout.setVisibility(View.VISIBLE);
        verificationLayout.clearAnimation();
        verificationLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
        verificationLayout.setVisibility(View.GONE);
    }

    private void showBindingStep() {
        titleView.setText(R.string.binding_phone_title);
        fadeIn(completeText, 500, 500);
        completeText.setVisibility(View.VISIBLE);
        fadeOut(nextText, 500, 0);
        nextText.setVisibility(View.GONE);
        resetLayout.clearAnimation();
        resetLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
        resetLayout.setVisibility(View.GONE);
        verificationLayout.clearAnimation();
        verificationLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
        verificationLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Cancels the previous fade-out and starts a new one after delay ms. fillAfter is false, so
     * the view's alpha returns once it ends and the caller's setVisibility decides what stays
     * shown.
     */
    private void fadeOut(View v, int duration, int delay) {
        if (v != null && duration >= 0) {
            if (hideAnimation != null) {
                hideAnimation.cancel();
            }
            hideAnimation = new AlphaAnimation(1.0f, 0.0f);
            hideAnimation.setDuration(duration);
            hideAnimation.setStartOffset(delay);
            hideAnimation.setFillAfter(false);
            v.startAnimation(hideAnimation);
        }
    }

    private void fadeIn(View v, int duration, int delay) {
        if (v != null && duration >= 0) {
            if (showAnimation != null) {
                showAnimation.cancel();
            }
            showAnimation = new AlphaAnimation(0.0f, 1.0f);
            showAnimation.setDuration(duration);
            showAnimation.setStartOffset(delay);
            showAnimation.setFillAfter(false);
            v.startAnimation(showAnimation);
        }
    }

    /**
     * Empty input shows the field hint as the error. Otherwise the number must be 11 characters
     * and start with "1", so "23812345678" or "1381234567" are rejected with the length message.
     */
    private boolean checkPhone() {
        boolean result = false;
        if (phoneEdit.getText() == null || phoneEdit.getText().toString().length() == 0) {
            showError(phoneEdit, phoneEdit.getHint());
        } else if (phoneEdit.getText().toString().length() != 11 ||
                !phoneEdit.getText().toString().startsWith("1")) {
            showError(phoneEdit, getText(R.string.binding_phone_edit_phone_error_langht));
        }else {
            result = true;
        }
        return result;
    }

    private boolean checkCode() {
        boolean result = false;
        if (codeEdit.getText() == null || codeEdit.getText().toString().length() == 0) {
            showError(codeEdit, codeEdit.getHint());
        } else {
            result = true;
        }
        return result;
    }

    private boolean checkResetCode() {
        boolean result = false;
        if (resetCodeEdit.getText() == null ||
                resetCodeEdit.getText().toString().length() == 0) {
            showError(resetCodeEdit, resetCodeEdit.getHint());
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Colours the whole message red, sets it as the field error and moves focus there.
     */
    private void showError(TextView view, CharSequence text) {
        ForegroundColorSpan fgcspan = new ForegroundColorSpan(0xFFFF0000);
        SpannableStringBuilder ssbuilder = new SpannableStringBuilder(text);
        ssbuilder.setSpan(fgcspan, 0, text.length(), 0);
        view.setError(ssbuilder);
        view.requestFocus();
    }

    @Override
    public void onClick(View v) {
        if (InitThreadLauncher.startOnce()) {
            if (v.getId() == R.id.btn_public_topbar_back) {
                // The top-bar back button follows the same rule as the hardware back key in
                // dispatchKeyEvent.
                if (bound && verificationLayout.getVisibility() == View.VISIBLE) {
                    showResetStep();
                } else {
                    onBackPressed();
                }
            } else if (v.getId() == R.id.btn_public_topbar_next) {
                if (checkResetCode()) {
                    requestValidateCode(phone, resetCodeEdit.getText().toString());
                }
            } else if (v.getId() == R.id.btn_public_topbar_complete) {
                // Short-circuit: the code is not checked, and shows no error, until the phone
                // passes.
                if (checkPhone() && checkCode()) {
                    submitBinding(phone, phoneEdit.getText().toString(),
                            codeEdit.getText().toString(), bound);
                }
            } else if (v.getId() == R.id.binding_phone_get_verification_code) {
                if (checkPhone()) {
                    // The new number's code type depends on whether a number is already bound.
                    requestVerificationCode(phoneEdit.getText().toString(),
                            bound ? VerifyCodeType.BINDING_NEW_PHONE : VerifyCodeType.BINDING_PHONE);
                }
            } else if (v.getId() == R.id.binding_phone_reset_get_verification_code) {
                // The reset code goes to the stored bound number, so no field is checked first.
                requestVerificationCode(phone, VerifyCodeType.RESET_BINDING_PHONE);
            }
        }
    }

}
