/*
 * Builds a title, a message and up to two buttons from texts held in fields, and applies them to
 * the views once the layout exists and again whenever a setter changes one. Button taps and
 * cancels go to whichever of the two listener kinds the constructor received, and fall back to
 * dismissing the dialog when there is none. The negative button and the dialog's own cancel share
 * one path, so both reach onCancel the same way.
 */
package com.cw.gamebox.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cw.gamebox.R;

/**
 * 通用提示框：标题、内容、确定按钮，可选取消按钮（只有给了取消文字时才显示）。
 * <p>
 * 按钮把点击交给监听器，对话框本身不关闭（监听器自己 dismiss）；没有监听器时按钮直接关闭对话框。
 * 返回键或点击外部取消对话框时，按取消处理。
 */
public class TipsDialog extends BaseDialog implements View.OnClickListener {

    /**
     * 提示框按钮回调，参数是对话框本身。
     */
    public interface TipsDialogListener {

        void onConfirm(Dialog dialog);

        void onCancel(Dialog dialog);
    }

    /**
     * At most one of listener and actionListener is set: the five-argument constructor sets the
     * first, the six-argument one the second.
     */
    private TipsDialogListener listener;
    private DialogActionListener actionListener;

    private CharSequence title;
    private CharSequence message;
    private CharSequence positiveText;
    private CharSequence negativeText;

    private TextView titleView;
    private TextView messageView;
    private TextView positiveButton;
    private TextView negativeButton;

    /**
     * 标题“提示”、按钮“确定”，内容由 {@link #setMessage(CharSequence)} 给出。
     */
    public TipsDialog(Context context, TipsDialogListener listener) {
        // Passes no message and no negative text, so the cancel button stays hidden until a caller
        // of the other constructor supplies one.
        this(context, context.getString(R.string.uibase_dialog_title), null,
                context.getString(R.string.uibase_dialog_confirm), listener);
    }

    public TipsDialog(Context context, String title, String message, String positiveText, TipsDialogListener listener) {
        super(context);
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.listener = listener;
        init();
    }

    public TipsDialog(Context context, String title, String message, String positiveText, String negativeText,
                      DialogActionListener listener) {
        super(context);
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.actionListener = listener;
        init();
    }

    private void init() {
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                notifyCancel();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tips);
        titleView = (TextView) findViewById(R.id.tips_dialog_title);
        messageView = (TextView) findViewById(R.id.tips_dialog_message);
        positiveButton = (TextView) findViewById(R.id.btn_dialog_positive);
        negativeButton = (TextView) findViewById(R.id.btn_dialog_negative);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        // Texts set before the dialog was shown were only stored, because applyTexts returned
        // early; this call puts them on the views.
        applyTexts();
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        applyTexts();
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }

    public void setMessage(CharSequence message) {
        this.message = message;
        applyTexts();
    }

    /** 确定按钮的文字。 */
    public void setButtonText(String text) {
        this.positiveText = text;
        applyTexts();
    }

    public void setButtonText(int textId) {
        setButtonText(getContext().getString(textId));
    }

    /**
     * Returns while titleView is null, which is before onCreate has run, so setters called then
     * only update the fields. Empty title and button texts hide their views, while the message
     * view is always shown, even when empty.
     */
    private void applyTexts() {
        if (titleView == null) {
            return;
        }
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        messageView.setText(message);
        positiveButton.setText(positiveText);
        positiveButton.setVisibility(TextUtils.isEmpty(positiveText) ? View.GONE : View.VISIBLE);
        negativeButton.setText(negativeText);
        negativeButton.setVisibility(TextUtils.isEmpty(negativeText) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Confirm goes to listener first, then to actionListener; the dialog closes by itself only
        // when neither exists, so a listener has to dismiss it.
        if (v.getId() == R.id.btn_dialog_positive) {
            if (listener != null) {
                listener.onConfirm(this);
            } else if (actionListener != null) {
                actionListener.onConfirm();
            } else {
                dismiss();
            }
        } else if (v.getId() == R.id.btn_dialog_negative) {
            notifyCancel();
        }
    }

    /**
     * Uses the same order as confirm; a TipsDialogListener receives the dialog so it can dismiss
     * it.
     */
    private void notifyCancel() {
        if (listener != null) {
            listener.onCancel(this);
        } else if (actionListener != null) {
            actionListener.onCancel();
        } else {
            dismiss();
        }
    }
}
