/*
 * Shows a cancelable bottom-styled dialog with a title, an editable field and confirm/cancel
 * buttons, and raises the keyboard shortly after opening. The constructor stores the texts,
 * setMinLength and setMaxLength set limits read only by validateInput, and onCreate binds and
 * fills the views. The buttons only report to EditListener; neither runs validation, so a confirm
 * handler has to call validateInput and getInput on the dialog it receives.
 */
package com.cw.gamebox.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.EditTextLengthLimiter;
import com.example.ewansocialsdk.util.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * <pre>
 *     desc  : 编辑对话框
 * </pre>
 */
public class TipsEditDialog extends Dialog implements View.OnClickListener {
    private String titleText;
    private String initialText;
    private String hintText;
    private String positiveText;
    private TextView titleView;
    private EditText contentEditText;
    private TextView positiveButton;

    private EditListener listener;

    /**
     * Fetched in onCreate and used by the delayed keyboard task, so it is null before onCreate
     * runs.
     */
    private InputMethodManager inputMethodManager;

    // 只有当minLength>0且maxLength>=minLength时，才启用输入长度限制。
    private int minLength;
    /**
     * Both limits default to 0, so if neither setter is called validateInput falls back to the
     * non-empty check.
     */
    private int maxLength;
    // 对于错误消息
    private String minLengthMessage;
    private String maxLengthMessage;

    /**
     * Only stores the values; nothing on screen changes, and validateInput reads them when it is
     * called.
     */
    public void setMinLength(int minLength, String minLengthMessage) {
        this.minLength = minLength;
        this.minLengthMessage = minLengthMessage;
    }

    /**
     * Setting only the maximum leaves minLength at 0, which disables both limits. For example,
     * setMaxLength(20, msg) alone still rejects only empty input.
     */
    public void setMaxLength(int maxLength, String maxLengthMessage) {
        this.maxLength = maxLength;
        this.maxLengthMessage = maxLengthMessage;
    }

    /**
     * 构造方法
     */
    public TipsEditDialog(Context context,
                          String titleText,
                          String initialText,
                          String hintText,
                          String positiveText,
                          EditListener listener) {
        super(context, R.style.AlertDialogBottom);
        this.listener = listener;
        this.titleText = titleText;
        this.initialText = initialText;
        this.hintText = hintText;
        this.positiveText = positiveText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_frame_edit);
        inputMethodManager = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // 设置dialog的宽、高
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        // 初始化UI
        bindViews();
        // 点击外部可取消
        this.setCancelable(true);

        titleView.setText(titleText);
        // A null initial text leaves the field empty so the hint shows.
        if (initialText != null) {
            contentEditText.setText(initialText);
        }
        contentEditText.setHint(hintText);

        // 设置按钮文字
        positiveButton.setText(positiveText);
        // When StringUtils.isEmpty is true the button is removed from the layout with GONE,
        // leaving only the cancel button.
        if (StringUtils.isEmpty(positiveText)) {
            // 如果确定文字为空，隐藏按钮
            positiveButton.setVisibility(View.GONE);
        }

        // 添加输入监听
        contentEditText.addTextChangedListener(new EditTextLengthLimiter(contentEditText));
        contentEditText.setFocusable(true);
        contentEditText.setFocusableInTouchMode(true);
        // The field must hold focus before showSoftInput, which targets the view passed to it.
        contentEditText.requestFocus();

        // 显示键盘
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(contentEditText, 0);
                timer.cancel();
            }
        }, 500);
    }

    /**
     * Returns the current field text, or null only when the EditText has no Editable.
     */
    public String getInput() {
        if (this.contentEditText.getText() == null) {
            return null;
        }
        return this.contentEditText.getText().toString();
    }

    /**
     * With limits 2 and 10, input "a" has length 1, which is below 2, so it shows the minimum
     * message. Eleven characters show the maximum message, and 2 to 10 pass. With minLength 0, or
     * a maximum below the minimum such as min 5 and max 3, only empty input fails, using the fixed
     * prompt. Length counts Java chars.
     */
    public boolean validateInput() {
        if (minLength > 0 && maxLength >= minLength) {
            if (contentEditText.getText() == null || contentEditText.getText().toString().length() < minLength) {
                showError(contentEditText, minLengthMessage);
                return false;
            }
            if (contentEditText.getText().toString().length() > maxLength) {
                showError(contentEditText, maxLengthMessage);
                return false;
            }
        } else {
            if (contentEditText.getText() == null || contentEditText.getText().toString().length() == 0) {
                showError(contentEditText, "请输入内容");
                return false;
            }
        }
        return true;
    }

    /**
     * Wraps the message in a full-length red span so the error text shows red, then focuses the
     * field so its error popup appears.
     */
    private static void showError(TextView editText, CharSequence error) {
        final ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
        SpannableStringBuilder ssbuilder = new SpannableStringBuilder(error);
        ssbuilder.setSpan(fgcspan, 0, error.length(), 0);
        editText.setError(ssbuilder);
        editText.requestFocus();
    }

    @Override
    public void onClick(View v) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        // The negative button is not kept as a field; bindViews attaches this handler to it by id.
        if (v.getId() == R.id.btn_dialog_negative) {
            if (listener != null) {
                listener.onCancel(this);
            }
        } else if (v.getId() == R.id.btn_dialog_positive) {
            if (listener != null) {
                listener.onConfirm(this);
            }
        }
    }

    /**
     * 初始化界面控件
     */
    private void bindViews() {
        titleView = (TextView) this.findViewById(R.id.dialog_title);
        contentEditText = (EditText) this.findViewById(R.id.dialog_content);
        positiveButton = (TextView) this.findViewById(R.id.btn_dialog_positive);
        positiveButton.setOnClickListener(this);
        findViewById(R.id.btn_dialog_negative).setOnClickListener(this);
    }

    /**
     * 两个按钮的回调接口，用于处理界面交互操作
     */
    public interface EditListener {
        void onConfirm(Dialog dialog);

        void onCancel(Dialog dialog);
    }

}
