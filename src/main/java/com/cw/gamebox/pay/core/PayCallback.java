package com.cw.gamebox.pay.core;

/**
 * 一次支付流程（PayManager.startPay）的结果回调，都在主线程调用。
 */
public interface PayCallback {

	/**
	 * 支付页回到了商户回调地址：订单已提交给支付方，到账以服务器为准。
	 */
	void onOrderSubmitted();

	/**
	 * 订单没能提交（下单或取支付页失败）。
	 *
	 * @param message 服务器的提示，可能为空
	 */
	void onOrderFailed(String message);

	/**
	 * 用户在支付页返回或关闭，没有完成支付。
	 */
	void onCancel();

	/**
	 * 支付流程结束（下单失败，或支付弹窗、结果弹窗关闭）。
	 */
	void onFinish();
}
