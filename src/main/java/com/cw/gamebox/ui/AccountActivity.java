/*
 * Shows the signed-in user's display name and whether a phone is bound, and routes to phone
 * binding, password reset or logout. onCreate reads the region code once and initViews binds the
 * views. onResume re-reads the user from GameBoxApplication.getUserInfo() each time the screen
 * returns, so the labels follow changes made while it was hidden. Clicks pass the saved region
 * code on to the next screen.
 */
package com.cw.gamebox.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.PacketConfig;
import com.cw.gamebox.account.activity.BindingPhoneActivity;
import com.cw.gamebox.common.InitThreadLauncher;
import com.cw.gamebox.model.UserInfo;
import com.cw.gamebox.ui.base.TrackedActivity;

import java.util.HashMap;

public class AccountActivity extends TrackedActivity implements View.OnClickListener{
    /**
     * Defaults to "0" when the regioncode extra is missing or null.
     */
    private String regionCode = "0";
    /**
     * Copy of regionCode taken at the end of onCreate; this is the value forwarded to the binding
     * and password screens.
     */
    private String savedRegionCode = "0";
    ProgressDialog progressDialog;
    private UserInfo userAccount;
    private TextView usernameText;
    private TextView bindingPhoneText;
    private TextView exitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        setPageId("19");

        Bundle b = getIntent().getExtras();
        if(b!=null){
            if(b.containsKey("regioncode")&&b.getString("regioncode")!=null){
                regionCode = b.getString("regioncode");
            }
        }
        savedRegionCode = regionCode;
        initViews();
    }

    @Override
    protected void onResume(){
        super.onResume();
        userAccount = GameBoxApplication.getUserInfo();
        // With no signed-in user the screen closes itself instead of rendering.
        if(userAccount ==null){
            onBackPressed();
        }else{
            // Prefers a non-empty nickname; otherwise the user name fills the account_name_tip
            // format.
            if(userAccount.getNickName()!=null&&!userAccount.getNickName().isEmpty()){
                String nicknameTxt = getResources().getString(R.string.account_name_tip,userAccount.getNickName());
                usernameText.setText(nicknameTxt);
            }else{
                String nicknameTxt = getResources().getString(R.string.account_name_tip,userAccount.getUserName());
                usernameText.setText(nicknameTxt);
            }
            // A non-empty phone switches the row label to the reset-binding text.
            if(userAccount.getPhone()!=null&&!userAccount.getPhone().isEmpty()){
                bindingPhoneText.setText(getString(R.string.account_item_reset_binding_phone));
            }else{
                bindingPhoneText.setText(getString(R.string.account_item_binding_phone));
            }
        }
    }

    private void initViews(){
        usernameText = (TextView) findViewById(R.id.account_username);
        bindingPhoneText = (TextView) findViewById(R.id.account_item_binding_phone_txt);
        exitButton = (TextView)findViewById(R.id.btn_account_exit);
        exitButton.setOnClickListener(this);
        ((Button)findViewById(R.id.btn_public_topbar_back)).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.btn_public_topbar_blue_title_id)).setText("我的账号");

    }

    private void logout(){
        HashMap<String,String> params = new HashMap<String,String>();
        // Cancels any dialog left from an earlier tap before showing a new one, so repeated taps
        // don't stack dialogs.
        if(progressDialog!=null){
            progressDialog.cancel();
            progressDialog = null;
        }
        // Both indeterminate and cancelable are false, so the user can't dismiss the dialog with
        // back.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.tips_processing), false,
                false);
        // The logout packet carries an empty parameter map; the activity is passed as both the
        // first and second constructor argument, and the new object isn't kept.
        new AccountLogoutCallback(this, this, PacketConfig.CODE_210011,params);
    }

    @Override
    public void onClick(View view) {
        if (InitThreadLauncher.startOnce()) {
            if (view.getId() == R.id.btn_public_topbar_back) {
                onBackPressed();
            }else if(view.getId() == R.id.account_item_binding_phone){
                Intent intent = new Intent(this,BindingPhoneActivity.class);
                intent.putExtra("regioncode", savedRegionCode);
                // The bindingphonenumber extra is added only when a phone is on record, so its
                // absence signals that no phone is bound.
                String bindingphonenumber = userAccount.getPhone();
                if(bindingphonenumber!=null&&!bindingphonenumber.isEmpty()){
                    intent.putExtra("bindingphonenumber",bindingphonenumber);
                }
                startActivity(intent);
            }else if(view.getId() == R.id.account_item_change_password){
                Intent intent = new Intent(this,ResetPasswordActivity.class);
                intent.putExtra("regioncode", savedRegionCode);
                startActivity(intent);
            }else if(view.getId()== R.id.btn_account_exit){
                logout();
            }
        }
    }
}
