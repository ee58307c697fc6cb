/*
 * A single-button dialog: onCreate sets the layout and wires the close button. That button only
 * dismisses and reports nothing back to the caller.
 */
package com.cw.gamebox.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.cw.gamebox.R;

/**
 * 兑换页右上角“说明”按钮弹出的兑换说明，“我知道了”关闭。
 */
public class ExchangeIntroductionDialog extends BaseDialog {

    public ExchangeIntroductionDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exchange_introduction);
        // This lookup works only because setContentView ran on the line before.
        findViewById(R.id.btn_exchange_intro_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
