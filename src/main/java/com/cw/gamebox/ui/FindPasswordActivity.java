/*
 * Runs a two-step password recovery screen: the phone and verification-code step comes first, then
 * the new-password step, and the two are swapped in place by slide and fade animations. Each
 * top-bar click is checked locally first. It is then handed to a request callback object built
 * from a packet code and a post map, while one progress dialog at a time covers the wait. The
 * region code from the launching intent goes into every request. A countdown kept on the
 * application instance is bound to the get-code view and started for a forgot-password code
 * request. Back, by key or by the top-bar button, returns from the reset step to the verification
 * step before it leaves the screen.
 */
package com.cw.gamebox.ui;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.PacketConfig;
import com.cw.gamebox.config.VerifyCodeType;
import com.cw.gamebox.common.InitThreadLauncher;
import com.cw.gamebox.account.timer.VerificationCountdown;
import com.cw.gamebox.ui.base.TrackedActivity;

import java.util.HashMap;
import java.util.Map;

public class FindPasswordActivity extends TrackedActivity implements View.OnClickListener {

    private TextView nextButton;
    private TextView completeButton;
    private View verificationLayout;
    private View resetLayout;
    private EditText phoneEdit;
    private EditText verificationCodeEdit;
    private TextView getCodeView;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;

    /**
     * Package-visible. Each request method cancels the dialog left from an earlier request before
     * showing a new one that the user cannot cancel.
     */
    ProgressDialog progressDialog;

    /**
     * Kept so that a new fade can cancel the previous fade of the same kind before replacing it.
     */
    private AlphaAnimation fadeInAnimation = null;
    private AlphaAnimation fadeOutAnimation = null;

    /**
     * Taken from the "regioncode" intent extra when it is present and non-null, otherwise left at
     * "0". onCreate copies it into currentRegionCode, which is the value sent with every request.
     */
    private String regionCode = "0";
    private String currentRegionCode = "0";

