/*
 * Pop-up that asks for a captcha code. On creation it requests a captcha image, and tapping the
 * image requests a new one. On submit, a non-empty input is handed to a static
 * StringResultListener and the pop-up closes. Cancel closes it without calling the listener. The
 * listener is cleared in onDestroy, so a caller must call setListener before each launch.
 */
package com.cw.gamebox.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.account.PacketConfig;
import com.cw.gamebox.ui.base.TrackedActivity;

import java.util.HashMap;
import java.util.Map;

public class RegisterVerficationCodePopupActivity extends TrackedActivity implements View.OnClickListener{
	/**
	 * Static, so it must be set before the activity starts, and it outlives any single instance
	 * until onDestroy clears it.
	 */
	private static StringResultListener listener;
	
	private TextView titleView;
	private TextView contentText;
	private View contentLayout;
	private View inputLayout;
	private EditText inputEdit;

	ImageView validCodeImage;
	private TextView cancelButton;
	private TextView submitButton;
	

    /**
     * Replaces any previously set listener. A null argument means submit only closes the pop-up.
     */
    public static void setListener(StringResultListener l) {
		listener = l;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_giftpack_receive_popup);
        this.setPageId("15");
        
        // Sets height and width to MATCH_PARENT on the window's attribute object.
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        
    	bindViews();
    	setupViews();
	}

	/**
	 * Drops the static listener so a later pop-up does not call a listener left over from this
	 * one.
	 */
	@Override
	protected void onDestroy() {
		if (listener != null) {
			listener = null;
		}
		
		super.onDestroy();
	}

	private void bindViews() {
    	cancelButton = (TextView) findViewById(R.id.popup_btn_cancle);
    	submitButton = (TextView) findViewById(R.id.popup_btn_submit);
    	contentLayout = findViewById(R.id.popup_content_layout);
    	titleView = (TextView) findViewById(R.id.popup_title);
    	contentText = (TextView) findViewById(R.id.popup_content);
    	inputLayout = findViewById(R.id.popup_input_layout);
    	validCodeImage = (ImageView) findViewById(R.id.popup_validcode);
    	inputEdit = (EditText) findViewById(R.id.popup_edit);
	}
	
	/**
	 * Clears the input and requests a fresh captcha, then makes the content, input and captcha
	 * image visible and fills in the fixed prompt and button texts.
	 */
	private void setupViews() {
		this.inputEdit.setText("");
		requestValidCode();
		
		this.titleView.setText("验证码");
		this.contentLayout.setVisibility(View.VISIBLE);
		this.inputLayout.setVisibility(View.VISIBLE);
		this.validCodeImage.setVisibility(View.VISIBLE);
		
		this.contentText.setText("请输入验证码");
		this.inputEdit.setHint("请输入左边验证码");
		this.cancelButton.setText("放弃");
		
		this.submitButton.setText("确定");
	}

	/**
	 * Sends request code CODE_110024 with type "1", with this activity as context and listener of
	 * CaptchaRequestCallback.
	 */
	private void requestValidCode() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "1");

		CaptchaRequestCallback hCallback = new CaptchaRequestCallback(this, this, PacketConfig.CODE_110024, params);
	}
    
    /**
     * Only emptiness is checked; the input's length and characters are left to the receiver of the
     * result.
     */
    private boolean checkInput (String errorString) {
		CharSequence errorMessage = errorString;
		
		if (inputEdit.getText() == null || inputEdit.getText().toString().length() == 0) {
			showFieldError(inputEdit, errorMessage);
			
			return false;
		} 
		
		return true;
    }

	/**
	 * Shows the message in red as the field's error and focuses the field.
	 */
	private static void showFieldError (TextView target, CharSequence error) {
		ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
		SpannableStringBuilder ssbuilder = new SpannableStringBuilder(error);
		ssbuilder.setSpan(fgcspan, 0, error.length(), 0);
		
		target.setError(ssbuilder);
		target.requestFocus();
	}
	
	@Override
	public void onClick(View v) {
		// Submit calls the listener only when checkInput passes; on empty input the pop-up stays
		// open with the error shown.
		if (v.getId() == R.id.popup_validcode) {
			requestValidCode();
		} else if (v.getId() == R.id.popup_btn_cancle) {
			onBackPressed();
		} else if (v.getId() == R.id.popup_btn_submit && checkInput("请输入验证码")) {
			if (listener != null) {
				listener.onResult(inputEdit.getText().toString());
			}
			
			onBackPressed();
		}
	}
}
