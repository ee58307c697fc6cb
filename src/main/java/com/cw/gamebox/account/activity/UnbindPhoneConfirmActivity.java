/*
 * Confirmation page before unbinding a phone. Its confirm button opens UnbindPhoneActivity, and
 * its back-style button passes this activity to a callback kept in a static field, which callers
 * install with setCallback before the page is used. The top-bar back and onBackClick close the
 * page after the ClickGuard throttle.
 */
package com.cw.gamebox.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.account.util.AccountHelper;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.ui.BaseActivity2;

public class UnbindPhoneConfirmActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * Static, so every instance shares it and it stays until setCallback replaces it; while null,
     * the back-style button does nothing.
     */
    private static AccountHelper.AccountCallback callback;
    private TextView backButton;
    private TextView confirmButton;

    public static void setCallback(AccountHelper.AccountCallback callbackInfo) {
        UnbindPhoneConfirmActivity.callback = callbackInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unbind_phone_confirm);
        setPageId("15");
        initViews();
    }

    private void initViews() {
        setTitle(R.string.unbind_phone_title);
        setRightButtonVisibility(View.GONE);
        setCloseButtonVisibility(View.GONE);
        setSecondRightButtonVisibility(View.GONE);
        backButton = findViewById(R.id.btn_unbind_phone_confirm_back);
        confirmButton = findViewById(R.id.btn_unbind_phone_confirm);
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        if (v.getId() == R.id.btn_public_topbar_back) {
            closePage();
        } else if (v.getId() == R.id.btn_unbind_phone_confirm_back) {
            if (callback != null) {
                callback.onCallback(UnbindPhoneConfirmActivity.this);
            }
        } else if (v.getId() == R.id.btn_unbind_phone_confirm) {
            // This page is not finished when the unbind page opens.
            startActivity(new Intent(this, UnbindPhoneActivity.class));
        }
    }

    protected void onSetupListeners() {

    }

    @Override
    protected void onBackClick() {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        closePage();
    }

    protected void onLoadData() {

    }

    @Override
    protected void onRefresh() {

    }

}
