/*
 * Hides the soft keyboard through the focused view's window token, or the decor view's when
 * nothing has focus. A null activity does nothing.
 */
package com.cw.gamebox.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具。
 */
public class KeyboardUtils {

    /**
     * 收起 activity 当前焦点所在输入框（没有焦点时用窗口的 decor view）弹出的软键盘。
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            // Every view in the window shares its token, so the decor view works here.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
