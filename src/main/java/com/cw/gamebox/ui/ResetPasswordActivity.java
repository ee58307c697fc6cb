/*
 * Change-password form: it takes the old password, a new password and a confirmation. onClick is
 * gated by InitThreadLauncher.startOnce(). It validates the fields, then sends the old and new
 * passwords with the region code under request code CODE_210004 through ResetPasswordCallback. A
 * progress dialog blocks the screen while the request runs. Errors for empty fields use each
 * field's own hint text as the message.
 */
package com.cw.gamebox.ui;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.account.PacketConfig;
import com.cw.gamebox.common.InitThreadLauncher;
import com.cw.gamebox.ui.base.TrackedActivity;

import java.util.HashMap;
import java.util.Map;

public class ResetPasswordActivity extends TrackedActivity implements View.OnClickListener {
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    ProgressDialog progressDialog;
    /**
     * Both default to "0" and are overwritten only by a non-null "regioncode" intent extra.
     */
    private String intentRegionCode = "0";
    private String regionCode = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_password);
        this.setPageId("19");

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("regioncode") && extras.getString("regioncode") != null) {
            this.intentRegionCode = extras.getString("regioncode");
        }
        this.regionCode = intentRegionCode;

        bindViews();
    }

    private void bindViews() {
        this.oldPasswordEdit = (EditText)findViewById(R.id.change_password_edit_password);
        this.newPasswordEdit = (EditText)findViewById(R.id.change_password_edit_new_password);
        this.confirmPasswordEdit = (EditText)findViewById(R.id.change_password_edit_confirm_new_password);

        Button hButton = (Button)findViewById(R.id.btn_public_topbar_back);
        hButton.setVisibility(View.VISIBLE);

        TextView titleButton = (TextView)findViewById(R.id.btn_public_topbar_blue_title_id);
        titleButton.setText(R.string.account_item_change_password);
    }

    /**
     * Calls onBackPressed; onClick calls onBackPressed directly.
     */
    protected void goBack() {
        onBackPressed();
    }

    /**
     * Builds the three request params and replaces any earlier progress dialog with a new one that
     * cannot be cancelled. The params then go to ResetPasswordCallback with this activity as
     * context and listener.
     */
    private void submitPasswordChange(String oldPassword, String newPassword) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("regioncode", this.regionCode);
        params.put("oldpassword", oldPassword);
        params.put("newpassword", newPassword);

        if (this.progressDialog != null) {
            this.progressDialog.cancel();
            this.progressDialog = null;
        }
        // The last argument is false, so back does not dismiss the dialog while the request runs.
        this.progressDialog = ProgressDialog.show(this, null, this.getString(R.string.tips_processing), false, false);
        ResetPasswordCallback hCallback = new ResetPasswordCallback(this, this, PacketConfig.CODE_210004, params);
    }

    /**
     * Checks the fields in order: old, new, confirmation. The first failure shows an error on a
     * field, focuses it and returns false. An empty field's message is that field's hint.
     */
    private boolean validateInputs () {
        CharSequence errorMessage;

        if (oldPasswordEdit.getText() == null || oldPasswordEdit.getText().toString().length() == 0) {
            errorMessage = oldPasswordEdit.getHint();
            showFieldError(oldPasswordEdit, errorMessage);
            return false;
        }

        if (newPasswordEdit.getText() == null || newPasswordEdit.getText().toString().length() == 0) {
            errorMessage = newPasswordEdit.getHint();
            showFieldError(newPasswordEdit, errorMessage);
            return false;
        } else if (newPasswordEdit.getText().toString().length() < 6 || newPasswordEdit.getText().toString().length() > 15) {
            errorMessage = getText(R.string.change_password_edit_password_error_lenght);
            showFieldError(newPasswordEdit, errorMessage);
            return false;
        }

        if (confirmPasswordEdit.getText() == null || confirmPasswordEdit.getText().toString().length() == 0) {
            errorMessage = confirmPasswordEdit.getHint();
            showFieldError(confirmPasswordEdit, errorMessage);
            return false;
        } else if (!confirmPasswordEdit.getText().toString().equals(newPasswordEdit.getText().toString())) {
            errorMessage = getText(R.string.change_password_edit_password_error_match);
            showFieldError(confirmPasswordEdit, errorMessage);
            return false;
        } else if (confirmPasswordEdit.getText().toString().equals(oldPasswordEdit.getText().toString())) {
            errorMessage = getText(R.string.change_password_edit_password_error_same_password);
            showFieldError(newPasswordEdit, errorMessage);
            return false;
        }
        return true;
    }

    /**
     * Wraps the whole message in a red span, sets it as the field's error and moves focus to the
     * field.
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
        // Both the back button and submit are ignored unless startOnce() returns true; any other
        // view id does nothing.
        if (InitThreadLauncher.startOnce()) {
            if (view.getId() == R.id.btn_public_topbar_back) {
                onBackPressed();
            } else if (view.getId() == R.id.change_password_btn_submit) {
                if (validateInputs()) {
                    submitPasswordChange(oldPasswordEdit.getText().toString(), newPasswordEdit.getText().toString());
                }
            }
        }
    }
}
