/*
 * Handles the reply to the start-up request sent by GameBoxApplication.requestRegion. It stores
 * what the reply carries in preferences and application fields and sets initState to 1, or to -1
 * on a status call or a null reply. On success it then either starts an automatic login, or
 * reports installed games and requests the site config. In that second case it also broadcasts
 * ewan.action.initialization, which it does in both failure paths as well.
 */
package com.cw.gamebox;

import android.content.Context;
import android.content.Intent;

import com.cw.gamebox.account.PacketConfig;
import com.cw.gamebox.model.AppConfig;
import com.cw.gamebox.model.AppUpdate;
import com.cw.gamebox.request.ResponseHandler;
import com.cw.gamebox.ui.base.ForegroundMonitor;

import java.util.Map;

import org.json.JSONObject;

class InitRequest extends ResponseHandler {
	InitRequest(GameBoxApplication application, Context context, Object[] packetId, Map params) {
		super(context, packetId, params);
		this.application = application;
	}

	final GameBoxApplication application;

	@Override
	public void onStatus(boolean success, String message) {
		application.initState = -1;
		Intent intent = new Intent();
		intent.setAction("ewan.action.initialization");
		application.sendBroadcast(intent);
	}

	@Override
	public void onJsonResult(JSONObject json, String message) {
		if (json != null) {
			AppConfig config = new AppConfig(json);
			ForegroundMonitor.setForeground(true);
			// The region code comes from the message argument, not the JSON; requestConfig,
			// reportGames and loginWithCredentials all send it.
			application.regionCode = message;
			GameBoxApplication.setLoginTime(config.getSysUserId());
			GameBoxApplication.setChannel(config.getContent());
			GameBoxApplication.saveSetting(config.getBbsLoginUrl(), config.getBbsLoginKey());
			GameBoxApplication.getInstance().setUpdateInfo(config.getUpdate());
			// buoyItem stays null when the reply has no buoy object.
			application.buoyItem = json.optJSONObject("buoy") == null ? null : new AppUpdate.BuoyItem(json.optJSONObject("buoy"));
			GameBoxApplication.getInstance().setAccount(config.getHomePage());
			GameBoxApplication.getInstance().setAppKey(config.getSdkContent());
			String province = config.getDefaultKeywords() == null ? "" : config
					.getDefaultKeywords();
			GameBoxApplication.getInstance().setLocationProvince(province);

			String packetId = PacketConfig.loadPacketIdFromFile();
			// A packet id already in the file is kept; the device key is written only when the
			// file holds none.
			if (((packetId == null) || (packetId.length() == 0))
					&& (config.getDeviceKey() != null)) {
				PacketConfig.savePacketIdToFile(config.getDeviceKey());
			}
			application.sortOrder = config.getModelSort();
			// Set before the follow-up calls; refreshGameList also checks for 1 before reporting
			// games.
			application.initState = 1;

			// When tryAutoLogin returns true it has sent a login request instead, and the games
			// report, the config request and the broadcast all do not happen here.
			if (!application.tryAutoLogin()) {
				application.reportGames(application.rawGames);
				application.requestConfig();
				Intent intent = new Intent();
				intent.setAction("ewan.action.initialization");
				application.sendBroadcast(intent);
			}
		} else {
			application.initState = -1;
			Intent intent = new Intent();
			intent.setAction("ewan.action.initialization");
			application.sendBroadcast(intent);
		}
	}

}
