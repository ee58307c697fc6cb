/*
 * Handles the captcha image response for the gift receive popup. A JSON result is parsed into a
 * ValidCode, turned into a bitmap and shown in the popup's image view. A status failure is logged,
 * and a toast asks the user to tap the image to fetch a new one.
 */
package com.cw.gamebox.ui;

import android.content.Context;
import android.graphics.Bitmap;

import com.cw.gamebox.GameBoxApplication;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.model.ValidCode;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

class CaptchaCallback extends ResponseHandler {
	final GiftPackReceivePopupActivity giftPackReceivePopupActivity;

	CaptchaCallback(GiftPackReceivePopupActivity giftPackReceivePopupActivity, Context context, Object[] tag, Map<String, String> params) {
		super(context, tag, params);
		this.giftPackReceivePopupActivity = giftPackReceivePopupActivity;
	}

	@Override
	public void onJsonResult(JSONObject json, String message) {
		prepare();
		// A null body leaves the current captcha image in place.
		if (json != null) {
			ValidCode validCode = new ValidCode(json);
			Bitmap bitmap = validCode.toBitmap();
			// 生成验证码，更新页面ui
			this.giftPackReceivePopupActivity.validCodeImage.setImageBitmap(bitmap);
		}
	}

	@Override
	public void onStatus(boolean flag, String message) {
		prepare();
		LogUtil.e("GiftPackReceivePopupActivity", message);
		GameBoxApplication.showToast("获取验证码失败，请点击图片重新获取");
	}

	private void prepare() {
	}
}
