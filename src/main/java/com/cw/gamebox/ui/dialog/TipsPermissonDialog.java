/*
 * Shows a non-cancelable dialog of title, body and up to two buttons, plus an extra section
 * (layout_permisson) shown only when requested. The two constructors differ only in that flag,
 * which the shorter one sets to false. onCreate binds the views, applies the texts, then hides any
 * button whose label is empty. onClick sends confirm or cancel to PermissonListener, which must
 * dismiss the dialog itself.
 */
package com.cw.gamebox.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.common.ClickGuard;

/**
 * <pre>
 *     desc  : 权限提示对话框
 * </pre>
 */
public class TipsPermissonDialog extends Dialog implements View.OnClickListener {

    /**
     * 标题
     **/
    private String titleText;
    /**
     * 正文
     **/
    private String contentText;
    /**
     * 确认
     **/
    private String positiveText;
    /**
     * 取消
     **/
    private String negativeText;

    private TextView titleView;
    private TextView contentView;
    private TextView positiveButton;
    private TextView negativeButton;

    private PermissonListener listener;

    private View permissionLayout;
    /**
     * Fixed at construction and applied once in onCreate to permissionLayout's visibility.
     */
    private boolean showPermissionLayout;

    public TipsPermissonDialog(Context context,
                               String titleText,
                               String contentText,
                               String positiveText,
                               String negativeText,
                               PermissonListener listener) {
        super(context, R.style.AlertDialog);
        this.listener = listener;
        this.titleText = titleText;
        this.contentText = contentText;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.showPermissionLayout = false;
    }

    /**
     * Same as the first constructor, but lets the caller choose whether the extra section is
     * shown.
     */
    public TipsPermissonDialog(Context context,
                               String titleText,
                               String contentText,
                               String positiveText,
                               String negativeText,
                               PermissonListener listener, boolean showPermissonLayout) {
        super(context, R.style.AlertDialog);
        this.listener = listener;
        this.titleText = titleText;
        this.contentText = contentText;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.showPermissionLayout = showPermissonLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is shared with the agreement and link dialogs; only this dialog also looks up
        // layout_permisson in it.
        this.setContentView(R.layout.dialog_permisson_tips);
        // 设置dialog的宽、高
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // 初始化UI
        bindViews();
        // 点击外部不可取消
        this.setCancelable(false);

        // GONE rather than INVISIBLE, so a hidden section takes up no space.
        permissionLayout.setVisibility(showPermissionLayout ? View.VISIBLE : View.GONE);

        titleView.setText(titleText);
        contentView.setText(contentText);
        positiveButton.setText(positiveText);
        negativeButton.setText(negativeText);
        // TextUtils.isEmpty is true for null or zero-length text. For example, passing null as
        // negativeText leaves a dialog with only the confirm button.
        if (TextUtils.isEmpty(positiveText)) {
            // 如果确定文字为空，隐藏按钮
            positiveButton.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(negativeText)) {
            // 如果取消文字为空，隐藏按钮
            negativeButton.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // Clicks refused by ClickGuard are dropped. A button hidden in onCreate cannot be clicked,
        // so its callback never fires.
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        if (v.getId() == R.id.btn_dialog_positive) {
            if (listener != null) {
                listener.onConfirm(this);
            }
        } else if (v.getId() == R.id.btn_dialog_negative) {
            if (listener != null) {
                listener.onCancel(this);
            }
        }
    }

    /**
     * 初始化界面控件
     */
    private void bindViews() {
        titleView = (TextView) this.findViewById(R.id.dialog_title);
        contentView = (TextView) this.findViewById(R.id.dialog_content);
        positiveButton = (TextView) this.findViewById(R.id.btn_dialog_positive);
        negativeButton = (TextView) this.findViewById(R.id.btn_dialog_negative);
        // Its visibility is set unconditionally in onCreate, so this id must exist in the layout.
        permissionLayout = this.findViewById(R.id.layout_permisson);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    /**
     * 两个按钮的回调接口，用于处理界面交互操作
     */
    public interface PermissonListener {

        void onConfirm(Dialog dialog);

        void onCancel(Dialog dialog);

    }
}
