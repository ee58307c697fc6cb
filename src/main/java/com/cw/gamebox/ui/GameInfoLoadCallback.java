/*
 * Handles the game detail load reply. A parsed reply is wrapped in a GameResult and applied to the
 * activity, while a null body or a status callback puts an error into the info fragment when that
 * fragment exists.
 */
package com.cw.gamebox.ui;

import android.content.Context;

import com.cw.gamebox.GameBoxApplication;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.model.GameResult;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

class GameInfoLoadCallback extends ResponseHandler {

	// Refer to host activity
	final GameInfoActivity activity;

	GameInfoLoadCallback(GameInfoActivity activity, Context context,
			Object[] args, Map<String, String> params) {
		super(context, args, params);
		this.activity = activity;
	}

	@Override
	public void onJsonResult(JSONObject json, String bootId) {
		// The boot id is stored before the null check, so it is kept even when the body is empty.
		activity.bootstrap = bootId;
		if (json != null) {
			GameResult result = new GameResult(json);
			activity.applyGameInfo(result);
		} else {
			if (activity.infoFragment != null) {
				activity.infoFragment.showLoadError("没有数据");
			}
		}
	}

	@Override
	public void onStatus(boolean isSuccess, String bootId) {
		if (activity.infoFragment != null) {
			// When isSuccess is true the returned text is shown as the error, otherwise a fixed
			// load-failure text is used; the toast also appears only in the true case.
			activity.infoFragment.showLoadError(isSuccess ? bootId : "噢~加载失败了");
		}
		LogUtil.e("GameInfoActivity", bootId);
		if (isSuccess) {
			GameBoxApplication.showToast(bootId);
		}
	}
}
