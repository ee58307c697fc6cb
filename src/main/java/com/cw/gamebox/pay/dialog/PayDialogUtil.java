/*
 * Runs an in-app purchase flow on top of the host activity. startPayment raises the loading flag
 * and posts an order request, with a loading dialog shown until the reply arrives. A successful
 * reply becomes a PayOrder and opens either the payment dialog, when the saved pay type is among
 * the order's types, or the pay-type chooser. Both dialogs end in submitPay, which lazily creates
 * a PaymentManager with this object as its listener. The PayFlowListener callbacks show a result
 * dialog, notify the PayCallback and close whichever pay dialogs are open. The host must forward
 * onActivityResult so the PaymentManager receives returned results.
 */
package com.cw.gamebox.pay.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.DialogPrefs;
import cn.mibetia.common.utility.LogUtil;
import com.example.ewansocialsdk.util.StringUtils;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.pay.PaymentManager;
import com.cw.gamebox.pay.adapter.PayTypeAdapter;
import com.cw.gamebox.pay.core.PayCallback;
import com.cw.gamebox.pay.core.PayManager;
import com.cw.gamebox.pay.model.PayOrder;
import com.cw.gamebox.pay.model.PayType;
import com.cw.gamebox.ui.dialog.UniversalTwoHorBtnDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PayDialogUtil implements PaymentManager.PayFlowListener {

	private Activity activity;
	private PayCallback callback;

	private PaymentManager paymentManager;

	private UniversalTwoHorBtnDialog resultDialog;

	private ChoosePayTypeDialog choosePayTypeDialog;
	private PaymentDialog paymentDialog;

	private PaymentLoadingDialog loadingDialog;
	/**
	 * True only while an order request is in flight: showLoading acts only when it is set, and
	 * hideLoading acts only when it is cleared.
	 */
	private boolean loading;

	private int billId;
	private String extend;
	private int payType;
	private int actId;
	private String regionCode;

	private String orderNo;

	public PayDialogUtil(Activity mActivity, PayCallback callback, int billId, int actId, int payType, String extend,
			String regionCode) {
		activity = mActivity;
		this.callback = callback;
		this.billId = billId;
		this.actId = actId;
		this.payType = payType;
		this.extend = extend;
		this.regionCode = regionCode;
	}

	/**
	 * The flag must be set before requestOrder, because showLoading inside it does nothing while
	 * the flag is false.
	 */
	public void startPayment() {
		loading = true;
		requestOrder(billId, actId, payType);
	}

	/**
	 * Does nothing until the first submitPay has created the PaymentManager.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (paymentManager != null) {
			paymentManager.handleActivityResult(requestCode, resultCode, data);
		}
	}

	// Opens the payment dialog directly if the saved pay type is offered, otherwise the pay type chooser.
	private void showPayDialog(PayOrder order) {
		if (activity == null || activity.isFinishing() || order == null || order.getPayTypes() == null) {
			return;
		}
		// The id saved by an earlier pick in the chooser or exchange dialog; for example, saved id
		// 3 with order types {1, 3} opens PaymentDialog with type 3 preselected, while types {1,
		// 2} open the chooser.
		int defaultPayTypeId = DialogPrefs.getPayType(activity);
		boolean auto = false;
		for (PayType payType : order.getPayTypes()) {
			if (defaultPayTypeId == payType.getId()) {
				auto = true;
				break;
			}
		}
		if (auto) {
			// A previous instance is cancelled before the field is replaced, so at most one dialog
			// of each kind stays referenced.
			if (paymentDialog != null) {
				paymentDialog.cancel();
			}
			paymentDialog = new PaymentDialog(activity, order, defaultPayTypeId);
			paymentDialog.show();
		} else {
			if (choosePayTypeDialog != null) {
				choosePayTypeDialog.cancel();
			}
			choosePayTypeDialog = new ChoosePayTypeDialog(activity, order);
			choosePayTypeDialog.show();
		}
	}

	private void requestOrder(int bill, int actId, int type) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		showLoading();
		// Every value goes as a string; extend and regionCode come unchanged from the constructor.
		Map<String, String> params = new HashMap<String, String>();
		params.put("bill", Integer.toString(bill));
		params.put("actid", Integer.toString(actId));
		params.put("type", Integer.toString(type));
		params.put("extend", extend);
		params.put("regioncode", regionCode);
		HttpClient.request(activity, ApiUrls.ORDER_CREATE, params, new ResponseCallback() {

			@Override
			public void onSuccess(Object object, String message) {
				// Loading ends first, before any dialog opens; if the payload is not a JSONObject,
				// nothing is shown and the callback is not notified.
				finishRequest();
				orderNo = message;
				PayOrder order = null;
				if (object instanceof JSONObject) {
					JSONObject json = (JSONObject) object;
					order = new PayOrder(json);
					showPayDialog(order);
				}
			}

			@Override
			public void onFailure(int retCode, boolean showToast, int devCode, String message) {
				// A failed request ends the flow here: after logging and an optional toast,
				// onFinish is the only callback the caller receives.
				finishRequest();
				LogUtil.e("PayDialogUtil", message);
				if (showToast) {
					GameBoxApplication.showToast(message);
				}
				if (null != callback) {
					callback.onFinish();
				}
			}

			private void finishRequest() {
				// Cleared before hideLoading, which only hides when the flag is false.
				loading = false;
				hideLoading();
			}
		});
	}

	/**
	 * Any existing loading dialog is cancelled and replaced, so a repeated call never stacks two.
	 */
	private void showLoading() {
		if (loading) {
			if (loadingDialog != null) {
				loadingDialog.cancel();
				loadingDialog = null;
			}
			loadingDialog = new PaymentLoadingDialog(activity);
			loadingDialog.show();
		}
	}

	private void hideLoading() {
		if (!loading && loadingDialog != null) {
			// When the dialog is no longer showing or the activity is finishing, the reference is
			// kept and is replaced by the next showLoading.
			if (loadingDialog.isShowing() && !activity.isFinishing()) {
				loadingDialog.cancel();
				loadingDialog = null;
			}
		}
	}

	@Override
	public void showOrderSubmitted(String message) {
		if (activity != null) {
			Intent intent = new Intent();
			intent.setAction(PayManager.ACTION_ORDER_SUBMITTED);
			// The broadcast is limited to this app's own package.
			intent.setPackage(activity.getPackageName());
			activity.sendBroadcast(intent);
			resultDialog = null;
			String msg = PayManager.getSubmittedTip();
			// Both buttons only dismiss, and dismissing is what fires onFinish; onOrderSubmitted
			// fires right after show, so the caller gets onOrderSubmitted first and onFinish
			// later.
			resultDialog = new UniversalTwoHorBtnDialog(activity, "订单已提交", msg, "朕知道了", "",
					new UniversalTwoHorBtnDialog.TwoButtonDialogListener() {
				@Override
				public void onDialogRightButtonClick(UniversalTwoHorBtnDialog dialog, View button) {
					if (null != dialog && dialog.isShowing()) {
						dialog.dismiss();
					}
				}

				@Override
				public void onDialogLeftButtonClick(UniversalTwoHorBtnDialog dialog, View button) {
					if (null != dialog && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			});
			resultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					if (callback != null) {
						callback.onFinish();
					}
				}
			});
			resultDialog.show();
			if (callback != null) {
				callback.onOrderSubmitted();
			}
		}

		// The result dialog is already showing when these dialogs are cancelled. Dialog.cancel
		// calls dismiss, and their dismiss overrides skip onFinish while resultDialog is showing,
		// so onFinish fires once, from the result dialog.
		if (choosePayTypeDialog != null) {
			choosePayTypeDialog.cancel();
			choosePayTypeDialog = null;
		}

		if (paymentDialog != null) {
			paymentDialog.cancel();
			paymentDialog = null;
		}
	}

	@Override
	public void showOrderError(String message) {
		resultDialog = null;
		// An empty message is shown as the default failure text, but onOrderFailed still receives
		// the original message.
		resultDialog = new UniversalTwoHorBtnDialog(activity, "提示", StringUtils.isEmpty(message) ? "订单生成失败，请重试" : message,
				"朕知道了", "", new UniversalTwoHorBtnDialog.TwoButtonDialogListener() {
					@Override
					public void onDialogRightButtonClick(UniversalTwoHorBtnDialog dialog, View button) {
						if (null != dialog && dialog.isShowing()) {
							dialog.dismiss();
						}
					}

					@Override
					public void onDialogLeftButtonClick(UniversalTwoHorBtnDialog dialog, View button) {
						if (null != dialog && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
		resultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (null!=callback) {
					callback.onFinish();
				}
			}
		});
		resultDialog.show();
		if (callback != null) {
			callback.onOrderFailed(message);
		}

		// Same order as showOrderSubmitted: the error dialog is shown first so the pay dialogs'
		// dismiss overrides do not call onFinish a second time.
		if (choosePayTypeDialog != null) {
			choosePayTypeDialog.cancel();
			choosePayTypeDialog = null;
		}

		if (paymentDialog != null) {
			paymentDialog.cancel();
			paymentDialog = null;
		}
	}

	@Override
	public void onCancelPay() {
		if (callback != null) {
			callback.onCancel();
		}
	}

	/**
	 * Both pay dialogs reach this method. payType is the type just chosen, whereas this.payType is
	 * the one given to the constructor, and both are passed on.
	 */
	private void submitPay(PayOrder payOrder, int payType, int payChannel, String payCurrency, String payId) {
		if (payOrder == null || payOrder.getPayTypes() == null) {
			return;
		}
		// The chosen type id must map to a known channel; otherwise only a toast appears and
		// nothing is paid.
		PaymentManager.PayChannel channel = PaymentManager.PayChannel.fromId(payType);
		if (PaymentManager.PayChannel.none.equals(channel)) {
			GameBoxApplication.showToast("支付方式有误，请重新选择");
			return;
		}
		// Created once and reused, so handleActivityResult reaches the same instance that started
		// the payment.
		if (paymentManager == null) {
			paymentManager = new PaymentManager(activity, this);
		}
		paymentManager.pay(payType, payChannel, payOrder.getAmount(), actId, this.payType, payCurrency, payId, extend);
	}

	/**
	 * Lets ExchangePayTypeDialog report a pick back to the PaymentDialog that opened it.
	 */
	public interface PayTypeListener {

		void onPayTypeSelected(PayType payType);
	}

	/**
	 * Confirmation sheet for an order whose pay type is already chosen: it shows the amount and
	 * the selected type, its type row opens ExchangePayTypeDialog to switch, and submit pays with
	 * selectedPayType.
	 */
	private class PaymentDialog extends Dialog implements View.OnClickListener, PayTypeListener {

		private PayOrder payOrder;
		private int payTypeId;
		private TextView ecoinText;
		private TextView billText;
		private ImageView iconView;
		private TextView nameText;
		private TextView remarkText;
		private TextView tipsText;
		private DisplayImageOptions imageOptions = null;

		/**
		 * Set from onCreate and later from ExchangePayTypeDialog picks. showPayDialog only builds
		 * this dialog when payTypeId is among the order's types, so onCreate finds a match.
		 */
		private PayType selectedPayType;

		private ExchangePayTypeDialog exchangeDialog;

		public PaymentDialog(Context context, PayOrder payOrder, int payTypeId) {
			super(context, R.style.AlertDialogBottom);
			this.payOrder = payOrder;
			this.payTypeId = payTypeId;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_payment);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;

			ecoinText = (TextView) findViewById(R.id.item_ecoin);
			billText = (TextView) findViewById(R.id.item_bill);
			iconView = (ImageView) findViewById(R.id.item_icon);
			nameText = (TextView) findViewById(R.id.item_name);
			remarkText = (TextView) findViewById(R.id.item_remark);
			tipsText = (TextView) findViewById(R.id.item_tips);
			findViewById(R.id.btn_public_topbar_close).setOnClickListener(this);
			findViewById(R.id.item_pay_type_layout).setOnClickListener(this);
			findViewById(R.id.btn_submit).setOnClickListener(this);

			imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bg_image_on_loading).cacheInMemory(true).cacheOnDisk(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();

			tipsText.setText(R.string.string_transaction_tips_recharge_time);

			if (payOrder != null && payOrder.getPayTypes() != null) {
				ecoinText.setVisibility(View.VISIBLE);
				// Ecoin takes precedence over voucher; with both zero the line turns INVISIBLE,
				// keeping its space in the layout.
				if (payOrder.getEcoin() != 0) {
					ecoinText.setText(activity.getString(R.string.fill_ecoin, payOrder.getEcoin()));
				} else if (payOrder.getVoucher() != 0) {
					ecoinText.setText(activity.getString(R.string.fill_voucher, payOrder.getVoucher()));
				} else {
					ecoinText.setVisibility(View.INVISIBLE);
				}
				billText.setText(activity.getString(R.string.fill_bill_sign, payOrder.getAmount()));

				for (PayType payType : payOrder.getPayTypes()) {
					if (payTypeId == payType.getId()) {
						onPayTypeSelected(payType);
						break;
					}
				}
			}
		}

		/**
		 * Runs on every close, including cancel. onFinish is skipped while a result dialog is up,
		 * because that dialog's own dismiss listener reports it.
		 */
		@Override
		public void dismiss() {
			super.dismiss();
			if (null != resultDialog && resultDialog.isShowing()) {
				return;
			}
			if (null != callback) {
				callback.onFinish();
			}
		}

		@Override
		public void onClick(View v) {
			if (!ClickGuard.isClickAllowed()) {
				return;
			}
			if (activity == null || activity.isFinishing()) {
				return;
			}
			if (payOrder == null || payOrder.getPayTypes() == null) {
				return;
			}
			// The close button reports code 2 to PayManager before cancelling; the cancel then
			// reaches dismiss and onFinish.
			if (v.getId() == R.id.btn_public_topbar_close) {
				PayManager.getInstance(activity).notifyPayResult(2);
				cancel();
			} else if (v.getId() == R.id.item_pay_type_layout) {
				// A fresh exchange dialog is built for each tap, so its list reflects the order's
				// current types.
				if (exchangeDialog != null) {
					exchangeDialog.cancel();
				}
				exchangeDialog = new ExchangePayTypeDialog(activity, payOrder.getPayTypes(), this);
				exchangeDialog.show();
			} else if (v.getId() == R.id.btn_submit) {
				submitPay(payOrder, selectedPayType.getId(), selectedPayType.getChannel(), "", "");
			}
		}

		/**
		 * Rebinds the icon, name and remark; a missing icon URL hides the icon (GONE), and a null
		 * name or empty remark shows as empty text.
		 */
		@Override
		public void onPayTypeSelected(PayType payType) {
			selectedPayType = payType;
			if (!StringUtils.isEmpty(payType.getIconUrl())) {
				ImageLoader.getInstance().displayImage(payType.getIconUrl(), iconView, imageOptions);
				iconView.setVisibility(View.VISIBLE);
			} else {
				iconView.setVisibility(View.GONE);
			}
			nameText.setText(payType.getName() == null ? "" : payType.getName());
			if (!StringUtils.isEmpty(payType.getRemark())) {
				remarkText.setText(payType.getRemark());
			} else {
				remarkText.setText("");
			}
		}
	}

	/**
	 * Full list of the order's pay types, shown when no saved type matches; a tap both saves and
	 * submits the pick.
	 */
	private class ChoosePayTypeDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

		private PayOrder payOrder;

		private TextView ecoinText;
		private TextView billText;
		private TextView tipsText;
		private ListView payTypeList;

		private PayTypeAdapter payTypeAdapter;

		public ChoosePayTypeDialog(Context context, PayOrder payOrder) {
			super(context, R.style.AlertDialogBottom);
			this.payOrder = payOrder;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_choose_pay_type);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;

			ecoinText = (TextView) findViewById(R.id.item_ecoin);
			billText = (TextView) findViewById(R.id.item_bill);
			tipsText = (TextView) findViewById(R.id.item_tips);
			payTypeList = (ListView) findViewById(R.id.pay_type_list);
			findViewById(R.id.btn_public_topbar_close).setOnClickListener(this);
			tipsText.setText(R.string.string_transaction_tips_recharge_time);
			if (payOrder != null && payOrder.getPayTypes() != null) {
				ecoinText.setVisibility(View.VISIBLE);
				if (payOrder.getEcoin() != 0) {
					ecoinText.setText(activity.getString(R.string.fill_ecoin, payOrder.getEcoin()));
				} else if (payOrder.getVoucher() != 0) {
					ecoinText.setText(activity.getString(R.string.fill_voucher, payOrder.getVoucher()));
				} else {
					ecoinText.setVisibility(View.INVISIBLE);
				}
				billText.setText(activity.getString(R.string.fill_bill_sign, payOrder.getAmount()));
				// Header and footer stubs shift row positions by one. Items are therefore read
				// through parent.getAdapter(), the wrapping adapter, rather than by indexing the
				// pay type list.
				payTypeList.addHeaderView(new ViewStub(activity));
				payTypeList.addFooterView(new ViewStub(activity));
				payTypeAdapter = new PayTypeAdapter(payOrder.getPayTypes(), true);
				payTypeList.setAdapter(payTypeAdapter);
				payTypeList.setOnItemClickListener(this);
			}
		}

		/**
		 * Same rule as PaymentDialog.dismiss: onFinish is left to the result dialog when one is
		 * showing.
		 */
		@Override
		public void dismiss() {
			super.dismiss();
			if (null != resultDialog && resultDialog.isShowing()) {
				return;
			}
			if (null != callback) {
				callback.onFinish();
			}
		}

		@Override
		public void onClick(View v) {
			if (!ClickGuard.isClickAllowed()) {
				return;
			}
			if (v.getId() == R.id.btn_public_topbar_close) {
				cancel();
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (!ClickGuard.isClickAllowed()) {
				return;
			}
			if (activity == null || activity.isFinishing()) {
				return;
			}
			if (payOrder == null || payOrder.getPayTypes() == null) {
				return;
			}
			// The header and footer rows carry no data and return null here, so the instanceof
			// check ignores taps on them.
			Object object = parent.getAdapter().getItem(position);
			if (object != null && object instanceof PayType) {
				PayType payType = (PayType) object;
				if (payType != null) {
					// The pick is saved first, so the next flow with this type on offer skips the
					// chooser and opens PaymentDialog directly.
					DialogPrefs.setPayType(activity, payType.getId());
					submitPay(payOrder, payType.getId(), payType.getChannel(), "", "");
				}
			}
		}
	}

	/**
	 * Switches the type shown in PaymentDialog: a pick is saved as the default and passed to the
	 * listener, then the dialog closes itself without paying.
	 */
	private class ExchangePayTypeDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

		private List<PayType> payTypes;
		private PayTypeListener selectListener;

		private TextView tipsText;
		private ListView payTypeList;

		private PayTypeAdapter payTypeAdapter;

		public ExchangePayTypeDialog(Context context, List<PayType> payTypes, PayTypeListener selectListener) {
			super(context, R.style.AlertDialogBottom);
			this.payTypes = payTypes;
			this.selectListener = selectListener;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_exchange_pay_type);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;

			tipsText = (TextView) findViewById(R.id.item_tips);
			payTypeList = (ListView) findViewById(R.id.pay_type_list);

			findViewById(R.id.btn_public_topbar_back).setOnClickListener(this);
			tipsText.setText(R.string.string_transaction_tips_recharge_time);

			if (payTypes != null) {
				payTypeList.addHeaderView(new ViewStub(activity));
				payTypeList.addFooterView(new ViewStub(activity));
				payTypeAdapter = new PayTypeAdapter(payTypes, false);
				payTypeList.setAdapter(payTypeAdapter);
				payTypeList.setOnItemClickListener(this);
			}
		}

		@Override
		public void onClick(View v) {
			if (!ClickGuard.isClickAllowed()) {
				return;
			}
			if (v.getId() == R.id.btn_public_topbar_back) {
				cancel();
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (!ClickGuard.isClickAllowed()) {
				return;
			}
			if (activity == null || activity.isFinishing()) {
				return;
			}
			Object object = parent.getAdapter().getItem(position);
			if (object != null && object instanceof PayType) {
				PayType payType = (PayType) object;
				if (payType != null) {
					DialogPrefs.setPayType(activity, payType.getId());
					if (selectListener != null) {
						selectListener.onPayTypeSelected(payType);
					}
				}
			}
			// Reached for every row tap that passes the guards, so a tap on a header or footer
			// stub also closes the dialog without changing the selection.
			cancel();
		}
	}

}
