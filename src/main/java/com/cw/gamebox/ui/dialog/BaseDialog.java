/*
 * Wraps every subclass layout inside a shared frame from dialog_base. The constructor installs the
 * frame, and the setContentView overrides put content into its inner FrameLayout instead of
 * replacing the window's view.
 */
package com.cw.gamebox.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.cw.gamebox.R;

public class BaseDialog extends Dialog {

    /**
     * 弹出框内容布局
     */
    private FrameLayout contentContainer;

    public BaseDialog(Context context) {
        super(context, R.style.DialogWithAnim);
        initContainer();
    }

    private void initContainer() {
        // Calls the superclass version because the overrides below need contentContainer, which is
        // still null at this point.
        super.setContentView(R.layout.dialog_base);
        setCanceledOnTouchOutside(true);
        contentContainer = (FrameLayout) findViewById(R.id.dialog_common_Content);
    }

    @Override
    public void show() {
        // A BadTokenException, thrown when the window's token is no longer valid, is printed
        // instead of reaching the caller.
        try {
            super.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each overload replaces content rather than stacking it, so calling it twice leaves only
        // the last layout.
        if (contentContainer.getChildCount() > 0) {
            contentContainer.removeAllViews();
        }
        getLayoutInflater().inflate(layoutResID, contentContainer);
    }

    @Override
    public void setContentView(View view) {
        if (contentContainer.getChildCount() > 0) {
            contentContainer.removeAllViews();
        }
        contentContainer.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (contentContainer.getChildCount() > 0) {
            contentContainer.removeAllViews();
        }
        contentContainer.addView(view, params);
    }
}
