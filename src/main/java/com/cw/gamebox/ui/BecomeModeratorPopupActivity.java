/*
 * Shows a full-screen moderator invitation for a circle and steps the user through it. The
 * positive button swaps the dialog for the first intro page and an ignore button, the first intro
 * button moves on to the second page, and negative, ignore or the second intro button close the
 * page. onCreate stores a preference flag that hasShownPopup reads, so callers can show the popup
 * only once.
 */
package com.cw.gamebox.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.cw.gamebox.R;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.ui.base.BaseActivity;

public class BecomeModeratorPopupActivity extends BaseActivity.SlideBaseActivity implements View.OnClickListener {
    private ConstraintLayout dialogLayout;
    private TextView ignoreButton;
    private Group introGroup1;
    private Group introGroup2;
    private String circleName;

    /**
     * Reads the flag that onCreate sets; it stays false until this popup has been created once.
     */
    public static boolean hasShownPopup(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("hasShowModeratorPopup", false);
    }

    /**
     * The code goes in the "circlekey" extra, and onCreate shows it in the dialog text.
     */
    public static void start(Context context, String circleCode) {
        Intent intent = new Intent(context, BecomeModeratorPopupActivity.class);
        intent.putExtra("circlekey", circleCode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature is requested before super.onCreate and setContentView, because
        // window features must be set before any content is added.
        super.onCreate(savedInstanceState);

        getSystemService(LAYOUT_INFLATER_SERVICE);
        setContentView(R.layout.dialog_become_moderator_tips);
        Window window = getWindow();
        //强制设置宽度可撑满
        WindowManager.LayoutParams lp = window.getAttributes();
        // Both sizes are forced to MATCH_PARENT so the window fills the screen.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(lp);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("circlekey")) {
                circleName = bundle.getString("circlekey");
            }
        }

        bindViews();
        ((TextView) findViewById(R.id.dialog_content)).setText(circleName + "版主");
        //记录已经显示过了
        SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // Written as soon as the popup opens, so it counts as shown even if the user closes it at
        // once.
        prefsEditor.putBoolean("hasShowModeratorPopup", true);
        prefsEditor.apply();
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the closing animation with the push_none and push_hide resources.
        overridePendingTransition(R.anim.push_none, R.anim.push_hide);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void bindViews() {
        dialogLayout = findViewById(R.id.dialog_layout);
        introGroup1 = findViewById(R.id.group_moderator_introduction_1);
        introGroup2 = findViewById(R.id.group_moderator_introduction_2);
        ignoreButton = findViewById(R.id.btn_moderator_introduction_ignore);

        findViewById(R.id.btn_dialog_negative).setOnClickListener(this);
        findViewById(R.id.btn_dialog_positive).setOnClickListener(this);
        ignoreButton.setOnClickListener(this);
        findViewById(R.id.btn_moderator_introduction_1).setOnClickListener(this);
        findViewById(R.id.btn_moderator_introduction_2).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }

        if (view.getId() == R.id.btn_dialog_positive) {
            dialogLayout.setVisibility(View.GONE);
            introGroup1.setVisibility(View.VISIBLE);
            ignoreButton.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.btn_dialog_negative) {
            closePage();
        } else if (view.getId() == R.id.btn_moderator_introduction_ignore) {
            closePage();
        } else if (view.getId() == R.id.btn_moderator_introduction_1) {
            introGroup1.setVisibility(View.GONE);
            introGroup2.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.btn_moderator_introduction_2) {
            closePage();
        }
    }
}
