/*
 * Shows a full-screen dialog with one line of text. Tapping the text area calls OnOperateListener
 * with the dialog, and tapping the surrounding layout dismisses it.
 */
package com.cw.gamebox.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cw.gamebox.R;

public class DownloadOpertaeDialog extends Dialog implements View.OnClickListener {

    private OnOperateListener listener;

    private TextView contentText;

    private String content;

    public DownloadOpertaeDialog(Context context, String content, OnOperateListener listener) {
        super(context, R.style.AlertDialog);
        this.content = content;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download_operate);

        // Width and height are stretched to fill the screen so the outer layout can cover it and
        // catch taps outside the content.
        WindowManager.LayoutParams dialogWindowAttr = this.getWindow().getAttributes();
        dialogWindowAttr.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindowAttr.height = WindowManager.LayoutParams.MATCH_PARENT;

        initViews();
        this.setCancelable(true);
    }

    @Override
    public void onClick(View v) {
        // A tap on the content area does not dismiss the dialog. The listener receives the dialog
        // so it can close it, and the listener must be non-null.
        if (v.getId() == R.id.dialog_download_operate_content_layout) {
            listener.onContentClick(this);
        } else if (v.getId() == R.id.dialog_download_operate_layout) {
            this.dismiss();
        }

    }

    private void initViews() {
        this.findViewById(R.id.dialog_download_operate_layout).setOnClickListener(this);
        this.findViewById(R.id.dialog_download_operate_content_layout).setOnClickListener(this);
        contentText = this.findViewById(R.id.dialog_download_operate_content);
        // The text comes from the constructor and is set only here; the class offers no way to
        // change it afterwards.
        contentText.setText(content);
    }

    public static interface OnOperateListener {
        void onContentClick(Dialog dialog);
    }

}
