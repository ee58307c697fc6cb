/*
 * Shows a recharge amount chooser. On create, and on resume when the session token has changed, it
 * either opens the login page (no token) or requests the region's amount list, then may prompt
 * phone binding followed by real-name certification. A successful response fills up to four preset
 * buttons with type-3 bill items and stores min/max and sorted discount tiers for the
 * custom-amount dialog. A preset tap or a valid custom amount goes to PayManager together with the
 * extend key and the extraInfo from the last response. The requesting flag pairs startRequest with
 * the callback's finishRequest so the loading view hides only after a reply.
 */
package com.cw.gamebox.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.account.activity.BindingPhoneActivity;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.net.api.ApiUrls;
import app.net.http.ErrorCodes;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.common.ClickGuard;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.model.AmountInfo;
import com.cw.gamebox.pay.core.PayCallback;
import com.cw.gamebox.pay.core.PayManager;
import com.cw.gamebox.ui.dialog.UniversalTwoHorBtnDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 选择充值金额页面
 */
public class ChooseAmountActivity extends BaseActivity2 implements View.OnClickListener, PayCallback {
	private View[] amountButtons;
	private TextView[] amountTexts, amountTipTexts;
	private TextView consumptionRemindText;
	private View inputAmountButton;
	
	// 输入金额编辑框
	private InputAmountDialog inputAmountDialog;
	// 实名认证Dialog
	private UniversalTwoHorBtnDialog certificationDialog;
	// 绑定手机Dialog
	private UniversalTwoHorBtnDialog bindPhoneDialog;
	
	/**
	 * Replaced on every response. The input dialog's loop stops at the first tier whose threshold
	 * exceeds the amount, so it relies on this list being in ascending threshold order.
	 */
	private List<AmountInfo.DiscountTier> discountTiers = new ArrayList<AmountInfo.DiscountTier>();
	/**
	 * Holds only the type-3 items of the latest response; index i fills amountButtons[i].
	 */
	private List<AmountInfo.BillItem> billItems = new ArrayList<AmountInfo.BillItem>();
	
	// 参数
	private int payChannel = 0, minAmount, maxAmount;
	/**
	 * regionCode stays "0" when the intent has no usable value. extraInfo is overwritten by each
	 * successful response and forwarded to payment and the consumption-remind page. userToken is
	 * the token seen at the last check, which onResume compares to detect an account switch.
	 */
	private String paymentExtendKey = "", regionCode = "0", extraInfo = "0", userToken;
	
	// 标注是否在请求金额
	private boolean requesting = false;
	
