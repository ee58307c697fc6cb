/*
 * Receives the reply to one claim request from GiftPackFragment. Both outcomes dismiss the
 * fragment's progressDialog first. A JSON reply is parsed into a GiftRecord for
 * handleReceiveResult, while a status error shows errorMsg when netStatus is true and a fixed
 * retry text otherwise.
 */
package com.cw.gamebox.ui.home;

import android.content.Context;

import com.cw.gamebox.GameBoxApplication;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.model.GiftRecord;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

/**
 * 领取礼包回调
 */
class GiftPackReceiveCallback extends ResponseHandler {
	final GiftPackFragment fragment;
 
	GiftPackReceiveCallback(GiftPackFragment fragment, Context context, Object[] args, Map params) {
		super(context, args, params);
		this.fragment = fragment;
	}

	@Override
	public void onJsonResult(JSONObject json, String str) { 
		hideProgressDialog();
 
		if (json != null) {
			GiftRecord result = new GiftRecord(json);
			fragment.handleReceiveResult(result);
		}
	}

	@Override
	public void onStatus(boolean netStatus, String errorMsg) {
		hideProgressDialog();
  
		LogUtil.e("TabGiftPackItemFragment", errorMsg);
		if (netStatus) {
			GameBoxApplication.showToast(errorMsg);
		} else {
			GameBoxApplication.showToast("领取失败,请重试");
		}
	}

	// 隐藏领取中对话框
	private void hideProgressDialog() { 
		if (fragment.progressDialog != null) {
			fragment.progressDialog.cancel();
			fragment.progressDialog = null;
		}
	}

}
