/*
 * Handles the reply to the site-config request that GameBoxApplication.requestConfig sends. A JSON
 * reply is spread over stored preferences and the application's fields, and configState becomes 1;
 * a null reply, or any call to onStatus, sets it to -1. Both callbacks end with an
 * ewan.action.configuration broadcast, so listeners should read getConfigState only after that
 * broadcast arrives.
 */
package com.cw.gamebox;

import android.content.Context;
import android.content.Intent;

import com.cw.gamebox.model.SiteConfig;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

class ConfigRequest extends ResponseHandler {
	/**
	 * Callers only construct this object and keep no reference to it; everything after
	 * construction arrives through onStatus and onJsonResult.
	 */
	ConfigRequest(GameBoxApplication application, Context context, Object[] packetId, Map params) {
		super(context, packetId, params);
		this.application = application;
	}

	final GameBoxApplication application;

	@Override
	public void onStatus(boolean success, String message) {
		// The success argument is not looked at: any status call counts as a failed config.
		application.configState = -1;
		Intent intent = new Intent();
		intent.setAction("ewan.action.configuration");
		application.sendBroadcast(intent);
	}

	@Override
	public void onJsonResult(JSONObject json, String message) {
		if (json != null) {
			// SiteConfig parses the fields it knows; the extra addresses further down are read
			// straight from the same JSON.
			SiteConfig config = new SiteConfig(json);
			// Stored through AppPrefs.setUserProUrl, so getOpenId, not getRegistrationId, reads
			// this value back.
			GameBoxApplication.setRegistrationId(config.getUserProUrl());
			GameBoxApplication.getInstance().setLocation(config.getUserShowTime(),
					config.getUserShowContent());
			GameBoxApplication.getInstance().setLocationCity(config.getRecommendWords());
			GameBoxApplication.getInstance().setLocationPoi(config.getPcDomain());
			GameBoxApplication.getInstance().setLocationRegion(config.getMobileDomain());
			GameBoxApplication.getInstance().setLocationCountry(config.getWeixinAccount());
			GameBoxApplication.getInstance().setLocationCode(config.getCustomerPhone());
			GameBoxApplication.getInstance().setLocationCityCode(config.getCustomerQq());
			GameBoxApplication.getInstance().setLocationDetail(config.getFeedbackUrl());
			GameBoxApplication.getInstance().setLocationStreet(config.getValidUrl());
			// The BBS home ends up in locationDistrict, whose host isInternalUrl compares against.
			GameBoxApplication.getInstance().setLocationDistrict(config.getBbsHome());
			application.helpUrl = JsonUtil.getString(json, "helpurl");
			application.customerServiceUrl = JsonUtil.getString(json, "customerserviceurl");
			application.ticketMoreUrl = JsonUtil.getString(json, "ticketmoreurl");
			application.informationUrl = JsonUtil.getString(json, "informationurl");
			application.consumptionRemindText = JsonUtil.getString(json, "consumptionremindtext");
			application.consumptionRemindUrl = JsonUtil.getString(json, "consumptionremindurl");
			// reportReasons is replaced only when the array is present; a reply without it keeps
			// the earlier reasons, or null if none has arrived yet.
			JSONArray reasons = json.optJSONArray("reportreasons");
			if (reasons != null) {
				application.reportReasons = new String[reasons.length()];
				for (int i = 0; i < reasons.length(); i++)
					application.reportReasons[i] = reasons.optString(i);
			}
			// Set before the broadcast below, so receivers already read 1.
			application.configState = 1;
		} else {
			application.configState = -1;
		}
		Intent intent = new Intent();
		intent.setAction("ewan.action.configuration");
		application.sendBroadcast(intent);
	}
}