    /**
     * Static and package-visible, so it is shared by all instances of this screen; whatever it
     * holds when initViews runs is written into the phone field.
     */
    static String prefilledPhone = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        setPageId("15");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("regioncode")
                    && bundle.getString("regioncode") != null) {
                regionCode = bundle.getString("regioncode");
            }
        }
        currentRegionCode = regionCode;
        // The views must exist before the countdown is bound below, since bindView receives
        // getCodeView.
        initViews();

        // The countdown lives on the application and is created only once. Later instances of this
        // screen reuse the same object and rebind it to their own get-code view.
        if (GameBoxApplication.getInstance().topTimer == null) {
            GameBoxApplication.getInstance().topTimer = new VerificationCountdown();
        }
        GameBoxApplication.getInstance().topTimer.bindView(getCodeView);
    }

    private void initViews() {
        nextButton = (TextView) findViewById(R.id.btn_public_topbar_next);
        nextButton.setVisibility(View.VISIBLE);
        completeButton = (TextView) findViewById(R.id.btn_public_topbar_complete);
        completeButton.setVisibility(View.GONE);
        verificationLayout = findViewById(R.id.find_password_verification_layout);
        resetLayout = findViewById(R.id.find_password_reset_layout);
        phoneEdit = (EditText) findViewById(R.id.find_password_edit_phone);
        verificationCodeEdit = (EditText) findViewById(R.id.find_password_edit_verification_code);
        passwordEdit = (EditText) findViewById(R.id.find_password_edit_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.find_password_edit_confirm_password);
        getCodeView = (TextView) findViewById(R.id.find_password_get_verification_code);
        PasswordInputWatcher watcher = new PasswordInputWatcher(this);
        phoneEdit.addTextChangedListener(watcher);
        // Set after the watcher is attached, so the watcher also receives the prefilled text as a
        // change.
        phoneEdit.setText(prefilledPhone);

        ((Button) findViewById(R.id.btn_public_topbar_back)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.btn_public_topbar_blue_title_id)).setText(R.string.find_password_title);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Intercepts only the first ACTION_DOWN of the back key (repeat count 0). Repeats of a
        // held key and the ACTION_UP go to default handling, and on the verification step the
        // event falls through so the screen closes normally.
        boolean handled = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            // On the reset step, back returns to the verification step
            if (resetLayout.getVisibility() == View.VISIBLE) {
                showVerificationStep();
                handled = true;
            } else {
                handled = super.dispatchKeyEvent(event);
            }
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    final void onForgotPasswordRequested(VerifyCodeType type) {
        // Starts the shared countdown only for the forgot-password type; any other type leaves it
        // running or stopped as it was.
        if (type == VerifyCodeType.FORGOT_PASSWORD) {
            GameBoxApplication.getInstance().topTimer.start();
        }
    }

    protected void finishActivity() {
        finish();
    }

    /**
     * Sends the region code, phone and the type's code under CODE_210005. The
     * FindPasswordCodeCallback object receives this activity twice plus the map and type, and is
     * not stored.
     */
    private void sendVerificationCode(String phoneNumber, VerifyCodeType type) {
        Map<String, String> postMap = new HashMap<String, String>();
        postMap.put("regioncode", currentRegionCode);
        postMap.put("phone", phoneNumber);
        postMap.put("type", type.code);
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
        progressDialog = ProgressDialog.show(this, null, getString(R.string.tips_processing), false, false);
        new FindPasswordCodeCallback(this, this, PacketConfig.CODE_210005, postMap, type);
    }

    /**
     * Asks the server to check the entered code under CODE_210008; this method does not switch
     * steps itself.
     */
    private void verifyCode(String phoneNumber, String verifyCode) {
        Map<String, String> postMap = new HashMap<String, String>();
        postMap.put("regioncode", currentRegionCode);
        postMap.put("phone", phoneNumber);
        postMap.put("validatecode", verifyCode);
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
        progressDialog = ProgressDialog.show(this, null, getString(R.string.tips_processing), false, false);
        new FindPasswordNextCallback(this, this, PacketConfig.CODE_210008, postMap);
    }

    /**
     * Final request under CODE_210009. The code typed on the first step is sent again with the new
     * password, so the verification fields must still hold their values when Complete is pressed.
     */
    private void resetPassword(String phoneNumber, String verifyCode,
            String newPassword) {
        Map<String, String> postMap = new HashMap<String, String>();
        postMap.put("regioncode", currentRegionCode);
        postMap.put("phone", phoneNumber);
        postMap.put("validatecode", verifyCode);
        postMap.put("newpassword", newPassword);
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
        progressDialog = ProgressDialog.show(this, null, getString(R.string.tips_processing), false, false);
        new ResetPasswordCallback2(this, this, PacketConfig.CODE_210009, postMap);
    }

    /**
     * Accepts only text of exactly 11 characters starting with "1": "13800000000" passes, while
     * "1380000000" (10 characters) and "23800000000" fail. The characters are not checked to be
     * digits, and an empty field shows its own hint as the error.
     */
    private boolean validatePhone() {
        boolean valid = true;
        if (phoneEdit.getText() == null
                || phoneEdit.getText().toString().length() == 0) {
            valid = false;
            showError(phoneEdit, phoneEdit.getHint());
        } else if (phoneEdit.getText().toString().length() != 11
                || !phoneEdit.getText().toString().startsWith("1")) {
            valid = false;
            showError(phoneEdit, getText(R.string.find_password_edit_phone_error_langht));
        }
        return valid;
    }

    /**
     * Only checks that something was entered; length and format of the code are not checked here.
     */
    private boolean validateCode() {
        boolean valid = true;
        if (verificationCodeEdit.getText() == null
                || verificationCodeEdit.getText().toString().length() == 0) {
            valid = false;
            showError(verificationCodeEdit, verificationCodeEdit.getHint());
        }
        return valid;
    }

    /**
     * Checks run in order and stop at the first failure, so only one field shows an error at a
     * time. The order is empty password, then length outside 6 to 15 inclusive (5 fails, 15
     * passes), then empty confirmation, then a mismatch.
     */
    private boolean validatePassword() {
        boolean valid = true;
        if (passwordEdit.getText() == null
                || passwordEdit.getText().toString().length() == 0) {
            valid = false;
            showError(passwordEdit, passwordEdit.getHint());
        } else if (passwordEdit.getText().toString().length() < 6
                || passwordEdit.getText().toString().length() > 15) {
            valid = false;
            showError(passwordEdit, getText(R.string.find_password_edit_password_error_lenght));
        } else if (confirmPasswordEdit.getText() == null
                || confirmPasswordEdit.getText().toString().length() == 0) {
            valid = false;
            showError(confirmPasswordEdit, confirmPasswordEdit.getHint());
        } else if (!confirmPasswordEdit.getText().toString().equals(
                passwordEdit.getText().toString())) {
            valid = false;
            showError(confirmPasswordEdit, getText(R.string.find_password_edit_password_error_match));
        }
        return valid;
    }

    private void showVerificationStep() {
        // The Next button fades in after a 500 ms offset, that is once the Complete button's 500
        // ms fade-out has run. Visibility is set right after each animation is attached, so the
        // end state does not wait for the animations to finish.
        fadeInView(nextButton, 500, 500);
        nextButton.setVisibility(View.VISIBLE);
        fadeOutView(completeButton, 500, 0);
        completeButton.setVisibility(View.GONE);
        // clearAnimation drops a slide still attached from a quick earlier switch before the new
        // one is set.
        verificationLayout.clearAnimation();
        verificationLayout.setAnimation(AnimationUtils.loadAnimation(
                FindPasswordActivity.this, R.anim.push_left_in));
        verificationLayout.setVisibility(View.VISIBLE);
        resetLayout.clearAnimation();
        resetLayout.setAnimation(AnimationUtils.loadAnimation(
                FindPasswordActivity.this, R.anim.push_right_out));
        resetLayout.setVisibility(View.GONE);
    }

    final void showResetStep() {
        // Mirror of showVerificationStep: Complete fades in after Next fades out, and the
        // verification layout leaves to the left while the reset layout comes in from the right.
        fadeInView(completeButton, 500, 500);
        completeButton.setVisibility(View.VISIBLE);
        fadeOutView(nextButton, 500, 0);
        nextButton.setVisibility(View.GONE);
        verificationLayout.clearAnimation();
        verificationLayout.setAnimation(AnimationUtils.loadAnimation(
                FindPasswordActivity.this, R.anim.push_left_out));
        verificationLayout.setVisibility(View.GONE);
        resetLayout.clearAnimation();
        resetLayout.setAnimation(AnimationUtils.loadAnimation(
                FindPasswordActivity.this, R.anim.push_right_in));
        resetLayout.setVisibility(View.VISIBLE);
    }

    private void fadeOutView(View view, int duration, int offset) {
        // Skipped for a null view or a negative duration. Fill-after is off, so the view returns
        // to full alpha when the fade ends; the caller's visibility change is what keeps it
        // hidden.
        if (view != null && duration >= 0) {
            if (fadeOutAnimation != null) {
                fadeOutAnimation.cancel();
            }
            fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
            fadeOutAnimation.setDuration(duration);
            fadeOutAnimation.setStartOffset(offset);
            fadeOutAnimation.setFillAfter(false);
            view.startAnimation(fadeOutAnimation);
        }
    }

    private void fadeInView(View view, int duration, int offset) {
        // Same rules as fadeOutView, from alpha 0 to 1, kept in its own field so a fade-in and a
        // fade-out can run together.
        if (view != null && duration >= 0) {
            if (fadeInAnimation != null) {
                fadeInAnimation.cancel();
            }
            fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            fadeInAnimation.setDuration(duration);
            fadeInAnimation.setStartOffset(offset);
            fadeInAnimation.setFillAfter(false);
            view.startAnimation(fadeInAnimation);
        }
    }

    private void showError(TextView errorView, CharSequence errorMessage) {
        // Colours the whole message red with one span from index 0 to its length. It then shows
        // the message as the field's error popup and moves focus there.
        ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
        SpannableStringBuilder ssbuilder = new SpannableStringBuilder(errorMessage);
        ssbuilder.setSpan(fgcspan, 0, errorMessage.length(), 0);
        errorView.setError(ssbuilder);
        errorView.requestFocus();
    }

    @Override
    public void onClick(View v) {
        // Every click is ignored when InitThreadLauncher.startOnce() returns false.
        if (InitThreadLauncher.startOnce()) {
            // Top-bar back acts like the back key: from the reset step it only returns to the
            // verification step.
            if (v.getId() == R.id.btn_public_topbar_back) {
                if (resetLayout.getVisibility() == View.VISIBLE) {
                    showVerificationStep();
                } else {
                    onBackPressed();
                }
            } else if (v.getId() == R.id.btn_public_topbar_next) {
                // Next needs a valid phone and a non-empty code; && stops after a failed phone
                // check, so only that field shows an error.
                if (validatePhone() && validateCode()) {
                    verifyCode(phoneEdit.getText().toString(),
                            verificationCodeEdit.getText().toString());
                }
            } else if (v.getId() == R.id.btn_public_topbar_complete) {
                // Complete checks only the password fields; the phone and code are sent as they
                // were left on the first step.
                if (validatePassword()) {
                    resetPassword(phoneEdit.getText().toString(),
                            verificationCodeEdit.getText().toString(),
                            passwordEdit.getText().toString());
                }
            } else if (v.getId() == R.id.find_password_get_verification_code) {
                // Requesting a code needs only a valid phone; the countdown is not started here.
                if (validatePhone()) {
                    sendVerificationCode(phoneEdit.getText().toString(),
                            VerifyCodeType.FORGOT_PASSWORD);
                }
            }
        }
    }
}
