/*
 * Shown after a successful registration; it offers two exits. Both are gated by
 * InitThreadLauncher.startOnce(). One opens phone binding. The other returns to the main screen's
 * first tab. Each exit then calls onBackPressed so this screen does not stay in the back stack
 * flow.
 */
package com.cw.gamebox.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.BindingPhoneActivity;
import com.cw.gamebox.common.InitThreadLauncher;
import com.cw.gamebox.ui.base.TrackedActivity;

public class RegisterSuccessActivity extends TrackedActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register_success);
        this.setPageId("15");

        TextView titleButton = (TextView)findViewById(R.id.btn_public_topbar_blue_title_id);
        titleButton.setText(R.string.register_success_tips);
    }

    @Override
    public void onClick(View view) {
        if (InitThreadLauncher.startOnce()) {
            if (view.getId() == R.id.register_success_binding_now) {
                startActivity(new Intent(this, BindingPhoneActivity.class));
                onBackPressed();
            } else if (view.getId() == R.id.register_success_return_home) {
                // The pending tab is set before the intent is sent. FLAG_ACTIVITY_CLEAR_TOP reuses
                // an existing MainActivity and removes the activities above it.
                MainActivity.setPendingTab(0);
                Intent intent = new Intent(this, MainActivity.class);
    			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                onBackPressed();
            }
        }
    }
}
