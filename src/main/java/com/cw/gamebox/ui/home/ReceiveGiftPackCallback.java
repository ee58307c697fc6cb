/*
 * Receives the reply to a claim sent by GameGiftPackFragment.receiveGiftPack. Either outcome first
 * cancels and clears the fragment's progress dialog. A non-null JSON reply is parsed into a
 * GiftRecord and passed to handleReceiveResult. A failure toasts the prompt when connected, or a
 * fixed retry message when not.
 */
package com.cw.gamebox.ui.home;

import android.content.Context;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.model.GiftRecord;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

class ReceiveGiftPackCallback extends ResponseHandler {

	final GameGiftPackFragment fragment;
	
	ReceiveGiftPackCallback(GameGiftPackFragment fragment, Context context, Object[] packID,
			Map params) {
		super(context, packID, params);
		this.fragment = fragment;
	}
	
	@Override
    public void onJsonResult(JSONObject jsonObject,String regionCode) {
		dismissDialog();
		if(jsonObject!=null){
			GiftRecord result = new GiftRecord(jsonObject);	
			fragment.handleReceiveResult(result);
    	}
    }
    
	@Override
	public void onStatus(boolean connectStatus, String promptText) {
		dismissDialog();
		LogUtil.e("GameGiftPackFragment", promptText);
		if(connectStatus){
			GameBoxApplication.showToast(promptText);  
		}
		else {
	        GameBoxApplication.showToast("领取失败,请重试");
	    }
	}
	
	private void dismissDialog(){
		if (fragment.progressDialog != null) {
			fragment.progressDialog.cancel();
			fragment.progressDialog = null;
		}
	}
}
