/*
 * Shows a full-screen dialog with a title, a message and up to two buttons. It reports each button
 * tap, each tap on the surrounding area and each cancel to one OnDialogActionListener. The strings
 * and listener are stored by the constructor and applied in onCreate, after bindViews has found
 * the views and made this dialog their click handler. None of the click handlers dismisses the
 * dialog; each callback receives the dialog, so the listener decides whether to close it.
 */
package com.cw.gamebox.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.common.ClickGuard;

/**
 * WIFI更新下载提示自定义对话框类。
 */
public class WifiDownloadTipsDialog extends Dialog implements
        android.view.View.OnClickListener {

    /**
     * Receiver of every callback; when null, taps and cancels are ignored.
     */
    private OnDialogActionListener listener;
    private TextView titleView;
    private TextView contentView;
    private TextView positiveButton;
    private TextView negativeButton;
    /**
     * Texts passed to the constructor and held until onCreate, because the views they go into
     * don't exist before setContentView; the two button texts also decide whether each button is
     * shown.
     */
    private String title;
    private String content;
    private String positiveText;
    private String negativeText;

    /**
     * 构造方法。
     *
     * @param context      上下文实例
     * @param title        对话框标题
     * @param content      对话框内容
     * @param positiveText 按钮1文本
     * @param negativeText 按钮2文本
     * @param l            监听器
     */
    public WifiDownloadTipsDialog(Context context, String title, String content, String positiveText, String negativeText,
                                  OnDialogActionListener l) {
        // DialogWithAnim is the theme resource; the constructor only stores its arguments, so
        // nothing is inflated until the dialog is first shown.
        super(context, R.style.DialogWithAnim);
        listener = l;
        this.title = title;
        this.content = content;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_frame_auto_download);

        // Asks for a window that matches the parent in width and height, so the layout's outer
        // area, dialog_outside_layout, can receive taps around the content.
        WindowManager.LayoutParams param = getWindow().getAttributes();
        param.height = WindowManager.LayoutParams.MATCH_PARENT;
        param.width = WindowManager.LayoutParams.MATCH_PARENT;

        // Must run before the setText calls below, which use the view fields it fills.
        bindViews();
        // Lets the back key cancel the dialog; the cancel listener below reports that as an
        // outside click, so back and a tap on the surrounding area reach the same callback.
        setCancelable(true);

        setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onOutsideClick(WifiDownloadTipsDialog.this);
                }
            }
        });

        titleView.setText(title);
        contentView.setText(content);
        positiveButton.setText(positiveText);
        negativeButton.setText(negativeText);

        // TextUtils.isEmpty is true for null as well as "", so a button whose text was null or
        // empty is removed from the layout; passing null as negativeText, for example, leaves only
        // the positive button.
        if (TextUtils.isEmpty(positiveText)) {
            positiveButton.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(negativeText)) {
            negativeButton.setVisibility(View.GONE);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Taps that ClickGuard.isClickAllowed rejects reach no callback, for all three clickable
        // views alike.
        if (!ClickGuard.isClickAllowed()) {
            return;
        }

        // Each branch ends with return, so one tap reaches at most one callback.
        if (v.getId() == R.id.btn_dialog_positive) {
            if (listener != null) {
                listener.onPositiveClick(this);
            }
            return;
        }

        if (v.getId() == R.id.btn_dialog_negative) {
            if (listener != null) {
                listener.onNegativeClick(this);
            }
            return;
        }

        if (v.getId() == R.id.dialog_outside_layout) {
            if (listener != null) {
                listener.onOutsideClick(this);
            }
        }
    }

    /**
     * 绑定界面需要操作的控件。
     */
    private void bindViews() {
        titleView = (TextView) findViewById(R.id.dialog_title);
        contentView = (TextView) findViewById(R.id.dialog_content);

        positiveButton = (TextView) findViewById(R.id.btn_dialog_positive);
        negativeButton = (TextView) findViewById(R.id.btn_dialog_negative);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);

        // The surrounding layout shares this handler; onClick maps its id to onOutsideClick.
        findViewById(R.id.dialog_outside_layout).setOnClickListener(this);
    }

    /**
     * 定义对话框操作回调接口。
     */
    public interface OnDialogActionListener {

        /**
         * 点击对话框确定按钮回调。
         *
         * @param dialog 对话框实例
         */
        void onPositiveClick(Dialog dialog);

        /**
         * 点击对话框取消按钮回调。
         *
         * @param dialog 对话框实例
         */
        void onNegativeClick(Dialog dialog);

        /**
         * 点击对话框外上下左右空白处回调（相当于取消）。
         *
         * @param dialog 对话框实例
         */
        void onOutsideClick(Dialog dialog);
    }
}
