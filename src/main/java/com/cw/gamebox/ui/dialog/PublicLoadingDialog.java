/*
 * Shows a fixed loading layout while a request runs; the caller keeps the instance and closes it
 * when the request ends.
 */
package com.cw.gamebox.ui.dialog;

import android.content.Context;
import android.os.Bundle;

import com.cw.gamebox.R;

/**
 * 请求进行中的加载框（转圈 + “加载中…”）。点击外部不关闭，由调用方在请求结束时 cancel/dismiss。
 */
public class PublicLoadingDialog extends BaseDialog {

    public PublicLoadingDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_public_loading);
    }
}
