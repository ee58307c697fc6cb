/*
 * Lets a user write a short comment on a dynamic identified by an integer id and post it to the
 * DYNAMIC_COMMENT endpoint. open stores a static callback and starts the page with the id and
 * region code. onCreate reads them, restores any saved draft for that id into the input and shows
 * the keyboard after a delay. The send button's colour and clickability follow whether the input
 * is empty. On send, login and length are checked, and a successful post clears the draft,
 * notifies the static callback and leaves the page.
 */
package com.cw.gamebox.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.common.EditTextLengthLimiter;
import com.cw.gamebox.common.KeyboardUtils;
import com.example.ewansocialsdk.util.StringUtils;
import com.cw.gamebox.ui.base.BaseActivity;
import com.cw.gamebox.ui.dialog.PublicLoadingDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DynamicDoCommentActivity extends BaseActivity.SlideBaseActivity implements View.OnClickListener
{
	
	/**
	 * Defaults to "0" when the launching intent carries no region code; it is sent with the
	 * comment and passed to the login page.
	 */
	private String regionCode = "0";
	// Unsent comment drafts, kept per dynamic id while the page is closed
	private static Map<Integer, String> pendingComments = new HashMap<Integer, String>();
	
	private EditText commentEdit;
	private TextView lengthText;
	private TextView sendButton;
	private PublicLoadingDialog loadingDialog;
	
	private int dynamicId;
	
	/**
	 * Returns the stored text for the id, or null when nothing is stored for it.
	 */
	private static String getPendingComment(int dynamicId)
	{
		if (pendingComments != null && pendingComments.containsKey(dynamicId))
		{
			return pendingComments.get(dynamicId);
		}
		return null;
	}
	
	/**
	 * Stores the text for the id, replacing any earlier entry for the same id.
	 */
	private static void putPendingComment(int dynamicId, String content)
	{
		if (pendingComments != null)
		{
			if (pendingComments.containsKey(dynamicId))
			{
				pendingComments.remove(dynamicId);
			}
			pendingComments.put(dynamicId, content);
		}
	}
	
	private static void removePendingComment(int dynamicId)
	{
		if (pendingComments != null)
		{
			if (pendingComments.containsKey(dynamicId))
			{
				pendingComments.remove(dynamicId);
			}
		}
	}
	
	public interface CommentPostedListener
	{
		public void onCommentPosted(String commentValue, int dynamicId);
	}
	
	/**
	 * Static, so only the listener from the most recent open call is kept; it is invoked from the
	 * success callback in sendComment.
	 */
	private static CommentPostedListener commentListener;
	
	/**
	 * Passes the id and region code as extras that onCreate reads back; the zero transition
	 * arguments suppress the opening animation, matching finish.
	 */
	public static void open(final Activity activity, int dynamicId, String regionCode, CommentPostedListener listener)
	{
		commentListener = listener;
		
		Intent intent = new Intent(activity, DynamicDoCommentActivity.class);
		intent.putExtra("DynamicIDKey", dynamicId);
		intent.putExtra("regioncode", regionCode);
		
		activity.startActivity(intent);
		activity.overridePendingTransition(0, 0);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_dynamic_docomment);
		
		Intent intent = getIntent();
		Bundle params = intent.getExtras();
		if (params != null)
		{
			// A missing or null region code keeps the "0" default; a missing id leaves dynamicId
			// at 0, which then also becomes the key used for drafts.
			if (params.containsKey("regioncode") && params.getString("regioncode") != null)
			{
				regionCode = params.getString("regioncode");
			}
			if (params.containsKey("DynamicIDKey"))
			{
				dynamicId = params.getInt("DynamicIDKey");
			}
		}
		
		commentEdit = (EditText) findViewById(R.id.dynamic_comment_edit);
		lengthText = (TextView) findViewById(R.id.dynamic_comment_txt_lenght);
		sendButton = (TextView) findViewById(R.id.dynamic_comment_send);
		sendButton.setOnClickListener(this);
		View emptyLayout = findViewById(R.id.dynamic_comment_empty);
		// Touching the area outside the input hides the keyboard and closes the page; returning
		// false leaves the touch unconsumed.
		emptyLayout.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				KeyboardUtils.hideKeyboard(DynamicDoCommentActivity.this);
				
				BaseActivity.finishToMain();
				return false;
			}
		});
		
		// Two watchers run on each edit: the limiter first, then the one below that updates the
		// button and the counter.
		commentEdit.addTextChangedListener(new EditTextLengthLimiter(commentEdit));
		commentEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				// Empty text greys out and disables send, and any text turns it yellow and enables
				// it. The counter shows the length against 15, for example "7/15"; isCommentValid
				// rejects more than 15 characters, so at "16/15" send does nothing.
				int currentLength;
				if (commentEdit.getText() == null || commentEdit.getText().toString() == null || commentEdit.getText().toString().length() == 0)
				{
					sendButton.setBackgroundResource(R.drawable.bg_public_btn_gray);
					sendButton.setClickable(false);
					
					currentLength = 0;
				}
				else
				{
					sendButton.setBackgroundResource(R.drawable.bg_public_btn_yellow);
					sendButton.setClickable(true);
					
					String inputString = commentEdit.getText().toString();
					currentLength = inputString == null ? 0 : inputString.length();
				}
				lengthText.setText(currentLength + "/15");
			}
		});
		
		// Restoring the text fires the watcher above, and the cursor is placed at the end of the
		// restored text.
		String pendingComments = getPendingComment(dynamicId);
		if (pendingComments != null)
		{
			commentEdit.setText(pendingComments);
			commentEdit.setSelection(pendingComments.length());
		}
		
		// Repeats the watcher's button check because with no draft setText is not called and the
		// watcher never fires.
		if (commentEdit.getText() == null || commentEdit.getText().toString() == null || commentEdit.getText().toString().length() == 0)
		{
			sendButton.setBackgroundResource(R.drawable.bg_public_btn_gray);
			sendButton.setClickable(false);
		}
		else
		{
			sendButton.setBackgroundResource(R.drawable.bg_public_btn_yellow);
			sendButton.setClickable(true);
		}
		
		commentEdit.setFocusable(true);
		commentEdit.setFocusableInTouchMode(true);
		commentEdit.requestFocus();
		// The keyboard is requested once, 500 ms later, and the timer is cancelled inside its only
		// task so its thread ends.
		final Timer keyboardTimer = new Timer();
		keyboardTimer.schedule(new TimerTask()
		{
			
			@Override
			public void run()
			{
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				
				inputManager.showSoftInput(commentEdit, 0);
				keyboardTimer.cancel();
			}
		}, 500);
	}
	
	@Override
	public void finish()
	{
		super.finish();
		overridePendingTransition(0, 0);
	}
	
	@Override
	protected void onDestroy()
	{
		// Only a non-empty draft is stored, keyed by the dynamic id, so reopening the same dynamic
		// restores it. An empty field removes any stored draft.
		if (commentEdit.getText() != null && commentEdit.getText().toString() != null)
		{
			String pendingString = commentEdit.getText().toString();
			if (!StringUtils.isEmpty(pendingString))
			{
				putPendingComment(dynamicId, pendingString);
			}
			else
			{
				removePendingComment(dynamicId);
			}
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v)
	{
		submitComment();
	}
	
	/**
	 * Valid only for 1 to 15 characters; an invalid comment is dropped without any message.
	 */
	private boolean isCommentValid()
	{
		if (commentEdit.getText() == null)
		{
			return false;
		}
		if (commentEdit.getText().toString().length() == 0)
		{
			return false;
		}
		if (commentEdit.getText().toString().length() > 15)
		{
			return false;
		}
		return true;
	}
	
	private void submitComment()
	{
		// When logged out, the text stays in the field, so onDestroy still stores it as a draft.
		if (UserSession.isLoggedOut(this))
		{
			GameBoxApplication.showToast(R.string.tips_please_login);
			LoginActivity.start(this, regionCode);
			return;
		}
		
		if (isCommentValid())
		{
			sendComment(commentEdit.getText().toString(), dynamicId);
		}
	}
	
	private void sendComment(final String content, final int dynamicId)
	{
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("dynid", Integer.toString(dynamicId));
		paramsMap.put("cont", content);
		paramsMap.put("regioncode", regionCode);
		// Any dialog left from an earlier send is cancelled before a new one is shown, so only one
		// is referenced.
		if (loadingDialog != null)
		{
			loadingDialog.cancel();
			loadingDialog = null;
		}
		loadingDialog = new PublicLoadingDialog(this);
		loadingDialog.show();
		
		HttpClient.request(this, ApiUrls.DYNAMIC_COMMENT, paramsMap, new ResponseCallback()
		{
			@Override
			public void onSuccess(Object object, String code)
			{
				hideLoading();
				
				KeyboardUtils.hideKeyboard(DynamicDoCommentActivity.this);
				
				GameBoxApplication.showToast("评论成功");
				// Clearing the field before leaving makes onDestroy take its empty branch, so the
				// posted text is not stored again as a draft.
				commentEdit.setText("");
				removePendingComment(dynamicId);
				
				if (commentListener != null)
				{
					// Receives the text that was sent, not the field content, which is now empty.
					commentListener.onCommentPosted(content, dynamicId);
				}
				
				BaseActivity.finishToMain();
			}
			
			@Override
			public void onFailure(int type, boolean isErrorMsgValid, int errorCode, String message)
			{
				hideLoading();
				
				// Uses the server message when it is marked valid, otherwise a fixed retry toast;
				// the page stays open with the text intact.
				if (isErrorMsgValid)
				{
					GameBoxApplication.showToast(message);
				}
				else
				{
					GameBoxApplication.showToast("评论失败,请重试");
				}
			}
			
			// Skipped while the page is finishing, in which case the dialog reference is kept.
			private void hideLoading()
			{
				if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing())
				{
					loadingDialog.cancel();
					loadingDialog = null;
				}
			}
		});
	}
	
}
