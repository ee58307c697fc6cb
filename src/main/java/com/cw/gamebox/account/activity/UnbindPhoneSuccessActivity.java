/*
 * Final page of the phone unbind flow. In onClick, the top-bar back closes the page and the
 * unbind-back button hands this activity to a callback kept in a static field set through
 * setCallback. Taps pass the ClickGuard throttle first.
 */
package com.cw.gamebox.account.activity;

import android.os.Bundle;
import android.view.View;

import com.cw.gamebox.R;
import com.cw.gamebox.account.util.AccountHelper;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.ui.base.BaseActivity;

public class UnbindPhoneSuccessActivity extends BaseActivity.SlideBaseActivity implements View.OnClickListener {
    /**
     * Static callback shared by every instance; the unbind-back button acts only when one has been
     * set.
     */
    private static AccountHelper.AccountCallback callback;

    public static void setCallback(AccountHelper.AccountCallback info) {
        UnbindPhoneSuccessActivity.callback = info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unbind_phone_success);
        setPageId("15");
    }


    @Override
    public void onClick(View v) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        if (v.getId() == R.id.btn_public_topbar_back) {
            closePage();
        } else if (v.getId() == R.id.btn_unbind_back) {
            if (callback != null) {
                callback.onCallback(UnbindPhoneSuccessActivity.this);
            }
        }
    }
}
