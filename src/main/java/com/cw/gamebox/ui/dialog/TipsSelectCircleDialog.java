/*
 * Shows a cancelable prompt from a fixed layout with three actions: select a circle, go directly,
 * or close. Each action is forwarded to a CircleListener. onCreate sets the window's input method
 * flag, inflates the layout and binds the buttons; onClick maps button ids to callbacks, and the
 * dialog never dismisses itself.
 */
package com.cw.gamebox.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cw.gamebox.R;
import com.cw.gamebox.common.ClickGuard;

/**
 * <pre>
 *     desc  : 选择圈子提示
 * </pre>
 */
public class TipsSelectCircleDialog extends Dialog implements View.OnClickListener {

    private CircleListener listener;

    public TipsSelectCircleDialog(Context context, CircleListener listener) {
        super(context, R.style.AlertDialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Set before setContentView. On a focusable window, FLAG_ALT_FOCUSABLE_IM makes it behave
        // as if it needs no soft input, so it is layered independently of any open keyboard
        // instead of interacting with it.
        if (window != null) {
            // 调整窗口与输入法的交互方式
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
            );
        }

        this.setContentView(R.layout.dialog_select_circle_tips);
        // 设置dialog的宽、高
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // 初始化UI
        bindViews();
        // 点击外部可以取消
        this.setCancelable(true);
    }

    @Override
    public void onClick(View v) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        // Clicks refused by ClickGuard have already returned here; each id maps to exactly one
        // callback.
        if (v.getId() == R.id.select_circle_btn) {
            if (listener != null) {
                listener.onSelectCircle(this);
            }
        } else if (v.getId() == R.id.direct_btn) {
            if (listener != null) {
                listener.onDirect(this);
            }
        } else if (v.getId() == R.id.dialog_close_btn) {
            if (listener != null) {
                listener.onClose(this);
            }
        }
    }

    /**
     * 初始化界面控件
     */
    private void bindViews() {
        findViewById(R.id.select_circle_btn).setOnClickListener(this);
        findViewById(R.id.direct_btn).setOnClickListener(this);
        findViewById(R.id.dialog_close_btn).setOnClickListener(this);
    }

    /**
     * 按钮的回调接口，用于处理界面交互操作
     */
    public interface CircleListener {

        void onSelectCircle(Dialog dialog);

        void onDirect(Dialog dialog);

        void onClose(Dialog dialog);
    }

}
