package com.cw.gamebox.pay.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cw.gamebox.pay.dialog.PayDialogUtil;

/**
 * 应用内支付入口（单例）：startPay 下单并走支付弹窗（PayDialogUtil），支付页
 * （AliPayActivity / UnionWapPayActivity）把结果报给 getPayListener()。
 * 最近一次的结果码（1 成功，0 失败，2 未知）留给网页的 retFromPay。
 */
public class PayManager {

	/** 订单提交后发出的广播（只发给本应用） */
	public static final String ACTION_ORDER_SUBMITTED = "com.cw.gamebox.action.ORDER_SUBMITTED";

	private static PayManager instance;

	private PayDialogUtil payDialogUtil;
	private PayListener payListener;
	private int payResult = 0;

	/**
	 * 支付页的结果：回到商户回调地址（onPayResult，带订单号）或用户返回/关闭（onPayCancel）。
	 */
	public interface PayListener {

		void onPayResult(String orderNum);

		void onPayCancel();
	}

	private PayManager() {
	}

	public static synchronized PayManager getInstance(Context context) {
		if (instance == null) {
			instance = new PayManager();
		}
		return instance;
	}

	/**
	 * 下单并打开支付弹窗。
	 *
	 * @param bill       金额（元）
	 * @param actId      活动 id
	 * @param type       订单类型
	 * @param extend     扩展信息
	 * @param regionCode 地区码
	 */
	public void startPay(Activity activity, PayCallback callback, int bill, int actId, int type, String extend,
			String regionCode) {
		payDialogUtil = new PayDialogUtil(activity, callback, bill, actId, type, extend, regionCode);
		payDialogUtil.startPayment();
	}

	/**
	 * 发起支付的页面把不属于自己的 onActivityResult 交到这里。
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (payDialogUtil != null) {
			payDialogUtil.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * @param result 1 成功，0 失败，2 未知
	 */
	public void notifyPayResult(int result) {
		payResult = result;
	}

	public int getPayResult() {
		return payResult;
	}

	public void setPayListener(PayListener listener) {
		payListener = listener;
	}

	public PayListener getPayListener() {
		return payListener;
	}

	/**
	 * 订单提交后的提示。
	 */
	public static String getSubmittedTip() {
		return "支付结果以到账为准，可能有几分钟延迟，请稍后在交易记录中查看。";
	}
}
