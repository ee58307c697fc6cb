/*
 * Runs a two-step reset of the payment password for the logged-in account's bound phone. The first
 * step shows the phone number masked, requests an SMS code and sends the typed code to the server
 * for checking. A successful check swaps in the reset layout, where the new password is entered
 * twice and sent with that same code. The back key and the top-bar back button return from the
 * reset step to the first step instead of closing the page. All three requests share the
 * loadingDialog field, and the resend countdown lives on the AccountHelper singleton.
 */
package com.cw.gamebox.account.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.config.VerifyCodeType;
import com.cw.gamebox.account.timer.VerificationCountdown;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.account.util.AccountHelper;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.common.ClickGuard;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.ui.BaseActivity2;
import com.cw.gamebox.ui.dialog.PublicLoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both steps live in one activity: verificationLayout and resetLayout are toggled, and the
 * visibility of resetLayout is what the back handling reads to decide which step is showing.
 */
public class FindPayPasswordActivity extends BaseActivity2 implements
		View.OnClickListener {
	private View verificationLayout;
	private View resetLayout;
	private AlphaAnimation fadeInAnimation = null;
	private AlphaAnimation fadeOutAnimation = null;
	/**
	 * 绑定的手机号 直接显示，不能编辑
	 */
	private TextView bindingPhoneText;
	private EditText verificationCodeEdit;
	private EditText passwordEdit;
	private EditText confirmPasswordEdit;
	private TextView doneButton;
	private TextView getCodeButton;
	/** 请求时显示的加载对话框 */
	private PublicLoadingDialog loadingDialog;
	private TextView nextButton;
	/** 登录用户基本信息，用于获取用户手机号码 */
	private UserAccount accountInfo;

	@Override
	protected void onRefresh() {

	}

	/**
	 * 从启动Intent中得到的区号
	 */
	private String intentRegionCode = "0";
	/**
	 * 实际使用的区号
	 */
	private String regionCode = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pay_password);
		setPageId("35");
		initTopBar();
		// The extra replaces the default only when the key is present and its value is non-null,
		// so a null value still leaves "0".
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("regioncode")
				&& bundle.getString("regioncode") != null) {
			intentRegionCode = bundle.getString("regioncode");
		}
		regionCode = intentRegionCode;
		// Views must be looked up before the account is read, because bindingPhoneText is filled
		// just below.
		initViews();
		
		// If the stored account JSON fails to parse, accountInfo stays null and the phone label
		// keeps its layout text.
		try {
			accountInfo = new UserAccount(new JSONObject(AccountHelper
					.getAccountJson(FindPayPasswordActivity.this)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (accountInfo != null) {
			String phone = "";
			// Only 11-character numbers are masked, and any other length shows an empty number.
			// For example, "13812345678" with (3, 6) becomes "138******78".
			if (accountInfo.getPhone().length() == 11) {
				phone = maskPhone(accountInfo.getPhone(), 3, 6);
			}
			bindingPhoneText.setText(getString(R.string.binding_phone_has_binding_phone, phone));
		}
		// The countdown is kept on the helper singleton rather than on this page, so it is created
		// only once and outlives this activity; each new page rebinds it to its own code button.
		if(AccountHelper.getInstance(FindPayPasswordActivity.this).verificationCountdown == null){
			AccountHelper.getInstance(FindPayPasswordActivity.this).verificationCountdown = new VerificationCountdown();
		}
		AccountHelper.getInstance(FindPayPasswordActivity.this).verificationCountdown.bindView(getCodeButton);
		
	}

	private void initViews() {
		setTitle(R.string.pay_password_find_tip);
		setCloseButtonVisibility(View.GONE);
		setRightButtonVisibility(View.GONE);
		setCloseButtonVisibility(View.GONE);
		verificationLayout = findViewById(R.id.find_pay_password_verification_layout);
		resetLayout = findViewById(R.id.find_pay_password_reset_layout);
		bindingPhoneText = (TextView) findViewById(R.id.find_pay_password_has_binding_phone_tv);
		verificationCodeEdit = (EditText) findViewById(R.id.find_pay_password_edit_verification_code);
		passwordEdit = (EditText) findViewById(R.id.find_pay_password_edit_password);
		confirmPasswordEdit = (EditText) findViewById(R.id.find_pay_password_edit_confirm_password);
		doneButton = (TextView) findViewById(R.id.find_pay_password_done_btn_tv);
		getCodeButton = (TextView) findViewById(R.id.find_pay_password_get_verification_code);
		nextButton = (TextView) findViewById(R.id.find_pay_password_next_btn_tv);

		// The code and password fields start with the focused background. The confirm field keeps
		// its layout default until focus changes.
		verificationCodeEdit.setBackgroundResource(R.drawable.bg_public_edit_p);
		passwordEdit.setBackgroundResource(R.drawable.bg_public_edit_p);

		// A single listener serves all three fields and swaps between the focused (_p) and
		// unfocused (_n) backgrounds.
		View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					v.setBackgroundResource(R.drawable.bg_public_edit_p);
				} else {
					v.setBackgroundResource(R.drawable.bg_public_edit_n);
				}
			}
		};
		verificationCodeEdit.setOnFocusChangeListener(listener);
		passwordEdit.setOnFocusChangeListener(listener);
		confirmPasswordEdit.setOnFocusChangeListener(listener);

		// This watcher is shared by both password fields and reads both of them rather than s, so
		// typing in either one updates the state. It changes only the background of doneButton;
		// the button stays clickable, and checkPasswords does the real gating.
		TextWatcher passwordTextWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (passwordEdit.getText().length() > 0
						&& confirmPasswordEdit.getText().length() > 0) {
					doneButton
							.setBackgroundResource(R.drawable.bg_public_btn_yellow);
				} else {
					doneButton
							.setBackgroundResource(R.drawable.bg_public_btn_cannot_click_n);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		// This changes only the look of nextButton. An empty code is still rejected by
		// checkVerificationCode on click.
		TextWatcher verificationCodeTextWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (verificationCodeEdit.getText().length() > 0) {
					nextButton
							.setBackgroundResource(R.drawable.bg_public_btn_yellow);
				} else {
					nextButton
							.setBackgroundResource(R.drawable.bg_public_btn_cannot_click_n);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};

		passwordEdit.addTextChangedListener(passwordTextWatcher);
		confirmPasswordEdit.addTextChangedListener(passwordTextWatcher);
		verificationCodeEdit.addTextChangedListener(verificationCodeTextWatcher);
		nextButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);
	}

	protected void setListeners() {

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first ACTION_DOWN of the back key is handled here; repeats and key-ups go to
		// the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			// On the reset step, back slides back to code entry and consumes the event. On the
			// first step, the default handling runs.
			if (resetLayout.getVisibility() == View.VISIBLE) {
				showVerificationStep();
				return true;
			} else {
				return super.dispatchKeyEvent(event);
			}

		}
		return super.dispatchKeyEvent(event);
	}

	protected void closePage() {
		this.finish();
	}

	protected void onDataLoaded() {

	}

	/**
	 * 发送验证码。
	 * 
	 * @param phone
	 *            绑定的手机号
	 * @param smsType
	 *            验证码类型
	 */
	private void sendVerificationCode(String phone, final VerifyCodeType smsType) {
		// The send is skipped while isNetworkUnavailable() is true, so repeated taps during a request do
		// not queue more requests.
		if (isNetworkUnavailable()) {
			return;
		}

		// The phone number sent here is the unmasked one from accountInfo, not the masked text
		// that is displayed.
		Map<String, String> map = new HashMap<String, String>();
		map.put("regioncode", regionCode);
		map.put("phone", phone);
		map.put("type", smsType.code);
		
		// Any earlier dialog is cancelled first, so the field only ever tracks the dialog of the
		// latest request.
		if (loadingDialog != null) {
			loadingDialog.cancel();
			loadingDialog = null;
		}
		
		loadingDialog = new PublicLoadingDialog(this);
		loadingDialog.show();
		HttpClient.request(this, ApiUrls.SEND_PAY_CODE, map,
				new ResponseCallback() {

					@Override
					public void onSuccess(Object response, String info) {
						dismissLoading();
						// The resend countdown starts only after the server confirms the send, so
						// a failed send leaves the button available at once.
						AccountHelper.getInstance(FindPayPasswordActivity.this).verificationCountdown.start();
						AccountHelper
								.showToast(
										FindPayPasswordActivity.this,
										R.string.string_get_verification_code_success);
					}

					@Override
					public void onFailure(int code, boolean isCustomMsg,
							int errorType, String errorMessage) {
						dismissLoading();
						LogUtil.e("FindPayPasswordActivity", errorMessage);
						// When isCustomMsg is true, the server's own message is shown; otherwise a
						// generic failure string is shown.
						if (isCustomMsg) {
							AccountHelper.showToast(
									FindPayPasswordActivity.this, errorMessage);
						} else {
							AccountHelper
									.showToast(
											FindPayPasswordActivity.this,
											R.string.string_get_verification_code_failue);
						}
					}

					private void dismissLoading() {
						// The dialog is cancelled only while it is showing and the activity is not
						// finishing. In any other case the field is left as is.
						if (loadingDialog != null && loadingDialog.isShowing()
								&& !isFinishing()) {
							loadingDialog.cancel();
							loadingDialog = null;
						}
					}
				});
	}
	/**
	 * 验证验证码。
	 * 
	 * @param phone
	 *            绑定的手机号
	 * @param validateCode
	 *            输入的验证码
	 */
	private void verifyVerificationCode(String phone, String validateCode) {
		if (isNetworkUnavailable()) {
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("regioncode", regionCode);
		map.put("phone", phone);
		// This request only checks the code, and the code stays in verificationCodeEdit so the
		// reset request can send it again.
		map.put("validatecode", validateCode);
		
		if (loadingDialog != null) {
			loadingDialog.cancel();
			loadingDialog = null;
		}
		loadingDialog = new PublicLoadingDialog(this);
		loadingDialog.show();
		HttpClient.request(this, ApiUrls.VERIFY_PAY_CODE, map,
				new ResponseCallback() {

					@Override
					public void onSuccess(Object response, String info) {
						dismissLoading();
						// Moving to the reset step happens only after the server accepts the code.
						showResetStep();
					}

					@Override
					public void onFailure(int code, boolean isCustomMsg,
							int errorType, String errorMessage) {
						dismissLoading();
						LogUtil.e("FindPayPasswordActivity", errorMessage);
						// Failures without a custom message are only logged here, so the user sees
						// nothing beyond the dialog closing.
						if (isCustomMsg) {
							AccountHelper.showToast(
									FindPayPasswordActivity.this, errorMessage);
						}
						
					}
					
					private void dismissLoading() {
						if (loadingDialog != null && loadingDialog.isShowing()
								&& !isFinishing()) {
							loadingDialog.cancel();
							loadingDialog = null;
						}
					}
				});
	}
	/**
	 * 重置密码。
	 * 
	 * @param phone
	 *            绑定的手机号
	 * @param validateCode
	 *            输入的验证码
	 * @param password
	 *            输入的密码
	 */
	private void resetPayPassword(String phone, String validateCode,
			String password) {
		if (isNetworkUnavailable()) {
			return;
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("regioncode", regionCode);
		map.put("phone", phone);
		map.put("validatecode", validateCode);
		// The code and password are sent together, so the server checks the code again at reset
		// time.
		map.put("password", password);
		
		if (loadingDialog != null) {
			loadingDialog.cancel();
			loadingDialog = null;
		}
		loadingDialog = new PublicLoadingDialog(this);
		loadingDialog.show();
		HttpClient.request(this, ApiUrls.RESET_PAY_PASSWORD, map,
				new ResponseCallback() {

					@Override
					public void onSuccess(Object response, String info) {
						dismissLoading();
						AccountHelper.showToast(FindPayPasswordActivity.this, "设置支付密码成功");
						// On success the page finishes right after the toast, with no return to
						// the first step.
						closePage();
					}

					@Override
					public void onFailure(int code, boolean isCustomMsg,
							int errorType, String errorMessage) {
						dismissLoading();
						LogUtil.e("FindPayPasswordActivity", errorMessage);
						if (isCustomMsg) {
							AccountHelper.showToast(
									FindPayPasswordActivity.this, errorMessage);
						}else{
							AccountHelper.showToast(FindPayPasswordActivity.this, R.string.string_network_error);
						}
					}

					private void dismissLoading() {
						if (loadingDialog != null && loadingDialog.isShowing()
								&& !isFinishing()) {
							loadingDialog.cancel();
							loadingDialog = null;
						}
					}
				});
	}
	
	/**
	 * 检查验证码的合法性，即是否为空
	 * 
	 * @return 合法性，合法返回true，否则false
	 */
	private boolean checkVerificationCode() {
		// Only emptiness is checked here, so a code made of spaces passes. On failure, the field's
		// hint becomes the error text.
		if (verificationCodeEdit.getText() == null
				|| verificationCodeEdit.getText().toString().length() == 0) {
			showFieldError(verificationCodeEdit,
					verificationCodeEdit.getHint());
			shakeField(verificationCodeEdit);
			return false;
		}
		return true;
	}

	/**
	 * 检查密码和重复密码的合法性
	 * 
	 * @return 合法性，合法返回true，否则false
	 */
	private boolean checkPasswords() {
		// The checks run in a fixed order and stop at the first failure, so only one field shows
		// an error at a time. The length limit is 6 to 20 inclusive: "abc12" fails, and "abc123"
		// confirmed as "abc124" fails the match on the confirm field.
		if (passwordEdit.getText() == null
				|| passwordEdit.getText().toString().length() == 0) {
			showFieldError(passwordEdit, passwordEdit.getHint());
			shakeField(passwordEdit);
			return false;
		} else if (passwordEdit.getText().toString().length() < 6
				|| passwordEdit.getText().toString().length() > 20) {
			showFieldError(passwordEdit,
					getText(R.string.find_password_edit_password_error_lenght));
			shakeField(passwordEdit);
			return false;
		}

		if (confirmPasswordEdit.getText() == null
				|| confirmPasswordEdit.getText().toString().length() == 0) {
			showFieldError(confirmPasswordEdit, confirmPasswordEdit.getHint());
			shakeField(confirmPasswordEdit);
			return false;
		}
		if (!confirmPasswordEdit.getText().toString()
				.equals(passwordEdit.getText().toString())) {
			showFieldError(
					confirmPasswordEdit,
					getText(R.string.find_password_edit_password_error_match));
			shakeField(confirmPasswordEdit);
			return false;
		}
		return true;
	}

	/**
	 * 显示验证手机号的界面
	 */
	private void showVerificationStep() {
		// Each layout's animation is cleared before the new slide is attached, so a slide still
		// running from a quick earlier switch does not carry on. The slide plays when the changed
		// visibility is next drawn.
		verificationLayout.clearAnimation();
		verificationLayout.setAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_left_in));
		verificationLayout.setVisibility(View.VISIBLE);
		resetLayout.clearAnimation();
		resetLayout.setAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_right_out));
		resetLayout.setVisibility(View.GONE);
	}

	/**
	 * 显示重置密码的界面
	 */
	private void showResetStep() {
		// This is the mirror of showVerificationStep. Because it runs from a network callback, it
		// assumes the activity's views still exist.
		verificationLayout.clearAnimation();
		verificationLayout.setAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_left_out));
		verificationLayout.setVisibility(View.GONE);
		resetLayout.clearAnimation();
		resetLayout.setAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_right_in));
		resetLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示文本编辑框中的错误提示
	 * 
	 * @param textView
	 *            文本编辑框
	 * @param hint
	 *            错误提示
	 */
	private void showFieldError(TextView textView, CharSequence hint) {
		// The whole hint is coloured red, from index 0 to its length, before it is handed to
		// setError.
		ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
		SpannableStringBuilder ssbuilder = new SpannableStringBuilder(hint);
		ssbuilder.setSpan(fgcspan, 0, hint.length(), 0);
		textView.setError(ssbuilder);
		// Moving focus here also fires the shared focus listener, which gives the field its
		// focused background.
		textView.requestFocus();
	}

	@Override
	protected void onBackClick() {
		// The top-bar back path closes the page outright, whatever step is showing, unlike the
		// back key and the onClick branch.
		if (!ClickGuard.isClickAllowed()) {
			return;
		}
		closePage();
	}

	@Override
	public void onClick(View v) {
		// Every click goes through ClickGuard first, so a click that it rejects is dropped without
		// any feedback.
		if (!ClickGuard.isClickAllowed()) {
			return;
		}
		// When the top-bar back or title views deliver clicks to this listener, they follow the
		// same step-aware rule as the back key.
		if (v.getId() == R.id.btn_public_topbar_back
				|| v.getId() == R.id.topbar_title) {
			if (resetLayout.getVisibility() == View.VISIBLE) {
				showVerificationStep();
			} else {
				this.closePage();
			}
		} else if (v.equals(nextButton)) {
			// The phone comes from accountInfo, not from the label, so a null accountInfo is not
			// guarded against on these paths.
			if (checkVerificationCode()) {
				verifyVerificationCode(
						accountInfo.getPhone(),
						verificationCodeEdit.getText().toString());
			}
		} else if (v.equals(doneButton)) {
			if (checkPasswords()) {
				resetPayPassword(accountInfo.getPhone(),
						verificationCodeEdit.getText().toString(),
						passwordEdit.getText().toString());
			}
		} else if (v.getId() == R.id.find_pay_password_get_verification_code) {
			sendVerificationCode(accountInfo.getPhone(),VerifyCodeType.FORGOT_PAY_PASSWORD);
		}
	}

	/**
	 * 按要求隐藏电话号码
	 * 
	 * @param phone
	 *            输入的电话号码
	 * @param left
	 *            隐藏时,保留手机号码开始位数
	 * @param right
	 *            隐藏时,用*代替的位数
	 * @return 隐藏后的电话号码，参数不合法时返回空字符串
	 */
	public static String maskPhone(String phone, int left, int right) {
		// The first left characters are kept, the next right characters become '*', and the rest
		// are kept. The result is "" for a null phone, for a phone shorter than left+right, or
		// when either count is not positive.
		StringBuilder sb = new StringBuilder();
		if (phone != null && phone.length() >= (left + right) && left > 0
				&& right > 0) {
			for (int i = 0; i < phone.length(); i++) {
				char c = phone.charAt(i);
				if (left <= i && i < (left + right)) {
					c = '*';
				}
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * 抖动输入框
	 * 
	 * @param field
	 *            要抖动的输入框
	 */
	public void shakeField(EditText field) {
		// Five cycles are used. setAnimation only schedules the shake, which takes effect when the
		// field is next drawn.
		Animation shakeAnim = createShakeAnimation(5);

		field.setAnimation(shakeAnim);
	}

	/**
	 * 创建Shake动画
	 * 
	 * @param counts
	 *            抖动次数
	 * @return 抖动动画
	 */
	public static Animation createShakeAnimation(int counts) {
		// The sine shape of CycleInterpolator swings the offset between -10 and +10 pixels on x.
		// With counts 5 over 500 ms, each back-and-forth takes about 100 ms.
		Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
		translateAnimation.setInterpolator(new CycleInterpolator(counts));
		translateAnimation.setDuration(500);
		return translateAnimation;
	}
}
