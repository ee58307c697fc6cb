/*
 * Turns the server's reply to a logout request from AccountActivity into screen and state changes.
 * Both outcomes cancel the activity's progress dialog and back out of the screen, but only a JSON
 * result shows the success toast and clears the stored token, user info and login session.
 */
package com.cw.gamebox.ui;

import android.content.Context;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

class AccountLogoutCallback extends ResponseHandler
{
    AccountLogoutCallback(AccountActivity accountActivity, Context context, Object[] obj, Map map)
    {
        super(context, obj, map);
        this.accountActivity = accountActivity;
    }

	@Override
	public void onJsonResult(JSONObject json, String rcode) {
		finishLogout();
		GameBoxApplication.showToast(R.string.tips_logout_success);
		
		GameBoxApplication.clearToken();
		GameBoxApplication.clearUserInfo();
		GameBoxApplication.clearLoginSession();
	}
	
	
	/**
	 * 返回非成功及网络故障,http错误等
	 */
	@Override
	public void onStatus(boolean netError, String message) {
		finishLogout();

		// When netError is true the passed message is shown; otherwise the message is ignored and
		// the fixed network-error text appears instead.
		if (netError) {
			
			GameBoxApplication.showToast(message);
			
		}
		else
			GameBoxApplication.showToast(R.string.string_network_error);
			
	}
	
	private void finishLogout(){
		if (accountActivity.progressDialog != null) {
			accountActivity.progressDialog.cancel();
			accountActivity.progressDialog = null;
		}
		accountActivity.onBackPressed(); 
	}
	

    final AccountActivity accountActivity;
}
