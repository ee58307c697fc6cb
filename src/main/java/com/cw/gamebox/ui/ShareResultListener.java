/*
 * Turns share result codes into feedback: 100 only logs a cancel, 101 logs and toasts a failure,
 * 200 logs and toasts a success, and any other code is ignored.
 */
package com.cw.gamebox.ui;

import com.cw.gamebox.GameBoxApplication;
import cn.mibetia.common.utility.LogUtil;
import com.example.ewansocialsdk.share.ShareCallback;

class ShareResultListener implements ShareCallback {

	final GameInfoActivity activity;

	ShareResultListener(GameInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(int code) {
		switch (code) {
		case 100:
			LogUtil.i("GameInfoActivity", "取消分享");
			break;
		case 101:
			LogUtil.i("GameInfoActivity", "分享失败");
			GameBoxApplication.showToast("分享失败");
			break;
		case 200:
			LogUtil.i("GameInfoActivity", "分享成功");
			GameBoxApplication.showToast("分享成功");
			break;
		}
	}
}
