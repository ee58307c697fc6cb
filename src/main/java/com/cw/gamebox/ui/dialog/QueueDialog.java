/*
 * Full-screen loading dialog that inflates the queue layout and caches its root, title, tips and
 * progress views; this class has no methods that change them.
 */
package com.cw.gamebox.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cw.gamebox.R;

/**
 * 排队加载
 */

public class QueueDialog extends Dialog {

    private View rootView;
    private TextView titleView;
    private TextView tipsView;
    private ProgressBar progressBar;
    /**
     * Not assigned in this class, so it keeps its default of false and onCreate makes the dialog
     * non-cancelable.
     */
    private boolean cancelable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_queue_loading);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        initViews();
        setCancelable(cancelable);
    }

    private void initViews() {
        rootView = findViewById(R.id.dialog_root);
        titleView = findViewById(R.id.dialog_title);
        tipsView = findViewById(R.id.dialog_tips);
        progressBar = findViewById(R.id.dialog_progress);
    }

    /**
     * Protected, so only subclasses or code in the same package can create it; it uses the default
     * dialog theme rather than DialogWithAnim.
     */
    protected QueueDialog(Context context) {
        super(context);
    }

}
