/*
 * Receives the list reply for one GiftPackFragment load, and its LoadType tells whether the reply
 * ends a refresh or a load-more. Both outcomes reset that state first, so the spinner stops even
 * on failure. A JSON reply is parsed into GiftPackListResult and shown, while a status error is
 * logged and shown as a toast only when netStatus is true.
 */
package com.cw.gamebox.ui.home;

import android.content.Context;

import com.cw.gamebox.GameBoxApplication;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.model.GiftPackListResult;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

/**
 * 礼包列表请求回调
 */
class GiftPackListCallback extends ResponseHandler {
	
	final GiftPackFragment fragment;
	private final LoadType type;
 
	GiftPackListCallback(GiftPackFragment fragment, Context context, Object[] args, Map params, LoadType type) {
		super(context, args, params);
		this.fragment = fragment;
		this.type = type;
	}

	@Override
	public void onJsonResult(JSONObject json, String error) {
		resetLoadingState();
 
		// 初始化地区码
		fragment.regionCode = error;

		if (json != null) {
			GiftPackListResult result = new GiftPackListResult(json);
			fragment.showGiftPacks(result);
		}
	}

	@Override
	public void onStatus(boolean netStatus, String errorMsg) {
		resetLoadingState();
 
		LogUtil.e("TabGiftPackItemFragment", errorMsg);
		if (netStatus) {
			GameBoxApplication.showToast(errorMsg);
		}
	}

	// 完成刷新或者加载
	private void resetLoadingState() { 
		if (type.equals(LoadType.REFRESH)) {
			fragment.refreshing = false;
			fragment.hideRefreshProgress();
		} else if (type.equals(LoadType.LOADMORE)) {
			fragment.loadingMore = false;
			fragment.finishLoadMore();
		} 
	}
}
