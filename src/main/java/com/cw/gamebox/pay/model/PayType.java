/*
 * One payment option read from a JSON object: the keys id, channel, name, icon and remark fill the
 * fields, with icon stored as iconUrl.
 */
package com.cw.gamebox.pay.model;

import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * 订单可用的一种支付方式：id（PaymentManager.PayChannel）、渠道号、名称、图标、说明。
 */
public class PayType {
	private int id;
	private int channel;
	private String name;
	private String iconUrl;
	private String remark;

	/**
	 * The values are only stored here; PayTypeAdapter hides the icon or remark when they are
	 * empty.
	 */
	public PayType(JSONObject object) {
		id = JsonUtil.getInt(object, "id");
		channel = JsonUtil.getInt(object, "channel");
		name = JsonUtil.getString(object, "name");
		iconUrl = JsonUtil.getString(object, "icon");
		remark = JsonUtil.getString(object, "remark");
	}

	public int getId() {
		return id;
	}

	public int getChannel() {
		return channel;
	}

	public String getName() {
		return name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getRemark() {
		return remark;
	}
}
