/*
 * Receives the reply to a gift pack list request from GameGiftPackFragment and writes the outcome
 * back into it. Each instance remembers whether it served a refresh or a load-more. finishRequest
 * clears that in-flight flag first, because the fragment's finish method returns early while the
 * flag is set.
 */
package com.cw.gamebox.ui.home;

import android.content.Context;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.model.GiftPackListResult;
import com.cw.gamebox.model.LoadType;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

class GiftPackListCallback2 extends ResponseHandler {

	final GameGiftPackFragment fragment;
	private final LoadType requestType;
	
	GiftPackListCallback2(GameGiftPackFragment fragment, Context context, Object[] packID,
			Map params, LoadType reqType) {
		super(context, packID, params);
		this.fragment = fragment;
		requestType = reqType;
	}

	@Override
	public void onJsonResult(JSONObject jsonObject,
			String regionCode) {
		finishRequest();
		// The reply's region code is kept on the fragment for later claims and navigation.
		fragment.regionCode = regionCode;
		GiftPackListResult result = new GiftPackListResult(jsonObject);
		fragment.showGiftPacks(result);
	}
	
	@Override
	public void onStatus(boolean connectStatus, String promptText) {
		// A failure replaces the screen only when no rows are held, with a fallback text when
		// there is no connection. A toast appears only when connected.
		if (fragment.giftPacks.size() == 0) {
			fragment.showLoadError(connectStatus ? promptText : "噢~加载失败了");
		}
		finishRequest();
		LogUtil.e("GameGiftPackFragment", promptText);
		if(connectStatus){
			GameBoxApplication.showToast(promptText);
		}  
	}
	
	private void finishRequest() {
		if(requestType.equals(LoadType.REFRESH)) {
			fragment.refreshing = false;
			fragment.finishRefresh();
		} else if(requestType.equals(LoadType.LOADMORE)) {
			fragment.loadingMore = false;
			fragment.finishLoadMore();
		}
    	
    }
}
