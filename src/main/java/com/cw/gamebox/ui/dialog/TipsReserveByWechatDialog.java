/*
 * Shows a cancelable dialog from a fixed layout that offers WeChat binding, phone binding or
 * closing, and forwards each choice to a WechatListener. It holds no texts: onCreate inflates and
 * binds, and onClick maps the three button ids to the three callbacks. None of these paths
 * dismisses the dialog.
 */
package com.cw.gamebox.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.cw.gamebox.R;
import com.cw.gamebox.common.ClickGuard;

/**
 * <pre>
 *     desc  : 选择预约方式提示对话框
 * </pre>
 */
public class TipsReserveByWechatDialog extends Dialog implements View.OnClickListener {

    /**
     * May be null; taps are then ignored.
     */
    private WechatListener listener;

    public TipsReserveByWechatDialog(Context context, WechatListener listener) {
        super(context, R.style.AlertDialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_reserve_by_wechat_tips);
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
        // Only the three ids wired in bindViews reach this chain, each mapped to one callback.
        if (v.getId() == R.id.binging_wechat_btn) {
            if (listener != null) {
                listener.onWechatBind(this);
            }
        } else if (v.getId() == R.id.binging_by_phone_btn) {
            if (listener != null) {
                listener.onPhoneBind(this);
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
        findViewById(R.id.binging_wechat_btn).setOnClickListener(this);
        findViewById(R.id.binging_by_phone_btn).setOnClickListener(this);
        findViewById(R.id.dialog_close_btn).setOnClickListener(this);
    }

    /**
     * 按钮的回调接口，用于处理界面交互操作
     */
    public interface WechatListener {

        void onWechatBind(Dialog dialog);

        void onPhoneBind(Dialog dialog);

        void onClose(Dialog dialog);
    }

}
