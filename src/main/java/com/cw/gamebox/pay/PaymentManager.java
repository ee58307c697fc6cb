/*
 * Hands an already created order to a payment page. pay posts the order fields to PAY_SUBMIT, and
 * on success opens AliPayActivity or UnionWapPayActivity with the page fields from the response.
 * Before opening the page it registers itself as the PayListener of the PayManager singleton and
 * sets waitingResult. The page's onPayResult or onPayCancel clears that flag and forwards to
 * PayFlowListener. The hosting activity must pass its onActivityResult to handleActivityResult, so
 * that a page which closes without reporting counts as a cancel.
 */
package com.cw.gamebox.pay;

import android.app.Activity;
import android.content.Intent;

import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.pay.activity.AliPayActivity;
import com.cw.gamebox.pay.activity.UnionWapPayActivity;
import com.cw.gamebox.pay.core.PayManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 把一笔已创建的订单交给所选的支付方式：向服务器取支付页（地址、参数、提交方式、商户回调地址、
 * 订单号），在对应的支付页里打开，再把支付页的结果报给 PayFlowListener。
 */
public class PaymentManager implements PayManager.PayListener {

	/** 打开支付页用的 requestCode */
	public static final int REQUEST_PAY = 12001;

	/**
	 * 支付方式（按支付类型 id）。
	 */
	public enum PayChannel {
		none(0), alipay(1), unionpay(2);

		private final int id;

		PayChannel(int id) {
			this.id = id;
		}

		/**
		 * The loop skips none, so id 0 and any unknown id such as 5 both reach the final return
		 * none.
		 */
		public static PayChannel fromId(int id) {
			for (PayChannel channel : values()) {
				if (channel != none && channel.id == id) {
					return channel;
				}
			}
			return none;
		}
	}

	/**
	 * 支付流程的界面：订单已提交、订单出错、用户取消。
	 */
	public interface PayFlowListener {

		void showOrderSubmitted(String message);

		void showOrderError(String message);

		void onCancelPay();
	}

	private Activity activity;
	private PayFlowListener listener;

	/** 支付页已打开、还没有报结果 */
	private boolean waitingResult = false;

	public PaymentManager(Activity activity, PayFlowListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	/**
	 * @param payTypeId 支付类型 id（决定支付页）
	 * @param payChannel 支付类型的渠道号
	 * @param amount    金额（元）
	 * @param actId     活动 id
	 * @param orderType 订单类型
	 * @param currency  币种，可为空
	 * @param payId     支付方的付款标识，可为空
	 * @param extend    扩展信息
	 */
	public void pay(int payTypeId, int payChannel, int amount, int actId, int orderType, String currency, String payId,
			String extend) {
		// Any channel other than unionpay, including none, later opens AliPayActivity.
		final PayChannel channel = PayChannel.fromId(payTypeId);
		Map<String, String> params = new HashMap<String, String>();
		params.put("paytype", Integer.toString(payTypeId));
		params.put("channel", Integer.toString(payChannel));
		params.put("bill", Integer.toString(amount));
		params.put("actid", Integer.toString(actId));
		params.put("type", Integer.toString(orderType));
		// Null optional fields are sent as empty strings, so every key is present in the request.
		params.put("currency", currency == null ? "" : currency);
		params.put("payid", payId == null ? "" : payId);
		params.put("extend", extend == null ? "" : extend);
		HttpClient.request(activity, ApiUrls.PAY_SUBMIT, params, new ResponseCallback() {

			@Override
			public void onSuccess(Object result, String regionCode) {
				// The response can arrive after the user has left the page. For a null or
				// finishing activity no page is opened and the listener is not told.
				if (activity == null || activity.isFinishing()) {
					return;
				}
				// Data that is missing or not an object, or that has an empty url, is reported as
				// an order error with no message.
				if (!(result instanceof JSONObject) || ((JSONObject) result).optString("url").length() == 0) {
					listener.showOrderError(null);
					return;
				}
				JSONObject page = (JSONObject) result;
				Intent intent = new Intent(activity,
						channel == PayChannel.unionpay ? UnionWapPayActivity.class : AliPayActivity.class);
				intent.putExtra("url", page.optString("url"));
				intent.putExtra("param", page.optString("param"));
				intent.putExtra("method", page.optString("method"));
				intent.putExtra("callback", page.optString("callback"));
				intent.putExtra("ordernum", page.optString("ordernum"));
				// The listener must be set before the page starts so that the page reports to this
				// instance. The setter replaces any earlier listener on the singleton.
				PayManager.getInstance(activity).setPayListener(PaymentManager.this);
				waitingResult = true;
				activity.startActivityForResult(intent, REQUEST_PAY);
			}

			@Override
			public void onFailure(int statusCode, boolean responseError, int errorCode, String errorMessage) {
				listener.showOrderError(responseError ? errorMessage : null);
			}
		});
	}

	/**
	 * 支付页关闭后回到发起页：没有报过结果（比如被系统关掉）按取消处理。
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// If the page has already reported, waitingResult is false and the call is ignored, so no
		// cancel follows a reported result.
		if (requestCode == REQUEST_PAY && waitingResult) {
			onPayCancel();
		}
	}

	@Override
	public void onPayResult(String orderNum) {
		waitingResult = false;
		listener.showOrderSubmitted(orderNum);
	}

	@Override
	public void onPayCancel() {
		waitingResult = false;
		listener.onCancelPay();
	}
}
