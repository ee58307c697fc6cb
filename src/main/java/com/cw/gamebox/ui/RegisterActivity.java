/*
 * Registration form: it collects a username, a password and a confirmation, checks them locally,
 * and sends a registration request to the server. The request carries the region code taken from
 * the launching intent. Clicks are acted on only when InitThreadLauncher.startOnce() returns true.
 * The register button validates and submits with an empty validcode. onResult validates again and
 * resubmits with the string it receives as the validcode. When registration succeeds, the returned
 * user is stored in GameBoxApplication and the success screen opens.
 */
package com.cw.gamebox.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.PacketConfig;
import com.cw.gamebox.common.InitThreadLauncher;
import com.cw.gamebox.model.UserInfo;
import com.cw.gamebox.ui.base.TrackedActivity;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends TrackedActivity implements View.OnClickListener, StringResultListener {
    private EditText usernameEdit;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    /**
     * Package-private. Holds the single progress dialog shown while a request runs; each submit
     * replaces it.
     */
    ProgressDialog progressDialog;
    /**
     * Both default to "0". intentRegionCode keeps the value from the intent, and regionCode is the
     * value sent in request params.
     */
    private String intentRegionCode = "0";
    private String regionCode = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);
        this.setPageId("15");

        Bundle extras = getIntent().getExtras();
        // The extra is read only when it is present and non-null, so a missing or null extra
        // leaves both codes at "0".
        if (extras != null && extras.containsKey("regioncode") && extras.getString("regioncode") != null) {
            this.intentRegionCode = extras.getString("regioncode");
        }
        this.regionCode = intentRegionCode;

        bindViews();
    }

    private void bindViews() {
        this.usernameEdit = (EditText)findViewById(R.id.register_edit_username);
        this.passwordEdit = (EditText)findViewById(R.id.register_edit_password);
        this.confirmPasswordEdit = (EditText)findViewById(R.id.register_edit_confirm_password);

        // The shared top bar hides its back button by default, so this screen makes it visible.
        Button hButton = (Button)findViewById(R.id.btn_public_topbar_back);
        hButton.setVisibility(View.VISIBLE);

        TextView titleButton = (TextView)findViewById(R.id.btn_public_topbar_blue_title_id);
        titleButton.setText(R.string.register_title);
    }

    /**
     * Stores the user globally before opening RegisterSuccessActivity, then calls onBackPressed so
     * this form is not left on top of the success screen.
     */
    void onRegisterSuccess(UserInfo userInfo) {
        GameBoxApplication.setUserInfo(userInfo);

        startActivity(new Intent(this, RegisterSuccessActivity.class));
        onBackPressed();
    }

    /**
     * Builds the four request params, shows a blocking progress dialog, and hands the params to
     * RegisterRequestCallback with this activity as both context and listener. The raw username
     * and password are also passed to the callback separately.
     */
    private void submitRegistration(String username, String password, String validCode) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("regioncode", this.regionCode);
        params.put("username", username);
        params.put("password", password);
        params.put("validcode", validCode);

        // Cancels any dialog left from an earlier submit, so a repeated submit never stacks a
        // second dialog over an orphaned one.
        if (this.progressDialog != null) {
            this.progressDialog.cancel();
            this.progressDialog = null;
        }
        // The last argument is false, so the user cannot cancel the dialog with back while the
        // request is pending.
        this.progressDialog = ProgressDialog.show(this, null, this.getString(R.string.tips_processing), false, false);
        RegisterRequestCallback hCallback = new RegisterRequestCallback(this, this, PacketConfig.CODE_210002, params, username, password);
    }

    /**
     * Checks the fields in order: username, password, confirmation. It stops at the first failure,
     * shows the error on that field, focuses it and returns false.
     */
    private boolean validateInput () {
        CharSequence errorMessage;

        if (usernameEdit.getText() == null || usernameEdit.getText().toString().length() == 0) {
            errorMessage = getText(R.string.register_edit_hint_username);
            showFieldError(usernameEdit, errorMessage);
            return false;
        } else {
            String username = usernameEdit.getText().toString();

            // Bounds are inclusive. A 5-character name such as "abc12" is rejected; names of 6 to
            // 20 characters pass on to the character check.
            if (username.length() < 6 || username.length() > 20) {
                errorMessage = getText(R.string.register_edit_username_error_lenght);
                showFieldError(usernameEdit, errorMessage);
                return false;
            } else if (!username.matches("[a-zA-Z0-9._@]+")) {
                errorMessage = getText(R.string.register_edit_username_error_match);
                showFieldError(usernameEdit, errorMessage);
                return false;
            }
        }

        if (passwordEdit.getText() == null || passwordEdit.getText().toString().length() == 0) {
            errorMessage = getText(R.string.register_edit_hint_password);
            showFieldError(passwordEdit, errorMessage);
            return false;
        } else if (passwordEdit.getText().toString().length() < 6 || passwordEdit.getText().toString().length() > 15) {
            errorMessage = getText(R.string.register_edit_password_error_lenght);
            showFieldError(passwordEdit, errorMessage);
            return false;
        }

        if (confirmPasswordEdit.getText() == null || confirmPasswordEdit.getText().toString().length() == 0) {
            errorMessage = getText(R.string.register_edit_hint_confirm_password);
            showFieldError(confirmPasswordEdit, errorMessage);
            return false;
        } else if (!confirmPasswordEdit.getText().toString().equals(passwordEdit.getText().toString())) {
            errorMessage = getText(R.string.register_edit_password_error_match);
            showFieldError(confirmPasswordEdit, errorMessage);
            return false;
        }
        return true;
    }

    /**
     * Colours the whole message red with a span from 0 to its length, sets it as the field's error
     * and moves focus there. An empty message gives a zero-length span.
     */
    private void showFieldError(TextView target, CharSequence error) {
        ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
        SpannableStringBuilder ssbuilder = new SpannableStringBuilder(error);
        ssbuilder.setSpan(fgcspan, 0, error.length(), 0);
        target.setError(ssbuilder);
        target.requestFocus();
    }

    @Override
    public void onClick(View view) {
        // Every branch below runs only when startOnce() returns true; otherwise the click is
        // ignored.
        if (InitThreadLauncher.startOnce()) {
            // The back button and the login action both fall through to the else branch and leave
            // the screen through onBackPressed.
            if (view.getId() != R.id.btn_public_topbar_back && view.getId() != R.id.login_btn_login_action) {
                if (view.getId() == R.id.login_btn_regist) {
                    if (validateInput()) {
                        // The first submit sends an empty validcode; onResult supplies a code
                        // later.
                        submitRegistration(usernameEdit.getText().toString(), passwordEdit.getText().toString(), "");
                    }
                } else if (view.getId() == 0) {
                    CharSequence phoneNumber = ((TextView)view).getText();

                    if (phoneNumber != null && phoneNumber.toString().length() > 0) {
                        try {
                            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("tel:" + phoneNumber.toString())));
                        } catch (Exception exception) {
                            // no app can handle the dial intent
                        }
                    }
                } else if (view.getId() == R.id.btn_register_agreement) {
                    // Tags the web page with this screen's page id before opening it with the open
                    // id as its URL key.
                    WebActivity.setPageId2("15");
                    Intent intent = new Intent(this, WebActivity.class);
                    intent.putExtra("weburlkey", GameBoxApplication.getOpenId());
                    startActivity(intent);
                }
            } else {
                onBackPressed();
            }
        }
    }

    /**
     * Receives a string and uses it as the validcode. The fields are checked again because they
     * may have been edited since the first submit.
     */
    @Override
    public void onResult(String value) {
        if (validateInput()) {
            submitRegistration(usernameEdit.getText().toString(), passwordEdit.getText().toString(), value);
        }
    }
}
