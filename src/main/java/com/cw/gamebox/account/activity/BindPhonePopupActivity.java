/*
 * A full-screen popup activity with two buttons. Either button closes it, and the submit button
 * first opens the phone-binding screen.
 */
package com.cw.gamebox.account.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.cw.gamebox.R;
import com.cw.gamebox.ui.base.TrackedActivity;

/**
 * 支付密码需要先绑定手机：未绑定手机时由支付密码页弹出。取消关闭弹窗；立即绑定打开绑定手机页（不显示跳过），
 * 绑定后回到支付密码页，它在 onResume 里重新读取帐号。
 */
public class BindPhonePopupActivity extends TrackedActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone_popup);
        setPageId("35");

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        findViewById(R.id.popup_btn_cancle).setOnClickListener(this);
        findViewById(R.id.popup_btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the submit button opens the binding screen. The cancel button, or any other view
        // wired to this listener, goes straight to finish.
        if (v.getId() == R.id.popup_btn_submit) {
            BindingPhoneActivity.launch(this, null, true, "0");
        }
        // finish runs for every click, so the popup never stays open after a button is pressed.
        finish();
    }
}
