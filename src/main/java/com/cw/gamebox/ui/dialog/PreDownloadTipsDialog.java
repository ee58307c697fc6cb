/*
 * Asks the user to confirm a pre-download and offers a do-not-remind checkbox that starts checked.
 * Confirm saves the inverse of the checkbox through DialogPrefs before calling onConfirm. The
 * cancel button calls onNegative, while a tap on the outer layout and a system cancel both call
 * onDismissed. None of these handlers dismisses the dialog.
 */
package com.cw.gamebox.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.cw.gamebox.R;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.DialogPrefs;

/**
 * 预下载提示
 */

public class PreDownloadTipsDialog extends Dialog implements View.OnClickListener {

    public interface PreDownloadTipsListener {
        public void onConfirm(Dialog dialog);
        public void onNegative(Dialog dialog);
        public void onDismissed(Dialog dialog);
    }

    private PreDownloadTipsListener listener;
    /**
     * Starts true, so confirming without touching the checkbox saves false for showing the tips.
     */
    private boolean noRemind = true;
    private View noRemindIcon;

    public PreDownloadTipsDialog(Context context, PreDownloadTipsListener listener) {
        super(context, R.style.DialogWithAnim);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pre_download_tips);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        initViews();
        setCancelable(true);
        // A back press or other system cancel reports onDismissed, the same callback as a tap on
        // the outer layout.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(listener != null) {
                    listener.onDismissed(PreDownloadTipsDialog.this);
                }
            }
        });
    }

    private void initViews() {
        noRemindIcon = findViewById(R.id.dialog_no_remind_ic);
        // Draws the icon from the starting state, checked by default.
        noRemindIcon.setBackgroundResource(noRemind ? R.drawable.checkbox_dialog_s : R.drawable.checkbox_dialog_n);
        findViewById(R.id.dialog_no_remind_check).setOnClickListener(this);

        findViewById(R.id.btn_dialog_positive).setOnClickListener(this);
        findViewById(R.id.btn_dialog_negative).setOnClickListener(this);
        findViewById(R.id.dialog_outside_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(!ClickGuard.isClickAllowed()) {
            return;
        }
        if (v.getId() == R.id.btn_dialog_positive) {
            // 确定
            DialogPrefs.setShowPreDownloadTips(getContext(), !noRemind);
            if(listener != null) {
                listener.onConfirm(this);
            }
        } else if (v.getId() == R.id.btn_dialog_negative){
            // 取消
            if(listener != null) {
                listener.onNegative(this);
            }
        } else if (v.getId() == R.id.dialog_outside_layout){
            // 点击窗口外的部分
            if(listener != null) {
                listener.onDismissed(this);
            }
        } else if (v.getId() == R.id.dialog_no_remind_check){
            // 不再提醒
            noRemind = !noRemind;
            noRemindIcon.setBackgroundResource(noRemind ? R.drawable.checkbox_dialog_s : R.drawable.checkbox_dialog_n);
        }
    }

}
