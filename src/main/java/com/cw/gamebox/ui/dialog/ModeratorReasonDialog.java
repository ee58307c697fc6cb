/*
 * Collects a phone number, a QQ number and a reason for a moderator application and passes them to
 * the host on submit. The same checks run twice in the same order: the reason watcher recolours
 * the confirm button, and validateInput gates submit with a toast naming the first failing field.
 * The cancel button and root touches go to ReasonListener.onCancel, and the dialog leaves closing
 * it to the host.
 */
package com.cw.gamebox.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.model.GameCircle;

import java.lang.ref.WeakReference;

/**
 * 版主申请理由
 */

public class ModeratorReasonDialog extends Dialog implements View.OnClickListener {

    public interface ReasonListener {
        /**
         * The strings are the raw field text, not trimmed, so a field holding only spaces counts
         * as filled.
         */
        public void onSubmit(ModeratorReasonDialog dialog, GameCircle moderator, String phone, String qq, String reason);
        public void onCancel(ModeratorReasonDialog dialog);
    }

    /**
     * Used only to load the counter's string resource.
     */
    private WeakReference<Activity> activityRef;
    private ReasonListener listener;
    private GameCircle moderator;

    private View rootView;
    private EditText phoneEdit;
    private EditText qqEdit;
    private EditText reasonEdit;
    private TextView countText;

    /**
     * The circle is not read here; it is handed back unchanged in onSubmit.
     */
    public ModeratorReasonDialog(Activity activity, GameCircle moderator, ReasonListener listener) {
        super(activity, R.style.DialogWithAnim);
        this.activityRef = new WeakReference<>(activity);
        this.moderator = moderator;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_moderator_reason);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        initViews();
        setCancelable(true);
    }

    private void initViews(){
        rootView = findViewById(R.id.dialog_root);
        phoneEdit = findViewById(R.id.reason_edit_phone);
        qqEdit = findViewById(R.id.reason_edit_qq);
        reasonEdit = findViewById(R.id.reason_edit_reason);
        countText = findViewById(R.id.reason_num);

        findViewById(R.id.btn_dialog_negative).setOnClickListener(this);
        findViewById(R.id.btn_dialog_positive).setOnClickListener(this);
        // Only the reason field has a watcher, so the button colour updates only when the reason
        // changes; typing in the phone or QQ field alone leaves the earlier colour.
        reasonEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Formats the counter through public_delimiter_2 with the current length and the
                // 500 cap, e.g. 12 characters gives the arguments 12 and 500.
                countText.setText(activityRef.get().getString(R.string.public_delimiter_2,
                        reasonEdit.getText().length(), 500));
                // Gray unless phone, QQ and reason are all non-empty and the reason is at most 500
                // characters; a 501-character reason turns it gray while 500 allows yellow.
                if(phoneEdit.getText() == null || phoneEdit.getText().toString().length() == 0) {
                    findViewById(R.id.btn_dialog_positive).setBackgroundResource(R.drawable.bg_public_btn_gray_1);
                } else if(qqEdit.getText() == null || qqEdit.getText().toString().length() == 0) {
                    findViewById(R.id.btn_dialog_positive).setBackgroundResource(R.drawable.bg_public_btn_gray_1);
                } else if(reasonEdit.getText() == null || reasonEdit.getText().toString().length() == 0) {
                    findViewById(R.id.btn_dialog_positive).setBackgroundResource(R.drawable.bg_public_btn_gray_1);
                } else if(reasonEdit.getText().toString().length() > 500) {
                    findViewById(R.id.btn_dialog_positive).setBackgroundResource(R.drawable.bg_public_btn_gray_1);
                } else {
                    findViewById(R.id.btn_dialog_positive).setBackgroundResource(R.drawable.bg_public_btn_yellow);
                }
            }
        });
        // Any touch on the root is reported as a cancel.
        rootView.setOnTouchListener((v, event) -> onRootTouch(v, event));
    }

    /**
     * Calls onCancel for each touch event the root receives, then performClick for click
     * accessibility, and returns false so this listener does not consume the event.
     */
    private boolean onRootTouch(View v, MotionEvent event) {
        if(listener != null) {
            listener.onCancel(this);
        }
        v.performClick();
        return false;
    }

    /**
     * Stops at the first failing check, shows its toast and returns false. Example: if phone and
     * QQ are both empty, only the phone toast appears. A 500-character reason passes, while 501
     * gets the over-limit toast.
     */
    private boolean validateInput() {
        if(phoneEdit.getText() == null || phoneEdit.getText().toString().length() == 0) {
            GameBoxApplication.showToast("请填写手机号哟~", true);
        } else if(qqEdit.getText() == null || qqEdit.getText().toString().length() == 0) {
            GameBoxApplication.showToast("请填写QQ哟~", true);
        } else if(reasonEdit.getText() == null || reasonEdit.getText().toString().length() == 0) {
            GameBoxApplication.showToast("请填写申请理由哟~", true);
        } else if(reasonEdit.getText().toString().length() > 500) {
            GameBoxApplication.showToast("已超过500字，无法提交", true);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Submit reaches the listener only after validation passes; what happens to the dialog next is
     * up to the host.
     */
    @Override
    public void onClick(View v) {
        if(!ClickGuard.isClickAllowed()) {
            return;
        }
        if (v.getId() == R.id.btn_dialog_positive) {
            // 确定
            if(validateInput()) {
                if(listener != null) {
                    listener.onSubmit(this, moderator, phoneEdit.getText().toString(),
                            qqEdit.getText().toString(), reasonEdit.getText().toString());
                }
            }
        } else if (v.getId() == R.id.btn_dialog_negative) {
            // 取消
            if(listener != null) {
                listener.onCancel(this);
            }
        }
    }

}