	// 是否做过登录检测
	private boolean firstResumeDone = false,
			certificationDialogShown = false,
			bindPhoneDialogShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_amount);
		setPageId("28");

		setTopBarLineVisibility(8);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A null regioncode extra keeps the default, while paymentextendkey is taken as given
			// whenever the key exists.
			if (extras.containsKey("regioncode") && extras.getString("regioncode") != null) {
				regionCode = extras.getString("regioncode");
			}
			if (extras.containsKey("paymentextendkey")) {
				paymentExtendKey = extras.getString("paymentextendkey");
			}
		}

		initViews();

		userToken = UserSession.getToken(this);
		// With no token no request is made; after the login page returns, onResume sees a
		// different token and does the request and prompts there.
		if (TextUtils.isEmpty(userToken)) {
			GameBoxApplication.showToast(R.string.tips_please_login);
			LoginActivity.start(this, regionCode);
		} else {
			// onResume has not run yet at this point, so the flag is still false and the loading
			// view is shown.
			if (!firstResumeDone) {
				showLoading();
			}
			
			startRequest();
			
			UserAccount account = GameBoxApplication.getUserAccount();
			// 进入页面时判断是否需要绑定手机号或实名认证
			if (!showBindPhoneDialog(account)) {
				showCertificationDialog(account);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		UserAccount account = GameBoxApplication.getUserAccount();
		// A token differing from the recorded one means a login or an account switch happened
		// while this page was in the background.
		if (!userToken.equals(UserSession.getToken(this))) {
			// 账号有变
			if (UserSession.isLoggedOut(this)) {
				// 游客状态
				GameBoxApplication.showToast(R.string.tips_please_login);
				LoginActivity.start(this, regionCode);
			} else {
				if (!firstResumeDone) {
					showLoading();
				}
				
				startRequest();
				
				account = GameBoxApplication.getUserAccount();
				if (!showBindPhoneDialog(account)) {
					showCertificationDialog(account);
				}
			}
			// Recording the new token makes later resumes take the unchanged-token branch.
			userToken = UserSession.getToken(this);
		} else if (firstResumeDone) {
			// 账号未变，仍判断游客情况
			if (UserSession.isLoggedOut(this)) {
				// Same token but now logged out: the page cannot charge, so it closes.
				closePage();
			} else {
				account = GameBoxApplication.getUserAccount();
				if (!showBindPhoneDialog(account)) {
					showCertificationDialog(account);
				}
			}
		}
		// From here on, resumes with an unchanged token re-check the prompts, which the
		// per-instance shown flags turn into no-ops.
		firstResumeDone = true;
		
		// 根据最新的帐号数据来去除Dialog
		if (account != null) {
			// A bind mode other than 1 or 2 no longer triggers the prompt, so an open one is
			// removed using the freshest account data.
			if (account.getBindPhoneMode() == 0 && bindPhoneDialog != null && bindPhoneDialog.isShowing()) {
				bindPhoneDialog.dismiss();
				bindPhoneDialog = null;
			}
			
			// 实名认证，在判断完手机号后
			if (account.getCertificationMode() == 0 && certificationDialog != null && certificationDialog.isShowing()) {
				certificationDialog.dismiss();
				certificationDialog = null;
			}
		}
	}

	private void initViews() {
		setRightButtonVisibility(View.GONE);
		setRightButtonVisibility(View.GONE);
		
		setTitle(R.string.choose_amount_title);
		
		amountButtons = new View[] {
				findViewById(R.id.btn_amount_1),
				findViewById(R.id.btn_amount_2),
				findViewById(R.id.btn_amount_3),
				findViewById(R.id.btn_amount_4)
		};
		amountTexts = new TextView[] {
				(TextView) findViewById(R.id.item_amount_1),
				(TextView) findViewById(R.id.item_amount_2),
				(TextView) findViewById(R.id.item_amount_3),
				(TextView) findViewById(R.id.item_amount_4)
		};
		amountTipTexts = new TextView[] {
				(TextView) findViewById(R.id.item_amount_tip_1),
				(TextView) findViewById(R.id.item_amount_tip_2),
				(TextView) findViewById(R.id.item_amount_tip_3),
				(TextView) findViewById(R.id.item_amount_tip_4)
		}; 
		consumptionRemindText = (TextView) findViewById(R.id.btn_consumption_remind);
		inputAmountButton = findViewById(R.id.btn_input_amount);
		
		// 设置默认的消费提醒声明文字
		if (!TextUtils.isEmpty(GameBoxApplication.getInstance().getConsumptionRemindText())) {
			consumptionRemindText.setText(GameBoxApplication.getInstance().getConsumptionRemindText());
		}
	}
	
	/**
	 * 显示绑定手机Dialog
	 * @return 是否显示
	 */
	private boolean showBindPhoneDialog(final UserAccount account) {
		// Shown at most once per activity instance. Mode 1 offers a skip button that moves on to
		// certification; mode 2 offers cancel, which closes the page.
		if (!bindPhoneDialogShown && account != null && !account.isPhoneBound() && (account.getBindPhoneMode() == 1 || account.getBindPhoneMode() == 2)) {
			if (bindPhoneDialog == null || !bindPhoneDialog.isShowing()) {
				final int status = account.getBindPhoneMode();
				String btnleft = status == 1 ? getString(R.string.string_pass) : getString(R.string.string_cancel);
				bindPhoneDialog = new UniversalTwoHorBtnDialog(this,
						getString(R.string.tips_title),
						getString(R.string.bindphone_content),
						getString(R.string.bindphone_ok),
						btnleft, new UniversalTwoHorBtnDialog.TwoButtonDialogListener() {
					@Override
					public void onDialogRightButtonClick(UniversalTwoHorBtnDialog dialog,
							View v) {
						if (dialog != null && dialog.isShowing()) {
							Intent intent = new Intent(ChooseAmountActivity.this,
									BindingPhoneActivity.class);
							intent.putExtra("jumpFlag", true);
							// Request code 11002 is matched in onActivityResult, which dismisses
							// this prompt on RESULT_OK.
							startActivityForResult(intent, 11002);
						}
					}

					@Override
					public void onDialogLeftButtonClick(UniversalTwoHorBtnDialog dialog,
							View v) {
						if (bindPhoneDialog.isShowing()) {
							bindPhoneDialog.dismiss();
							bindPhoneDialog = null;
						}
						if (status == 1) {
							// 跳过绑定手机号，继续判断实名认证
							showCertificationDialog(account);
						} else if (status == 2) {
							// 取消绑定手机号，直接退出
							closePage();
						}
					}
				});
				bindPhoneDialog.show();
				// Not cancelable, so the back key cannot bypass the choice; the user must press
				// one of the two buttons.
				bindPhoneDialog.setCancelable(false);
				bindPhoneDialogShown = true;
				return true;
			} else {
				// 正在显示，不用继续弹出实名认证Dialog
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 显示实名认证Dialog
	 * @return 是否展示了Dialog
	 */
	private boolean showCertificationDialog(final UserAccount account) {
		// Requires certification state 0 and mode 1 or 2. Mode 1 lets the user skip; mode 2's
		// cancel closes the page.
		if (!certificationDialogShown && account != null && account.getCertificationState() == 0 && (account.getCertificationMode() == 1 || account.getCertificationMode() == 2)) {
			if (certificationDialog == null || !certificationDialog.isShowing()) {
				final int status = account.getCertificationMode();
				String btnleft = status == 1 ? getString(R.string.string_pass) : getString(R.string.string_cancel);
				certificationDialog = new UniversalTwoHorBtnDialog(this,
						getString(R.string.tips_title),
						getString(R.string.certification_content),
						getString(R.string.certification_ok),
						btnleft, new UniversalTwoHorBtnDialog.TwoButtonDialogListener() {
					@Override
					public void onDialogRightButtonClick(UniversalTwoHorBtnDialog dialog,
							View v) {
						if (dialog != null && dialog.isShowing()) {
							Intent intent = new Intent(ChooseAmountActivity.this,
									UserInfoSetPrivateActivity.class);
							intent.putExtra("ceritification_valid", true);
							// Request code 11001 is matched in onActivityResult to dismiss this
							// prompt on success.
							startActivityForResult(intent, 11001);
						}
					}

					@Override
					public void onDialogLeftButtonClick(UniversalTwoHorBtnDialog dialog,
							View v) {
						if (certificationDialog.isShowing()) {
							certificationDialog.dismiss();
							certificationDialog = null;
						}
						if (status == 2) {
							// 取消实名认证，直接退出
							closePage();
						}
					}
				});
				certificationDialog.show();
				certificationDialog.setCancelable(false);
				certificationDialogShown = true;
				return true;
			} else {
				// 正在显示则不用重复显示
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  // Both prompt request codes are handled here. Every other code is passed to PayManager so
	  // payment results reach it, and super runs in all cases.
	  if (11001 == requestCode) {
      if (Activity.RESULT_OK == resultCode) {
        if (certificationDialog != null && certificationDialog.isShowing()) {
          certificationDialog.dismiss();
          certificationDialog = null;
        }
      }
    } else if (11002 == requestCode) {
      if (Activity.RESULT_OK == resultCode) {
        if (bindPhoneDialog != null && bindPhoneDialog.isShowing()) {
          bindPhoneDialog.dismiss();
          bindPhoneDialog = null;
        }
      }
    } else {
      PayManager.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The custom-amount button becomes visible for any parsed response; if the bill list is null
	 * or empty, the preset buttons are left untouched.
	 */
	private void showAmountInfo(AmountInfo amountInfo) {
		if (amountInfo != null) {
			minAmount = amountInfo.getMinAmount();
			maxAmount = amountInfo.getMaxAmount();
			inputAmountButton.setVisibility(View.VISIBLE);
			
			discountTiers.clear();
			if (amountInfo.getDiscountTiers() != null && amountInfo.getDiscountTiers().size() > 0) {
				// Each response replaces the tiers and re-sorts the list.
				discountTiers.addAll(amountInfo.getDiscountTiers());
			  Collections.sort(discountTiers, new AmountInfo.DiscountTierComparator());
			}
			
			billItems.clear();
			if (amountInfo.getBillItems() != null && amountInfo.getBillItems().size() > 0) {
				for (AmountInfo.BillItem item : amountInfo.getBillItems()) {
					if (item.getType() == 3) {
						billItems.add(item);
					}
				}
				
				// Slot i shows item i only if its amount is positive; other slots go INVISIBLE and
				// keep their layout space. Example: type-3 amounts 10 and 0 show button 1 with 10
				// and hide buttons 2–4.
				for (int i = 0; i < amountButtons.length; i++) {
					if (i < billItems.size()) {
						if (billItems.get(i).getAmount() > 0) {
							amountButtons[i].setVisibility(View.VISIBLE);
							
							amountTexts[i].setText(getString(R.string.choose_amount_bill_title, billItems.get(i).getAmount()));
							amountTipTexts[i].setText(billItems.get(i).getTip());
							// The tag is what onClick reads to get the amount to pay.
							amountButtons[i].setTag(billItems.get(i));
						} else {
							amountButtons[i].setVisibility(View.INVISIBLE);
						}
					} else {
						amountButtons[i].setVisibility(View.INVISIBLE);
					}
				}
			}
		}
			
	}
	
	private void requestAmountInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("regioncode", regionCode);
		
		// Both outcomes call finishRequest first, so the loading view is released even on failure.
		HttpClient.request(this, ApiUrls.CHARGE_AMOUNT_LIST, params, new ResponseCallback() {

			@Override
			public void onSuccess(Object response, String extraInfoStr) {
				finishRequest();
				
				// Set before the type check, so extraInfo updates even when the body is not a JSON
				// object.
				extraInfo = extraInfoStr;
				
				if (response instanceof JSONObject) {
					AmountInfo info = new AmountInfo((JSONObject) response);
					showAmountInfo(info);
				}
			}

			@Override
			public void onFailure(int statusCode, boolean byAccountServer,
					int errorCode, String errorMessage) {
				finishRequest();
				
				LogUtil.e("ChooseAmountActivity", errorMessage);
				// Other error codes are only logged, with no toast.
				if (errorCode == ErrorCodes.SERVER_MESSAGE) {
					GameBoxApplication.showToast(errorMessage);
				} else if (errorCode == ErrorCodes.NETWORK_REQUEST_FAILED) {
					GameBoxApplication.showToast("服务器连接失败");
				}
			}
			
			private void finishRequest() {
				requesting = false;
				onRequestDone();
			}
		});
	}
	
	private void startRequest() {
		// The flag is set before sending so onRequestDone hides the loading view only once the
		// callback clears it.
		requesting = true;
		requestAmountInfo();
	}
	
	private void onRequestDone() {
		if (!requesting) {
			hideLoading();
		}
	}

	@Override
	public void onClick(View v) {
		// ClickGuard throttles repeated taps across all buttons on this page.
		if (!ClickGuard.isClickAllowed()) {
			return;
		}
		
		if (v.getId() == R.id.btn_public_topbar_back
				|| v.getId() == R.id.topbar_title) {
			closePage();
		} else if (v.getId() == R.id.btn_consumption_remind) {
			if (!TextUtils.isEmpty(GameBoxApplication.getInstance().getConsumptionRemindUrl())) {
				WebActivity.start(this, GameBoxApplication.getInstance().getConsumptionRemindUrl(), extraInfo, null, 0, true);
			}
		} else if (v.getId() == R.id.btn_input_amount) {
			// Opens only for a usable range: for example min 10 and max 10 does nothing. The
			// dialog's hint and length filter are set in its onCreate, which runs on first show,
			// so a reused dialog keeps the range it was created with.
			if (minAmount > 0 && maxAmount > minAmount && discountTiers != null) {
				if (inputAmountDialog == null) {
					inputAmountDialog = new InputAmountDialog(this);
				}
				inputAmountDialog.show();
			}
		} else if (v.getId() == R.id.btn_amount_1
				|| v.getId() == R.id.btn_amount_2
				|| v.getId() == R.id.btn_amount_3
				|| v.getId() == R.id.btn_amount_4) {
			Object obj = v.getTag();
			if (obj instanceof AmountInfo.BillItem) {
				AmountInfo.BillItem item = (AmountInfo.BillItem) obj;
				// Preset amounts need no range check; they come straight from the server's bill
				// item.
				PayManager.getInstance(this).startPay(this, this, item.getAmount(), payChannel, 0, paymentExtendKey, extraInfo);
			}
		}
	}
	
	/**
	 * Validates again rather than trusting the button color: empty, non-numeric or out-of-range
	 * input returns silently with the dialog still open. With min 10 and max 500, "5" stays put,
	 * while "50" dismisses and pays 50.
	 */
	public void submitInputAmount() {
		if (inputAmountDialog != null) {
			String amountStr = inputAmountDialog.amountEdit.getText().toString();
			if (TextUtils.isEmpty(amountStr)) {
				return ;
			}
			
			int money = 0;
			try {
				money = Integer.parseInt(amountStr);
				if (money < minAmount) {
					return ;
				}
				if (money > maxAmount) {
					return ;
				}
			} catch (NumberFormatException e) {
				return ;
			}
			
			if (inputAmountDialog.isShowing()) {
				inputAmountDialog.dismiss();
			}
			// Dropping the reference makes the next custom-amount tap build a fresh, empty dialog.
			inputAmountDialog = null;
			
			PayManager.getInstance(this).startPay(this, this, money, payChannel, 0, paymentExtendKey, extraInfo);
		}
	}
	
	/**
	 * Keeps the instance, so reopening shows the text typed before.
	 */
	public void dismissInputAmountDialog() {
		if (inputAmountDialog != null) {
			if (inputAmountDialog.isShowing()) {
				inputAmountDialog.dismiss();
			}
		}
	}

	/**
	 * A failed order produces no UI on this page.
	 */
	@Override
	public void onOrderFailed(String message) {
		// ignore
	}
	
	@Override
	protected void onBackClick() {
		if (!ClickGuard.isClickAllowed()) {
			return;
		}
		
		closePage();
	}
	
	/**
	 * Reads the outer minAmount, maxAmount and discountTiers directly; submission and closing are
	 * delegated back to the activity.
	 */
	private class InputAmountDialog extends Dialog implements View.OnClickListener {
		private EditText amountEdit;
		private TextView amountTips, submitButton;
		
		public InputAmountDialog(Context context) {
			super(context, R.style.AlertDialogBottom);
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_input_amount);
			
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			
			amountEdit = (EditText) findViewById(R.id.edit_amount);
			amountTips = (TextView) findViewById(R.id.edit_amount_tips);
			submitButton = (TextView) findViewById(R.id.btn_submit);
			
			findViewById(R.id.btn_public_topbar_close).setOnClickListener(this);
			submitButton.setOnClickListener(this);
			
			setCancelable(true);
			
			amountEdit.setHint(getString(R.string.input_amount_edit_hint_amount, minAmount, maxAmount));
			amountEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					String amountStr = amountEdit.getText().toString();
					// Starts from the out-of-range prompt and disabled color, and switches to the
					// discount prompt and active color only for an in-range amount.
					String disablePrompt = getString(R.string.input_amount_edit_wrong_tips, minAmount, maxAmount);
					int btnColorId = R.color.base_bottom_btn_cannot_click_color;
					
					if (TextUtils.isEmpty(amountStr)) {
						amountTips.setText(" ");
						submitButton.setBackgroundResource(btnColorId);
					} else {
						try {
							int money = Integer.parseInt(amountStr);
							if (money >= minAmount && money <= maxAmount) {
								// 按已排序的档位取最后一个满足门槛的折扣率
								double tierRate = 1.0;
								for (AmountInfo.DiscountTier tier : discountTiers) {
									if (money >= tier.getThreshold()) {
										tierRate = tier.getRate();
									} else {
										break;
									}
								}
								int discountResult = (int) Math.floor(money * tierRate);
								disablePrompt = getString(R.string.input_amount_edit_discount_tips, discountResult);
								btnColorId = R.color.base_bottom_btn_color_light;
							}
							
							amountTips.setText(disablePrompt);
							submitButton.setBackgroundResource(btnColorId);
						} catch (NumberFormatException e) {
							amountTips.setText(disablePrompt);
							submitButton.setBackgroundResource(btnColorId);
						}
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			
			// Allows one digit more than maxAmount has, e.g. 5 characters for 5000, so an
			// over-range number can be typed and receives the error prompt.
			int length = Integer.toString(maxAmount).length() + 1;
			amountEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
		}
		
		@Override
		public void onClick(View v) {
			if (!ClickGuard.isClickAllowed()) {
				return;
			}
			
			// Closing only hides the dialog and keeps the typed text; submit goes through full
			// validation.
			if (v.getId() == R.id.btn_public_topbar_close) {
				dismissInputAmountDialog();
			} else if (v.getId() == R.id.btn_submit) {
				submitInputAmount();
			}
		}
	}

	/**
	 * The base class requires these hooks; this page has no list to refresh, page or retry.
	 */
	@Override
	protected void onRefresh() {
	}

	protected void onLoadMore() {
	}

	protected void onRetry() {
	}

	/**
	 * Payment progress callbacks need no UI here.
	 */
	@Override
	public void onOrderSubmitted() {
	}

	@Override
	public void onFinish() {
	}

	@Override
	public void onCancel() {
	}

}
