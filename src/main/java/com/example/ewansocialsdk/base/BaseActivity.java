/*
 * Base activity for the SDK's screens. It registers itself with ActivityRegistry for its lifetime,
 * loads the screen size on first use, and offers a progress dialog. The dialog is shown and hidden
 * through ShowProgressTask and HideProgressTask on the UI thread, and both tasks read and replace
 * the progressDialog field.
 */
package com.example.ewansocialsdk.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import cn.mibetia.common.utility.LogUtil;

import com.example.ewansocialsdk.util.ResourceIdLoader;
import com.example.ewansocialsdk.util.ScreenInfo;

public abstract class BaseActivity extends Activity {
    private Dialog dialog;
    Activity activity;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy.
        ActivityRegistry.register(this);
        activity = this;
        // ScreenInfo is filled through ResourceIdLoader when either dimension is still zero; if
        // the width is still not positive afterwards, the activity finishes itself.
        if (ScreenInfo.width == 0 || ScreenInfo.height == 0)
            ResourceIdLoader.loadResourceIds(activity);
        if (ScreenInfo.width <= 0)
            activity.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both dialogs are dismissed only if still showing, and their references are cleared so
        // none is held after destroy.
        if (dialog != null) {
            LogUtil.d("DIALOG", "onStop dialog dismiss");
            if (dialog.isShowing())
                dialog.dismiss();
            dialog = null;
        }
        if (progressDialog != null) {
            LogUtil.d("DIALOG", "onStop dialog dismiss");
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            progressDialog = null;
        }
        ActivityRegistry.unregister(this);
    }

    protected void showProgress(String content) {
        // Any earlier dialog is hidden first, and because both tasks go through runOnUiThread in
        // order, the hide runs before the new show.
        hideProgress();
        runOnUiThread(new ShowProgressTask(this, content));
    }

    public void hideProgress() {
        runOnUiThread(new HideProgressTask(this));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hiding on stop keeps a progress dialog from staying up once the activity is no longer
        // visible.
        hideProgress();
    }

    protected void hideKeyboard() {
        if (activity.getCurrentFocus() != null)
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
