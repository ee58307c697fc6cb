/*
 * Shows a non-cancelable dialog with a caller-supplied title and plain body text, and forwards the
 * confirm and cancel buttons to an ExchangeListener. The constructor stores the texts and onCreate
 * applies them after bindViews; the buttons keep their labels from the layout. The dialog does not
 * dismiss itself, so the listener gets it to close.
 */
package com.cw.gamebox.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.common.ClickGuard;

/**
 * <pre>
 *     desc  : 兑换提示对话框
 * </pre>
 */
public class TipsExchangeDialog extends Dialog implements View.OnClickListener {

    /**
     * 标题
     **/
    private String titleText;
    /**
     * 正文
     **/
    private String contentText;

    private TextView titleView;
    private TextView contentView;

    /**
     * May be null, in which case button taps are ignored.
     */
    private ExchangeListener listener;

    public TipsExchangeDialog(Context context,
                              String titleText,
                              String contentText,
                              ExchangeListener listener) {
        super(context, R.style.AlertDialog);
        this.listener = listener;
        this.titleText = titleText;
        this.contentText = contentText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_exchange_tips);
        // 设置dialog的宽、高
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // 初始化UI
        bindViews();
        // 点击外部不可取消
        this.setCancelable(false);

        titleView.setText(titleText);
        contentView.setText(contentText);
    }

    @Override
    public void onClick(View v) {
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
        // The buttons are not stored because their text is never changed here; only the click
        // handler is attached.
        findViewById(R.id.btn_dialog_positive).setOnClickListener(this);
        findViewById(R.id.btn_dialog_negative).setOnClickListener(this);
    }

    /**
     * 两个按钮的回调接口，用于处理界面交互操作
     */
    public interface ExchangeListener {

        void onConfirm(Dialog dialog);

        void onCancel(Dialog dialog);

    }
}
