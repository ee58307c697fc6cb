/*
 * Parses the order-creation response into the amount, E-coin and voucher values and a list of
 * PayType built from the paytypes array.
 */
package com.cw.gamebox.pay.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cn.mibetia.common.utility.JsonUtil;

/**
 * 下单（ORDER_CREATE）的返回：金额、到账 E 币或代金券，以及可选的支付方式。
 */
public class PayOrder {
	private int amount;
	private int ecoin;
	private int voucher;
	private List<PayType> payTypes;

	public PayOrder(JSONObject object) {
		amount = JsonUtil.getInt(object, "bill");
		ecoin = JsonUtil.getInt(object, "ecoin");
		voucher = JsonUtil.getInt(object, "voucher");
		JSONArray array = object.optJSONArray("paytypes");
		// payTypes stays null when paytypes is absent or not an array, so callers must check for
		// null. Entries that are not objects are skipped, and the others keep their order.
		if (array != null) {
			payTypes = new ArrayList<PayType>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					payTypes.add(new PayType(item));
				}
			}
		}
	}

	public int getAmount() {
		return amount;
	}

	public int getEcoin() {
		return ecoin;
	}

	public int getVoucher() {
		return voucher;
	}

	public List<PayType> getPayTypes() {
		return payTypes;
	}
}
