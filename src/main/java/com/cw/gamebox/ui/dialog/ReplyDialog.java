/*
 * Shows a full-screen, bottom-styled reply box and publishes its text to the reply endpoint.
 * Callers pass the target ids and region through showWithTarget, which stores them and then shows
 * the dialog. onCreate wires up the views and opens the keyboard after a delay. Tapping publish
 * checks the length and the login state, then submitReply posts the stored ids with the text while
 * a loading dialog is shown. On success it notifies the OnReplyListener and dismisses, and dismiss
 * clears the field so the next showing starts empty.
 */
package com.cw.gamebox.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.common.ClickGuard;
import cn.mibetia.common.utility.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ReplyDialog extends Dialog implements View.OnClickListener {

    private int appId;
    private int ownerId;
    private int parentId;
    private String regionCode;
    /**
     * onClick checks the reply length against this limit: 1000 characters is accepted, while 1001
     * shows a toast and sends no request.
     */
    private final int maxLength = 1000;
    private EditText replyEdit;
    private View rootView;
    private PublicLoadingDialog loadingDialog;
    private OnReplyListener listener;
    private InputMethodManager inputManager;

    /**
     * Kept so that a hint set before onCreate still applies; onCreate copies it into the edit
     * field once the field exists.
     */
    private String hint = null;

    public ReplyDialog(Context context, OnReplyListener listener) {
        super(context, R.style.AlertDialogBottom);
        this.listener = listener;
    }

    /**
     * The four values are stored before show because submitReply reads them when it sends the
     * request; calling plain show reuses whatever target was stored last.
     */
    public void showWithTarget(int appId, int ownerId, int parentId, String regionCode) {
        this.appId = appId;
        this.ownerId = ownerId;
        this.parentId = parentId;
        this.regionCode = regionCode;
        show();
    }

    @Override
    @Deprecated
    public void show() {
        super.show();
        // Dialog.show runs onCreate only on the first showing, so this block repeats the focus
        // request and the delayed keyboard for every later showing.
        if (replyEdit != null && inputManager != null) {
            replyEdit.setFocusable(true);
            replyEdit.setFocusableInTouchMode(true);
            replyEdit.requestFocus();
            // The Timer runs its task on a background thread after 500 ms, which lets the window
            // attach before showSoftInput. The task cancels its own timer so that thread ends
            // after one run.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    inputManager.showSoftInput(replyEdit, 0);
                    timer.cancel();
                }
            }, 500);
        }
    }

    @Override
    public void dismiss() {
        // The success callback, the root touch and Dialog.cancel all come through here, so typed
        // text never carries over to the next showing.
        replyEdit.setText("");
        super.dismiss();
    }

    public void setHint(String hint) {
        this.hint = hint;
        if (replyEdit != null) {
            replyEdit.setHint(hint);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reply);
        inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window is stretched to fill the screen so that rootView covers it and can catch
        // touches outside the input area.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        initViews();
        setCancelable(true);
        if (hint != null) {
            replyEdit.setHint(hint);
        }
        replyEdit.setFocusable(true);
        replyEdit.setFocusableInTouchMode(true);
        replyEdit.requestFocus();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                inputManager.showSoftInput(replyEdit, 0);
                timer.cancel();
            }
        }, 500);
    }

    private void initViews() {
        rootView = findViewById(R.id.dialog_root);
        replyEdit = findViewById(R.id.edit_reply);
        findViewById(R.id.btn_publish).setOnClickListener(this);

        // Any touch that reaches the root layout closes the dialog. Returning false leaves the
        // event unconsumed.
        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });
    }

    /**
     * Any spinner left from an earlier submit is cancelled and replaced, so only one loading
     * dialog is on screen at a time.
     */
    private void submitReply(final String content) {
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        loadingDialog = new PublicLoadingDialog(getContext());
        loadingDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("appid", Integer.toString(appId));
        params.put("ownerid", Integer.toString(ownerId));
        params.put("parentid", Integer.toString(parentId));
        params.put("content", content);
        params.put("regioncode", regionCode);
        HttpClient.request(getContext(), ApiUrls.PUBLISH_REPLY, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object data, String subCode) {
                dismissLoading();
                if (listener != null) {
                    // The listener gets the same content string that was sent, together with the
                    // stored target ids.
                    listener.onReplyPublished(appId, ownerId, parentId, content);
                }
                GameBoxApplication.showToast("回复成功");
                ReplyDialog.this.dismiss();
            }

            @Override
            public void onFailure(int code, boolean showError, int showMode, String errMsg) {
                dismissLoading();
                LogUtil.e("ReplyDialog", errMsg);
                if(showError) {
                    GameBoxApplication.showToast(errMsg);
                }
            }

            // The spinner is released only if it is still showing; if it was already closed, the
            // reference stays until the next submit replaces it.
            private void dismissLoading() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                    loadingDialog = null;
                }
            }
        });
    }

    public interface OnReplyListener {
        void onReplyPublished(int appId, int ownerId, int parentId, String content);
    }

    @Override
    public void onClick(View v) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        if (v.getId() == R.id.btn_publish) {
            // Checks run in order: empty, then too long, then login. An empty field also hides the
            // keyboard before the toast.
            if (replyEdit.getText().length() == 0) {
                if (inputManager != null) {
                    inputManager.hideSoftInputFromWindow(replyEdit.getWindowToken(), 0);
                }
                GameBoxApplication.showToast("回复不能无内容，帅的人都会写回复哦");
                return;
            }
            if (replyEdit.getText().length() > maxLength) {
                GameBoxApplication.showToast("字数超过限制");
                return;
            }
            UserAccount user = GameBoxApplication.getUserAccount();
            // Both the session check and a cached account are required. If either fails, the user
            // goes to LoginActivity with the region code, and the typed text stays because the
            // dialog is not dismissed.
            if (UserSession.isLoggedOut(getContext()) || user == null) {
                GameBoxApplication.showToast(R.string.tips_please_login);
                LoginActivity.start(getContext(), regionCode);
            } else {
                submitReply(replyEdit.getText().toString());
            }
        }
    }

}
