/*
 * Runs a payment request handed in through intent extras: a bill id, activity id, payment type,
 * extension text and region code. A logged-in user is required before PayManager.startPay is
 * called. First, a bind-phone dialog and then a certification dialog may be shown, each at most
 * once per instance. In mode 1 the user may skip a dialog and continue; in mode 2 the only other
 * choice is to cancel and close. Results from the binding screen (request 11002) and the
 * certification screen (request 11001) resume this chain, and every other result goes to
 * PayManager. The PayCallback methods report submitted, failed and cancelled to PayManager as 1, 0
 * and 2.
 */
package com.cw.gamebox.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.BindingPhoneActivity;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.pay.core.PayCallback;
import com.cw.gamebox.pay.core.PayManager;
import com.cw.gamebox.ui.base.BaseActivity;
import com.cw.gamebox.ui.dialog.UniversalTwoHorBtnDialog;

/**
 * 处理外部传入的支付请求：校验登录、绑定手机和实名认证后发起支付
 */
public class OutsidePaymentActivity extends BaseActivity.SlideBaseActivity implements PayCallback {
	/**
	 * User id captured at creation; onResume compares it with the current session to detect a
	 * login or account switch that happened while away.
	 */
	private String loginUserId;
	/**
	 * Stays false through the first onResume, so the logged-out check there only closes the page
	 * on later resumes.
	 */
	private boolean resumed = false;
	/**
	 * Once set, showCertificationDialog returns false on later calls, so the flow goes on to
	 * payment instead of asking again.
	 */
	private boolean certificationShown = false;
	/**
	 * Once set, showBindPhoneDialog returns false on later calls, just like certificationShown.
	 */
	private boolean bindPhoneShown = false;
	private UniversalTwoHorBtnDialog certificationDialog;
	private UniversalTwoHorBtnDialog bindPhoneDialog;
	private String regionCode = "0";
	private int billId;
	private int activityId;
	private int paymentType;
	private String paymentExtend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageId("34");
		Bundle b = getIntent().getExtras();
		if (b != null) {
			if (b.containsKey("regioncode") && b.getString("regioncode") != null) {
				regionCode = b.getString("regioncode");
			}
			if (b.containsKey("paymentbillkey")) {// 订单号
				// getInt falls back to -1 when the key holds no int, and -1 in either id sends the
				// page to the data-error branch.
				billId = b.getInt("paymentbillkey", -1);
			}
			if (b.containsKey("paymentactidkey")) {// 活动id
				activityId = b.getInt("paymentactidkey", -1);
			}
			if (b.containsKey("paymenttypekey")) {// 支付类型
				paymentType = b.getInt("paymenttypekey", 0);
			} else {
				paymentType = 0;
			}
			if (b.containsKey("paymentextendkey")) {// 支付扩展信息
				paymentExtend = b.getString("paymentextendkey");
			}
		}
		loginUserId = UserSession.getUserId(this);
		// With no user, the login screen opens and this page stays; onResume picks the flow up
		// once the user id changes.
		if (TextUtils.isEmpty(loginUserId)) {
			GameBoxApplication.showToast(R.string.tips_please_login);
			LoginActivity.start(this, regionCode);
		} else if (billId != -1 && activityId != -1) {
			UserAccount account = GameBoxApplication.getUserAccount();
			// Because of short-circuiting, the certification check runs only if no bind-phone
			// dialog went up, and payment starts only if neither dialog did; the dialogs' buttons
			// continue the chain otherwise.
			if (!showBindPhoneDialog(account) && !showCertificationDialog(account)) {
				PayManager.getInstance(this).startPay(this, this, billId, activityId, paymentType, paymentExtend, regionCode);
			}
		} else {
			GameBoxApplication.showToast("数据异常，请重新尝试");
			closePage();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		UserAccount account = GameBoxApplication.getUserAccount();
		if (loginUserId.equals(UserSession.getUserId(this))) {
			if (resumed && UserSession.isLoggedOut(this)) {
				closePage();
			}
		} else {
			if (UserSession.isLoggedOut(this)) {
				GameBoxApplication.showToast(R.string.tips_please_login);
				LoginActivity.start(this, regionCode);
			} else {
				if (billId != -1 && activityId != -1) {
					account = GameBoxApplication.getUserAccount();
					if (!showBindPhoneDialog(account) && !showCertificationDialog(account)) {
						PayManager.getInstance(this).startPay(this, this, billId, activityId, paymentType, paymentExtend, regionCode);
					}
				} else {
					GameBoxApplication.showToast("数据异常，请重新尝试");
					closePage();
				}
			}
			loginUserId = UserSession.getUserId(this);
		}
		resumed = true;
		// If the account's certification mode has become 0, an open certification dialog is
		// dismissed and dropped.
		if (account != null) {
			if (account.getCertificationMode() == 0) {
				if (certificationDialog != null && certificationDialog.isShowing()) {
					certificationDialog.dismiss();
					certificationDialog = null;
				}
			}
		}
	}

