/*
 * Reports the result of a follow or unfollow request on the game detail screen. On a JSON result
 * it reads the activity's liked flag and sets the matching top-bar like icon and toast. Status
 * messages are toasted only when the flag is true. Network errors get a toast before the base
 * handler runs.
 */
package com.cw.gamebox.ui;

import android.content.Context;
import android.widget.ImageView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import app.net.http.ErrorCodes;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

/***
 * 关注动作回调
 * 
 */
class GameInfoFollowCallback extends ResponseHandler {
	final GameInfoActivity gameInfoActivity;

	GameInfoFollowCallback(GameInfoActivity gameInfoActivity, Context context, Object[] tag, Map<String, String> params) {
		super(context, tag, params);
		this.gameInfoActivity = gameInfoActivity;
	}

	@Override
	public void onJsonResult(JSONObject json, String message) {
		// The JSON body is never read, so the outcome shown depends only on liked.
		if (gameInfoActivity.liked) {
			((ImageView) gameInfoActivity.findViewById(R.id.btn_public_topbar_like_zq)).setImageResource(R.drawable.btn_public_topbar_like_zq_p);
			GameBoxApplication.showToast("关注成功！");
		} else {
			((ImageView) gameInfoActivity.findViewById(R.id.btn_public_topbar_like_zq)).setImageResource(R.drawable.btn_public_topbar_like_zq_n);
			GameBoxApplication.showToast("已取消关注！");
		}
	}

	@Override
	public void onStatus(boolean flag, String message) {
		if (flag) {
			GameBoxApplication.showToast(message);
		}
	}

	@Override
	public void handleError(int error, Exception ex) {
		if (error == ErrorCodes.NETWORK_UNAVAILABLE) {
			GameBoxApplication.showToast(ex.getMessage());
		} else if (error == ErrorCodes.NETWORK_REQUEST_FAILED) {
			GameBoxApplication.showToast("服务器连接失败");
		}

		// Delegates after the toast for every error code, so base error handling always runs.
		super.handleError(error, ex);
	}
}
