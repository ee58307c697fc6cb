/*
 * Collects a username and password, checks that neither is empty, and sends them with the region
 * code as request CODE_210001 through LoginRequestCallback while a non-cancelable progress dialog
 * is shown. handleLoginResult stores the returned user info in the application and closes the
 * screen. The region code comes from the "regioncode" extra (default "0") and is forwarded to the
 * register and find-password screens. Whenever the screen resumes while the application already
 * holds a token, it closes itself.
 */
package com.cw.gamebox.ui;

import android.app.ProgressDialog;
import android.content.Intent;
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
import com.cw.gamebox.common.KeyboardUtils;
import com.cw.gamebox.common.InitThreadLauncher;
import com.cw.gamebox.model.UserInfo;
import com.cw.gamebox.ui.base.TrackedActivity;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends TrackedActivity
		implements View.OnClickListener
{
	EditText usernameField; ProgressDialog progressDialog; View clearUsernameButton; private EditText passwordField;
	/**
	 * Keeps "0" unless the launching intent has a non-null "regioncode" extra.
	 */
	private String regionCode = "0";
	private String currentRegionCode = "0";

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setPageId("14");
		Bundle extras = getIntent().getExtras();
		if ((extras != null) && (extras.containsKey("regioncode")) && (extras.getString("regioncode") != null))
			this.regionCode = extras.getString("regioncode");
		this.currentRegionCode = this.regionCode;

		initViews();
		// The saved login name is filled in before the watcher is attached, so this prefill never
		// reaches the watcher.
		this.usernameField.setText(GameBoxApplication.getLoginName());
		this.usernameField.addTextChangedListener(new LoginInputWatcher(this));
	}

	protected void onResume()
	{
		super.onResume();
		// A non-empty token means a login already completed, for example from a screen opened
		// here, so there is nothing left to do on this screen.
		if (!GameBoxApplication.getToken().isEmpty())
			onBackPressed();
	}

	private void initViews()
	{
		this.usernameField = ((EditText)findViewById(R.id.login_edit_username));
		this.passwordField = ((EditText)findViewById(R.id.login_edit_password));
		this.clearUsernameButton = findViewById(R.id.login_edit_clear_username);
		Button backButton = (Button)findViewById(R.id.btn_public_topbar_back);
		if (backButton != null)
			backButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Stores the user info in the application and leaves the login screen.
	 */
	final void handleLoginResult(UserInfo info)
	{
		GameBoxApplication.setUserInfo(info);
		onBackPressed();
	}

	private void login(String name, String password) {
		Map params = new HashMap();
		params.put("regioncode", this.currentRegionCode);
		params.put("username", name);
		params.put("password", password);
		// Any earlier dialog is cancelled first so repeated logins never stack dialogs. The new
		// one cannot be dismissed by the user (cancelable is false).
		if (this.progressDialog != null) {
			this.progressDialog.cancel();
			this.progressDialog = null;
		}
		this.progressDialog = ProgressDialog.show(this, null, 
				getString(R.string.tips_processing), false, false);
		new LoginRequestCallback(this, this, 
				PacketConfig.CODE_210001, params, name, password);
	}

	/**
	 * Fields are checked in order and only the first empty one gets an error: with both empty,
	 * only the username shows one and the method returns false.
	 */
	private boolean validateInputs() {
		boolean isvalid = false;
		if ((this.usernameField.getText() == null) || (this.usernameField.getText().toString().length() == 0)) {
			CharSequence errorMessage = getText(R.string.login_edit_hint_username);
			showInputError(this.usernameField, errorMessage);
		} else if ((this.passwordField.getText() == null) || (this.passwordField.getText().toString().length() == 0)) {
			CharSequence errorMessage = getText(R.string.login_edit_hint_password);
			showInputError(this.passwordField, errorMessage);
		} else {
			isvalid = true;
		}
		return isvalid;
	}

	private static void showInputError(TextView input, CharSequence message) {
		// -65536 is 0xFFFF0000, opaque red, applied over the whole message.
		ForegroundColorSpan fgcspan = new ForegroundColorSpan(-65536);
		SpannableStringBuilder ssbuilder = new SpannableStringBuilder(message);
		ssbuilder.setSpan(fgcspan, 0, message.length(), 0);
		input.setError(ssbuilder);
		input.requestFocus();
	}

	public void onClick(View view)
	{
		// Clicks are handled only when InitThreadLauncher.startOnce() returns true.
		if (InitThreadLauncher.startOnce()) {
			if (view.getId() == R.id.btn_public_topbar_back) {
				onBackPressed();
			} else if (view.getId() == R.id.login_btn_login) {
				if (validateInputs()) {
					// The keyboard is closed before the request starts and the progress dialog
					// appears.
					KeyboardUtils.hideKeyboard(this);
					login(this.usernameField.getText().toString(), 
							this.passwordField.getText().toString());
				}
			} else if (view.getId() == R.id.login_btn_register) {
				Intent intent = new Intent(this, RegisterActivity.class);
				// The same region code used for login is passed on, so registration targets the
				// same region.
				intent.putExtra("regioncode", this.currentRegionCode);
				startActivity(intent);
			} else if (view.getId() == R.id.login_forgot_password) {
				Intent intent = new Intent(this, FindPasswordActivity.class);
				intent.putExtra("regioncode", this.currentRegionCode);
				startActivity(intent);
			} else if (view.getId() == R.id.login_edit_clear_username) {
				this.usernameField.setText("");
			}
		}
	}
}
