/*
 * Fills TipsDialog's title, message, confirm and cancel texts from string resources at
 * construction, and passes the caller's listener through unchanged.
 */
package com.cw.gamebox.ui.dialog;

import android.content.Context;

import com.cw.gamebox.R;

/**
 * 邀请用户去意见反馈的提示框：“去反馈”走 onConfirm，“下次再说”走 onCancel。
 */
public class FeedbackTipsDialog extends TipsDialog {

    public FeedbackTipsDialog(Context context, DialogActionListener listener) {
        super(context, context.getString(R.string.uibase_dialog_title),
                context.getString(R.string.uibase_feedback_tips_message),
                context.getString(R.string.uibase_feedback_tips_confirm),
                context.getString(R.string.uibase_feedback_tips_cancel), listener);
    }
}