	/**
	 * Returns true when a dialog is on screen, which tells the caller not to start payment. Only
	 * accounts with no bound phone and a bind mode of 1 or 2 are asked. In mode 1 the left button
	 * skips ahead to certification and payment; in mode 2 it closes the page.
	 */
	private boolean showBindPhoneDialog(UserAccount account) {
		if (!bindPhoneShown && account != null && !account.isPhoneBound()) {
			if (account.getBindPhoneMode() == 1 || account.getBindPhoneMode() == 2) {
				if (bindPhoneDialog != null && bindPhoneDialog.isShowing()) {
					return true;
				}
				// Kept final so the listener below can branch on the mode.
				final int type = account.getBindPhoneMode();
				String leftText = getString(R.string.string_cancel);
				if (type == 1) {
					leftText = getString(R.string.string_pass);
				}
				bindPhoneDialog = new UniversalTwoHorBtnDialog(this, getString(R.string.tips_title),
						getString(R.string.bindphone_content), getString(R.string.bindphone_ok), leftText,
						new UniversalTwoHorBtnDialog.TwoButtonDialogListener() {

							@Override
							public void onDialogRightButtonClick(UniversalTwoHorBtnDialog dialog, View v) {
								if (dialog != null && dialog.isShowing()) {
									Intent intentCertification = new Intent(OutsidePaymentActivity.this,
											BindingPhoneActivity.class);
									intentCertification.putExtra("jumpFlag", true);
									// Request code 11002 is matched in onActivityResult to resume
									// after binding.
									startActivityForResult(intentCertification, 11002);
								}
							}

							@Override
							public void onDialogLeftButtonClick(UniversalTwoHorBtnDialog dialog, View v) {
								if (bindPhoneDialog.isShowing()) {
									bindPhoneDialog.dismiss();
									bindPhoneDialog = null;
								}
								if (type == 1) {
									// Skipping the binding step still passes through the
									// certification check before paying.
									if (!showCertificationDialog(account)) {
										PayManager.getInstance(OutsidePaymentActivity.this).startPay(OutsidePaymentActivity.this,
												OutsidePaymentActivity.this, billId, activityId, paymentType,
												paymentExtend, regionCode);
									}
								} else {
									closePage();
								}
							}
						});
				bindPhoneDialog.show();
				// With cancelable off, only the two buttons can close the dialog.
				bindPhoneDialog.setCancelable(false);
				bindPhoneShown = true;
				return true;
			}
		}
		return false;
	}

	/**
	 * Same pattern as the bind-phone dialog, but it only applies when the certification state is 0
	 * and the mode is 1 or 2; it returns true while the dialog is shown.
	 */
	private boolean showCertificationDialog(UserAccount account) {
		if (!certificationShown && account != null && (account.getCertificationState() == 0)) {
			if (account.getCertificationMode() == 1 || account.getCertificationMode() == 2) {
				if (certificationDialog != null && certificationDialog.isShowing()) {
					return true;
				}
				final int type = account.getCertificationMode();
				String leftText = getString(R.string.string_cancel);
				if (type == 1) {
					leftText = getString(R.string.string_pass);
				}
				certificationDialog = new UniversalTwoHorBtnDialog(this, getString(R.string.tips_title),
						getString(R.string.certification_content), getString(R.string.certification_ok), leftText,
						new UniversalTwoHorBtnDialog.TwoButtonDialogListener() {

							@Override
							public void onDialogRightButtonClick(UniversalTwoHorBtnDialog dialog, View v) {
								if (dialog != null && dialog.isShowing()) {
									Intent intentCertification = new Intent(OutsidePaymentActivity.this,
											UserInfoSetPrivateActivity.class);
									intentCertification.putExtra("ceritification_valid", true);
									// Request code 11001 is matched in onActivityResult to resume
									// after certification.
									startActivityForResult(intentCertification, 11001);
								}
							}

							@Override
							public void onDialogLeftButtonClick(UniversalTwoHorBtnDialog dialog, View v) {
								if (certificationDialog.isShowing()) {
									certificationDialog.dismiss();
									certificationDialog = null;
								}
								// A mode 1 skip goes straight to payment, since certification is
								// the last check.
								if (type == 1) {
									PayManager.getInstance(OutsidePaymentActivity.this).startPay(OutsidePaymentActivity.this,
											OutsidePaymentActivity.this, billId, activityId, paymentType, paymentExtend,
											regionCode);
								} else {
									closePage();
								}
							}
						});
				certificationDialog.show();
				certificationDialog.setCancelable(false);
				certificationShown = true;
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (11001 == requestCode) {
			if (RESULT_OK == resultCode) {
				// Payment starts only if the dialog is still open; dismissing it and nulling the
				// field makes any repeated result do nothing.
				if (certificationDialog != null && certificationDialog.isShowing()) {
					certificationDialog.dismiss();
					certificationDialog = null;
					PayManager.getInstance(this).startPay(this, this, billId, activityId, paymentType, paymentExtend, regionCode);
				}
			}
		} else if (11002 == requestCode) {
			if (RESULT_OK == resultCode) {
				if (bindPhoneDialog != null && bindPhoneDialog.isShowing()) {
					bindPhoneDialog.dismiss();
					bindPhoneDialog = null;
					// The account is read again after binding, and it may still need certification
					// before paying.
					if (!showCertificationDialog(GameBoxApplication.getUserAccount())) {
						PayManager.getInstance(this).startPay(this, this, billId, activityId, paymentType, paymentExtend, regionCode);
					}
				}
			}
		} else {
			// Any other request code belongs to the payment flow itself.
			PayManager.getInstance(this).onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finish() {
		super.finish();
		// Both transition animations are replaced with push_none when the page closes.
		overridePendingTransition(R.anim.push_none, R.anim.push_none);
	}

	@Override
	public void onOrderSubmitted() {
		PayManager.getInstance(this).notifyPayResult(1);
	}

	@Override
	public void onOrderFailed(String reason) {
		PayManager.getInstance(this).notifyPayResult(0);
	}

	@Override
	public void onCancel() {
		PayManager.getInstance(this).notifyPayResult(2);
	}

	@Override
	public void onFinish() {
		// Closes the page when the payment flow reports that it has finished.
		closePage();
	}
}
