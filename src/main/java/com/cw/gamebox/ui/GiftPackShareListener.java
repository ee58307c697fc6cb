/*
 * Reports a gift pack share result by its code. 200 logs and toasts success, 101 logs and toasts
 * failure, and 100 only logs a cancel. Any other code is ignored.
 */
package com.cw.gamebox.ui;

import com.cw.gamebox.GameBoxApplication;
import cn.mibetia.common.utility.LogUtil;
import com.example.ewansocialsdk.share.ShareCallback;

class GiftPackShareListener implements ShareCallback {
	final GiftPackInfoActivity giftPackInfoActivity;

	GiftPackShareListener(GiftPackInfoActivity giftPackInfoActivity) {
		this.giftPackInfoActivity = giftPackInfoActivity;
	}

	@Override
	public void onResult(int errCode) {
		switch (errCode) {
		case 200:
			LogUtil.i("GiftPackInfoActivity", "分享成功");
			GameBoxApplication.showToast("分享成功");
			break;
		case 101:
			LogUtil.i("GiftPackInfoActivity", "分享失败");
			GameBoxApplication.showToast("分享失败");
			break;
		case 100:
			LogUtil.i("GiftPackInfoActivity", "取消分享");
			break;
		default:
			break;
		}
	}

}
