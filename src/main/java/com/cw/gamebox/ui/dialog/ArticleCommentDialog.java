/*
 * A bottom-styled dialog that collects text and posts it either as a new comment on an article or
 * as a reply inside one. Callers open it through showForComment or showForReply, which store the
 * article id, reply targets, region code and mode before showing. onCreate inflates the layout,
 * fills the window and schedules the soft keyboard. Tapping publish checks length and login, then
 * sends the text through submitComment or submitReply, which share one loadingDialog field and, on
 * success, notify the listener, report through ArticleActions, toast and dismiss.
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
import com.cw.gamebox.common.ClickGuard;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.model.ArticleComment;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.ui.report.ArticleActions;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ArticleCommentDialog extends Dialog implements View.OnClickListener {

	/**
	 * Checked in onClick against the raw character count, so 1000 characters pass and 1001 are
	 * rejected.
	 */
	private final int maxLength = 1000;
	/**
	 * Called only after a successful request: replies get back the text that was sent, while
	 * comments get an ArticleComment parsed from the response, or null when the payload is not a
	 * JSONObject.
	 */
	public interface CommentListener {
		void onReplyPublished(long articleId, int ownerId, int parentId, String cont);
		void onCommentPublished(long articleId, ArticleComment cmt);
	}

	private EditText commentEdit;
	private PublicLoadingDialog loadingDialog;
	private View rootView;
	
	/**
	 * The next four fields are overwritten by each showFor call; ownerId and parentId are sent
	 * only in reply mode and are reset to 0 for comments.
	 */
	private long articleId;
	private int ownerId;
	private int parentId;
	private int mode;
	private String regionCode;
	private InputMethodManager inputMethodManager;

	private CommentListener listener;

	/**
	 * onClick treats any mode other than typeReply as a plain comment.
	 */
	private final int typeComment = 0;
	private final int typeReply = 1;
	/**
	 * Kept so that a hint set before onCreate is still applied once the views exist.
	 */
	private String hint = null;
	private String initialText = null;


	public ArticleCommentDialog(Context context, CommentListener listener) {
        super(context, R.style.AlertDialogBottom);
        this.listener = listener;
    }

	public void showForReply(long articleId, int ownerId, int parentId, String regionCode) {
		this.articleId = articleId;
		this.ownerId = ownerId;
		this.parentId = parentId;
		this.mode = typeReply;
		this.regionCode = regionCode;
		this.show();
	}

	public void showForComment(long articleId, String regionCode) {
		this.articleId = articleId;
		this.ownerId = 0;
		this.parentId = 0;
		this.mode = typeComment;
		this.regionCode = regionCode;
		this.show();
	}

	/**
	 * super.show() runs onCreate on the first call, so the view fields are already set when they
	 * are checked here; later shows refocus the box and raise the keyboard again after the same
	 * 500 ms delay.
	 */
	@Override
	@Deprecated
	public void show() {
		super.show();
		if (commentEdit != null && inputMethodManager != null) {
			commentEdit.setFocusable(true);
			commentEdit.setFocusableInTouchMode(true);
			commentEdit.requestFocus();
			final Timer keyboardTimer = new Timer();
			keyboardTimer.schedule(new TimerTask() {
				public void run() {
					inputMethodManager.showSoftInput(commentEdit, 0);
					keyboardTimer.cancel();
				}
			}, 500);
		}
	}

	@Override
	public void dismiss() {
		// Clears the box so the next show starts empty, whether the dialog closes after a publish
		// or after a touch on the root view.
		commentEdit.setText("");
		super.dismiss();
	}

	public void setHint(String hint) {
		this.hint = hint;
		if (commentEdit != null) {
			commentEdit.setHint(hint);
		}
	}

	public void setInitialText(String initialText) {
		this.initialText = initialText;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_article_comment);
		inputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);


		// Both dimensions fill the parent so the root view covers the screen and can receive the
		// touches that close the dialog.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.height = WindowManager.LayoutParams.MATCH_PARENT; // hard code dialog height
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // hard code dialog width
		initViews();
        setCancelable(true);

		if (hint != null) {
			commentEdit.setHint(hint);
		}

		commentEdit.setFocusable(true);
		commentEdit.setFocusableInTouchMode(true);
		commentEdit.requestFocus();

		// The one-shot Timer cancels itself inside run, so its thread ends after the single
		// keyboard request.
		final Timer keyboardTimer = new Timer();
		keyboardTimer.schedule(new TimerTask() {
			public void run() {
				inputMethodManager.showSoftInput(commentEdit, 0);
				keyboardTimer.cancel();
			}
		}, 500);
    }

	private void initViews() {
		rootView = findViewById(R.id.dialog_root);
		commentEdit = (EditText) findViewById(R.id.edit_comment);
		findViewById(R.id.btn_publish).setOnClickListener(this);
		// Any touch that reaches the root view closes the dialog; returning false leaves the event
		// unconsumed.
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ArticleCommentDialog.this.dismiss();
				return false;
			}
		});
	}
	
	/**
	 * Any earlier spinner is cancelled first, so the field only ever tracks the newest one.
	 */
	private void submitComment(final String cont) {
		if (loadingDialog != null) {
			loadingDialog.cancel();
			loadingDialog = null;
		}
		loadingDialog = new PublicLoadingDialog(getContext());
		loadingDialog.show();
		
		// A comment sends three form fields: articleid, cont and regioncode.
		Map<String, String> params = new HashMap<String, String>();
		params.put("articleid", Long.toString(articleId));
		params.put("cont", cont);
		params.put("regioncode", regionCode);

		HttpClient.request(getContext(), ApiUrls.ARTICLE_COMMENT, params, new ResponseCallback() {

			@Override
			public void onSuccess(Object obj, String msg) {
				dismissLoading();
				ArticleComment cmt = null;
				if (obj instanceof JSONObject) {
					cmt = new ArticleComment((JSONObject)obj);
				}
				if (ArticleCommentDialog.this.listener != null) {
					ArticleCommentDialog.this.listener.onCommentPublished(articleId, cmt);
				}
				ArticleActions.onCommentPublished(ArticleCommentDialog.this.getContext(), articleId, regionCode);
				GameBoxApplication.showToast("评论成功");
				ArticleCommentDialog.this.dismiss();
			}

			@Override
			public void onFailure(int errcode, boolean promptError, int errno, String errInfo) {
				dismissLoading();
				LogUtil.e("ArticleCommentDialog", errInfo);
				if (promptError) {
					GameBoxApplication.showToast(errInfo);
				}
			}

			// Clears the field only when the spinner is still showing; otherwise the reference is
			// left as it is.
			private void dismissLoading() {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.cancel();
					loadingDialog = null;
				}
			}
		});
	}
	
	/**
	 * Same flow as submitComment, with ownerid and parentid added to the form and a different
	 * endpoint.
	 */
	private void submitReply(final String cont) {
		if (loadingDialog != null) {
			loadingDialog.cancel();
			loadingDialog = null;
		}
		loadingDialog = new PublicLoadingDialog(getContext());
		loadingDialog.show();
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("articleid", Long.toString(articleId));
		params.put("ownerid", Integer.toString(ownerId));
		params.put("parentid", Integer.toString(parentId));
		params.put("cont", cont);
		params.put("regioncode", regionCode);
		
		HttpClient.request(getContext(), ApiUrls.ARTICLE_REPLY, params, new ResponseCallback() {

			@Override
			public void onSuccess(Object obj, String msg) {
				dismissLoading();
				if (ArticleCommentDialog.this.listener != null) {
					ArticleCommentDialog.this.listener.onReplyPublished(articleId, ownerId, parentId, cont);
				}
				// ArticleActions is told about the reply only when parentId is 0, for example
				// after showForReply(id, 7, 0, code), but not for a nonzero parentId.
				if (parentId == 0) {
					ArticleActions.onReplyPublished(ArticleCommentDialog.this.getContext(), articleId, ownerId, regionCode);
				}
				GameBoxApplication.showToast("回复成功");
				ArticleCommentDialog.this.dismiss();
			}

			@Override
			public void onFailure(int errcode, boolean promptError, int errno, String errInfo) {
				dismissLoading();
				LogUtil.e("ArticleCommentDialog", errInfo);
				if (promptError) {
					GameBoxApplication.showToast(errInfo);
				}
			}
			private void dismissLoading() {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.cancel();
					loadingDialog = null;
				}
			}
		});
	}

    /**
     * ClickGuard can drop rapid repeat taps; checks then run in order: empty text, too long,
     * logged out, and only then the request.
     */
    @Override
    public void onClick(View v) {
		if (!ClickGuard.isClickAllowed()) {
			return;
		}
        int id = v.getId();                           
        if (id == R.id.btn_publish) {  
			// Whitespace-only text has a nonzero length and passes this check; for empty text the
			// keyboard is hidden before the toast appears.
			if (commentEdit.getText().length() == 0) {
				if (inputMethodManager != null) {
					inputMethodManager.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
				}
				GameBoxApplication.showToast("回复不能无内容，帅的人都会写回复哦");
				return;
			}

			if (commentEdit.getText().length() > maxLength) {
				GameBoxApplication.showToast("字数超过限制");
				return;
			}

			UserAccount user = GameBoxApplication.getUserAccount();
			// When logged out, the typed text stays in the box while LoginActivity opens with the
			// same region code.
			if (UserSession.isLoggedOut(getContext()) || user == null) {
				GameBoxApplication.showToast(R.string.tips_please_login);
				LoginActivity.start(getContext(), regionCode);
				return;
			}

			if (mode == typeReply) {
				submitReply(commentEdit.getText().toString());
			} else {
				submitComment(commentEdit.getText().toString());
			}
        }
    }     

}
