/*
 * Implemented by callers and passed to dialogs such as FeedbackTipsDialog.
 */
package com.cw.gamebox.ui.dialog;

/**
 * 两个按钮的提示框回调：确定 / 取消。对话框本身不关闭，由实现方决定何时 dismiss。
 */
public interface DialogActionListener {

    void onConfirm();

    void onCancel();
}
