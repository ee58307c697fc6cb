/*
 * Handles the server response to a gift-pack claim sent by the gift-pack module. Both callbacks
 * first close the module's progress dialog. A non-null JSON body becomes a GiftRecord passed to
 * the module's result handling, and status callbacks show a toast.
 */
package com.cw.gamebox.ui.module;

import android.content.Context;

import com.cw.gamebox.GameBoxApplication;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.model.GiftRecord;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

class GiftPackRequest extends ResponseHandler {

	/**
	 * Kept so the callbacks can reach the module's dialog and result handling.
	 */
	final GiftPackModule module;

    GiftPackRequest(GiftPackModule module, Context context, Object[] requestCodes, Map<String, String> params) {
		super(context, requestCodes, params);
		this.module = module;
	}

	/*****************************************************************************
	 * 获取服务器返回数据成功;<br>
	 *
	 * @param jsonObject
	 * @param errorMessage
	 */
	@Override
	public void onJsonResult(JSONObject jsonObject,
			String errorMessage) {
		// 关闭进度框
		dismissProgress();

		// With a null body only the dialog is closed and errorMessage is not used.
		if(jsonObject != null) { // 成功
			GiftRecord giftRecord = new GiftRecord(jsonObject);
			module.handleReceiveResult(giftRecord);
		}

	}

	/*****************************************************************************
	 * 获取服务器返回信息;<br>
	 *
	 */
	@Override
	public void onStatus(boolean error, String info) {
		// 关闭进度框
		dismissProgress();

		LogUtil.e("ModuleGiftPack", info);
		
		// When error is set, the server's info text is shown; otherwise a fixed retry message is
		// shown.
		if (error) {
			GameBoxApplication.showToast(info);
		} else {
			// 提示
			GameBoxApplication.showToast("领取失败,请重试");
		}
	}

	/**
	 * Clearing the module's field as well keeps receiveGiftPack from cancelling a dialog that is
	 * already gone.
	 */
	private void dismissProgress() {
		if (module.progressDialog != null) {
			module.progressDialog.cancel();
			module.progressDialog = null;
        }
	}
}
