/*
 * Connects a page shown in a WebView with the native app in both directions. Page script calls
 * JS2And, or one of the @JavascriptInterface methods directly, with a message type and a JSON
 * parameter string. JS2And parses the JSON and routes each type to a handler that starts an
 * activity, shows a dialog, sends an HTTP request or builds a JSON reply. Replies and asynchronous
 * events go back through And2JS, which posts a javascript: URL to the WebView that calls the
 * page's own And2JS function. A download listener registered in the constructor forwards
 * download-state changes as "taskAdded" messages until onDestroy unregisters it, so the host must
 * call onDestroy when it goes away.
 */
package com.cw.gamebox.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.BindingPhoneActivity;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.account.activity.PhoneRegisterActivity;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.http.HttpHelper;
import com.cw.gamebox.download.manager.open.DownloadItem;
import com.cw.gamebox.download.manager.open.DownloadListener2;
import com.cw.gamebox.download.manager.open.DownloadManager;
import com.cw.gamebox.download.manager.open.DownloadTask;
import com.cw.gamebox.listener.FollowCallback;
import com.cw.gamebox.listener.ShareInfoHost;
import com.cw.gamebox.listener.StatusListener;
import com.cw.gamebox.model.UpdateInfo;
import com.cw.gamebox.model.FollowedUser;
import com.cw.gamebox.model.GameInfo2;
import com.cw.gamebox.model.PackageQuery;
import com.cw.gamebox.model.GiftPack;
import com.cw.gamebox.model.OperateModel;
import com.cw.gamebox.model.ShareInfo;
import com.cw.gamebox.model.TicketInfo;
import cn.mibetia.common.utility.CipherType;
import cn.mibetia.common.utility.CryptoUtil;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.share.ShareHelper;
import com.cw.gamebox.ui.ApplyModeratorActivity;
import com.cw.gamebox.ui.BindWechatActivity;
import com.cw.gamebox.ui.ChooseAmountActivity;
import com.cw.gamebox.ui.DownloadManageActivity;
import com.cw.gamebox.ui.DynamicInfoActivity;
import com.cw.gamebox.ui.EssayEditActivity;
import com.cw.gamebox.ui.EssayInfoActivity;
import com.cw.gamebox.ui.ExchangeActivity;
import com.cw.gamebox.ui.GameCircleInfoActivity;
import com.cw.gamebox.ui.GameGiftPackListActivity;
import com.cw.gamebox.ui.GameInfoActivity;
import com.cw.gamebox.ui.GameListTabActivity;
import com.cw.gamebox.ui.GameVideoPlayActivity;
import com.cw.gamebox.ui.GiftPackInfoActivity;
import com.cw.gamebox.ui.GiftPackListActivity;
import com.cw.gamebox.ui.MessageArchivesListActivity;
import com.cw.gamebox.ui.MessageDetailActivity;
import com.cw.gamebox.ui.MessageIntroduceActivity;
import com.cw.gamebox.ui.OutsidePaymentActivity;
import com.cw.gamebox.ui.PhotoActivity;
import com.cw.gamebox.ui.PublicOperateResultActivity;
import com.cw.gamebox.ui.TicketInfoActivity;
import com.cw.gamebox.ui.TicketListActivity;
import com.cw.gamebox.ui.UserHomepageActivity;
import com.cw.gamebox.ui.UserInfoActivity;
import com.cw.gamebox.ui.UserInfoSetPrivateActivity;
import com.cw.gamebox.ui.VipCenterActivity;
import com.cw.gamebox.ui.VipPrivilegeActivity;
import com.cw.gamebox.ui.WalletInfoActivity;
import com.cw.gamebox.ui.WebActivity;
import com.cw.gamebox.ui.WeekMonthCardTabActivity;
import com.cw.gamebox.ui.base.BaseActivity;
import com.cw.gamebox.ui.dialog.TicketGameChoiceDialog;
import com.cw.gamebox.ui.dialog.UniversalTwoHorBtnDialog;
import com.cw.gamebox.ui.dialog.UpdateDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import cn.mibetia.common.utility.LogUtil;
import cn.mibetia.common.utility.JsonUtil;
import com.cw.gamebox.account.PacketConfig;

public class EWJavascriptClient extends WebViewClient {
	
	private static final String TAG = "EWJavascriptClient";
	/**
	 * Not read anywhere in this class; any WebView registration that uses it happens in calling
	 * code.
	 */
	public static final String JAVASCRIPT_INTERFACE = "EWItemClickListener";
	private WebView mWebView;
	/**
	 * Static and public, so it is shared by every instance; getUserInfo reports it as "cpsAppid",
	 * and onDestroy resets it to 0, which also clears it for any other instance that is still
	 * live.
	 */
	public static int cpsAppID = 0;
	
	/**
	 * Created and registered in the constructor; set to null by onDestroy, so a second onDestroy
	 * call does nothing.
	 */
	private DownloadListener2 mDownloadBroadcastReceiver;
    
    //游戏下载状态回调
	private static final int TASK_STATUS_ADDED_FALSE = -1;
    private static final int TASK_STATUS_ADDED_SUCCESS = 0;
    private static final int TASK_STATUS_EXECUTE = 1;
    private static final int TASK_STATUS_BEGIN = 2;
    private static final int TASK_STATUS_PAUSE = 3;
    private static final int TASK_STATUS_ERROR = 4;
    private static final int TASK_STATUS_DELETE = 5;
    private static final int TASK_STATUS_FINISH = 6;
    private static final int TASK_STATUS_EXIST = 7;
    
    /**
     * Used as the Context for every Intent, HTTP request, dialog and runOnUiThread call; no
     * handler checks it for null except launchApp.
     */
    private Activity mActivity;
    
	/**
	 * The listener is built and registered right away, so download events can reach the page as
	 * soon as the client exists, even before the first page load finishes.
	 */
	public EWJavascriptClient(Activity act, WebView webView) {
		super();
		mActivity = act;
		mWebView = webView;
		
		mDownloadBroadcastReceiver = new DownloadListener2(mActivity){
			
			@Override
			public void onDownloadStateChanged(DownloadTask downloadTask, int type) {
				
				// Tasks with no app id or marked silent are skipped, so the page hears only about
				// visible downloads it can match by appID.
				if(downloadTask != null  && downloadTask.getAppId() != 0 && !downloadTask.isSilent()){
					// Starts at -1, which equals TASK_STATUS_ADDED_FALSE, so a state code with no
					// case below is forwarded to the page as -1.
					int taskstatus = -1;
					float progress = 0;
					int state = type;
					// download manager state codes mapped to the page's task status
					switch (state) {
					// For example a callback with type 5 sets taskstatus to TASK_STATUS_BEGIN (2),
					// and type 6 sets TASK_STATUS_ADDED_SUCCESS (0).
					case 5:
						taskstatus = TASK_STATUS_BEGIN;
						break;
					case 3:
						taskstatus = TASK_STATUS_PAUSE;
						break;
					case 9:
						taskstatus = TASK_STATUS_ERROR;
						break;
					case 4:
						taskstatus = TASK_STATUS_DELETE;
						break;
					case 0:
						taskstatus = TASK_STATUS_EXECUTE;
						break;
					case 1:
						taskstatus = TASK_STATUS_FINISH;
						break;
					case 7:
						taskstatus = TASK_STATUS_EXIST;
						break;
					case 6:
						taskstatus = TASK_STATUS_ADDED_SUCCESS;
						break;
					default:
						break;
					}

					// Events mapped to TASK_STATUS_EXECUTE (state 0) are dropped here, so the page
					// never receives status 1; every other status, including -1 for unmapped
					// states, is forwarded with the current progress.
					if(taskstatus != TASK_STATUS_EXECUTE){
						long cur = downloadTask.getDownloadingSize();
						long total = downloadTask.getTotalSize();
						// Guards against a task whose total size is still 0; progress then stays
						// 0. With 25 of 100 bytes downloaded progress is 25.0; the int cast
						// truncates, so 99.9 is sent as 99.
						if (total != 0) {
							progress = cur * 100f / total;
						}
						taskAdded(downloadTask.getAppId(), taskstatus, (int) progress);
					}
				}
			}
		};
		// Without this call the listener would receive no state changes and the page would get no
		// taskAdded messages.
		mDownloadBroadcastReceiver.register();
	}
	
	/**
	 * After this call no further download events reach the page, but And2JS still works because
	 * the WebView reference is kept.
	 */
	public void onDestroy() {
        if (mDownloadBroadcastReceiver != null) {
            mDownloadBroadcastReceiver.unregister();
            mDownloadBroadcastReceiver = null;
        }
        cpsAppID = 0;
	}
	
	/**
	 * Builds {"appID":..,"taskStatus":..,"progress":..} and sends it as a "taskAdded" message;
	 * each put has its own try so a failure in one key does not drop the others.
	 */
	private void taskAdded(int appID, int taskStatus, int progress) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("appID", appID);
		} catch (Exception e) {
		}
		try {
	        jsonObject.put("taskStatus", taskStatus);
		} catch (Exception e) {
		}
		try {
	        jsonObject.put("progress", progress);
		} catch (Exception e) {
		}
        String msgParam = jsonObject.toString();
        And2JS("taskAdded", msgParam);
	}
	
	/**
	 * Posting to the WebView queues loadUrl on the WebView's thread, so callers may be the
	 * JavaScript bridge thread, an HTTP callback or the UI thread. When the WebView is null the
	 * message is dropped. msgType is inserted without escaping, so it must be a plain name such as
	 * the literals every caller here passes.
	 */
	public void And2JS(final String msgType, final String msgParam) {
		if (mWebView!=null){
			 mWebView.post(new Runnable() {
			    @Override
			    public void run() {
			    	// escape so the parameter stays inside the single-quoted JS string
			    	String param = msgParam == null ? null : msgParam.replace("\\", "\\\\").replace("'", "\\'");
			    	String jsstr = "javascript:And2JS('" + msgType + "', '" + param + "')";
			    	LogUtil.d("onReceiveDownloader", msgType);
			    	if (mWebView!=null){
			    		mWebView.loadUrl(jsstr);
			    	}
			    }
			});
		}
	}
	
	@JavascriptInterface
	public String JS2And(String msgType, String msgParam) {
		
		String resultType = null;
		String result = null;
		
		// Stays null when msgParam is not valid JSON; every branch that needs parameters then does
		// nothing, and only branches without parameters (the get* queries, checkUpdate,
		// closeWindow, jumpToArticleTab) still run.
		JSONObject jsonObject = null;
        try {
                jsonObject = new JSONObject(msgParam);
        } catch (JSONException e) {
        }
		
		if ( msgType.equals("jumpToWebActivity") ) {
			if(jsonObject != null){
	    		String url = JsonUtil.getString(jsonObject, "url");
	    		jumpToWebActivity(url);
			}
		}else if( msgType.equals("jumpToArchivesInfoActivity") ){
			
		}else if(msgType.equals("jumpToArchivesListActivity") ){
			if(jsonObject != null){
				int archivesType = JsonUtil.getInt(jsonObject, "archivesType");
				int appID = JsonUtil.getInt(jsonObject, "appID");
				int modelID = JsonUtil.getInt(jsonObject, "modelID");
				String searchWords = JsonUtil.getString(jsonObject, "searchWords");
				String topbarTitle = JsonUtil.getString(jsonObject, "topbarTitle");
				String regionCode = JsonUtil.getString(jsonObject, "curRegionCode");
				jumpToArchivesListActivity(archivesType, appID, modelID,  searchWords,  topbarTitle, regionCode);
			}
		}else if( msgType.equals("jumpToGameInfoActivity") ){
			if(jsonObject != null){
				int appID = JsonUtil.getInt(jsonObject, "appID");
				String regionCode = JsonUtil.getString(jsonObject, "curRegionCode");
				jumpToGameInfoActivity(appID, regionCode);
			}
		}else if( msgType.equals("jumpToGameListActivity") ){
			if(jsonObject != null){
				int tagID = JsonUtil.getInt(jsonObject, "tagID");
				String searchWords = JsonUtil.getString(jsonObject, "searchWords");
				String topbarTitle = JsonUtil.getString(jsonObject, "topbarTitle");
	    		String regionCode = JsonUtil.getString(jsonObject, "curRegionCode");
				jumpToGameListActivity(tagID, searchWords, topbarTitle, regionCode);
			}
		}else if( msgType.equals("jumpToGiftPackInfoActivity") ){
			if(jsonObject != null){
				// The id is read as an int and widened to long, so gift pack ids outside the int
				// range cannot come through this message.
				long giftpackID = JsonUtil.getInt(jsonObject, "giftpackID");
				String regionCode = JsonUtil.getString(jsonObject, "curRegionCode");
				jumpToGiftPackInfoActivity(giftpackID, regionCode);
			}
		}else if( msgType.equals("jumpToGiftPackListActivity") ){
			if(jsonObject != null){
				int appID = JsonUtil.getInt(jsonObject, "appID");
				int tagID = JsonUtil.getInt(jsonObject, "tagID");
				int modelID = JsonUtil.getInt(jsonObject, "modelID");
				String searchWords = JsonUtil.getString(jsonObject, "searchWords");
				String topbarTitle = JsonUtil.getString(jsonObject, "topbarTitle");
	    		String regionCode = JsonUtil.getString(jsonObject, "curRegionCode");
				jumpToGiftPackListActivity(appID ,tagID, modelID, searchWords, topbarTitle, regionCode);
			}
		}else if( msgType.equals("jumpToGameGiftPackListActivity") ){
			if(jsonObject != null){
				int modelID = JsonUtil.getInt(jsonObject, "modelID");
				String topbarTitle = JsonUtil.getString(jsonObject, "topbarTitle");
	    		String regionCode = JsonUtil.getString(jsonObject, "curRegionCode");
				jumpToGameGiftPackListActivity(modelID, topbarTitle, regionCode);
			}
		}else if( msgType.equals("addToDownload") ){
			if(jsonObject != null){
				int appID = JsonUtil.getInt(jsonObject, "appID");
				int packetID = JsonUtil.getInt(jsonObject, "packetID");
				String regionCode = JsonUtil.getString(jsonObject, "curRegionCode");
				addToDownload(appID, packetID, regionCode);
			}
		}else if( msgType.equals("jumpToDownloadActivity") ) {
			if(jsonObject != null){
				int pageIndex = JsonUtil.getInt(jsonObject, "pageIndex");
				jumpToDownloadActivity(pageIndex);
			}
		}else if( msgType.equals("jumpToTicketListActivity") ) {
			if(jsonObject != null){
				String regionCode = JsonUtil.getString(jsonObject, "curRegionCode");
				jumpToTicketListActivity(regionCode);
			}
		}else if( msgType.equals("jumpToTicketInfoActivity")  ) {
			if(jsonObject != null){
				int appID = JsonUtil.getInt(jsonObject, "appID");
				int ticketID = JsonUtil.getInt(jsonObject, "ticketID");
				int platType = JsonUtil.getInt(jsonObject, "platType");
				String regionCode = JsonUtil.getString(jsonObject, "curRegionCode");
				jumpToTicketInfoActivity(appID, ticketID, platType, regionCode);
			}
		}else if( msgType.equals("getUserInfo") ){
			// The reply type names here are what the page's And2JS handler must recognise; each
			// pairs a query with its "retFrom" message.
			resultType = "retFromGetUserInfo";
			result = getUserInfo();
		}else if( msgType.equals("getPackageInfo") ){
			resultType = "retFromGetPackageInfo";
			result = getPackageInfo();
		}else if( msgType.equals("getDeviceInfo")  ){
			resultType = "retFromGetDeviceInfo";
			result = getDeviceInfo();
		}else if( msgType.equals("getGameInstalledList") ){
			resultType = "retFromGetGameInstalledList";
			result = getGameInstalledList();
		}else if( msgType.equals("launchApp")  ){
			if(jsonObject != null){
				String packageName = JsonUtil.getString(jsonObject, "packageName");
				launchApp(packageName);
			}
		}else if( msgType.equals("jumpToIdentityPageActivity") ){
			if(jsonObject != null){
				String regionCode = JsonUtil.getString(jsonObject, "curRegionCode");
				jumpToIdentityPageActivity(regionCode);
			}
		}else if(msgType.equals("jumpToWalletActivity")){
			if(jsonObject != null){
				String regionCode = JsonUtil.getString(jsonObject, "curRegionCode");
				jumpToWalletActivity(regionCode);
			}
		}else if(msgType.equals("jumpToPaySelectionActivity")) {
			if(jsonObject != null){
				String regionCode = JsonUtil.getString(jsonObject, "curRegionCode");
				String extend = JsonUtil.getString(jsonObject, "extend");
				jumpToPaySelectionActivity(extend, regionCode);
			}
		}else if(msgType.equals("jumpToPaymentActivity")){
			if(jsonObject != null){
				int actID = JsonUtil.getInt(jsonObject, "actID");
				int bill = JsonUtil.getInt(jsonObject, "bill");
				int billType = JsonUtil.getInt(jsonObject, "billType");
				String extend = JsonUtil.getString(jsonObject, "extend");
				String regionCode = JsonUtil.getString(jsonObject, "curRegionCode");
				jumpToPaymentActivity(actID, bill, billType, extend, regionCode);
			}
		}else if(msgType.equals("jumpToLoginActivity")){
			if(jsonObject != null){
				String regionCode = JsonUtil.getString(jsonObject, "curRegionCode");
				jumpToLoginActivity(regionCode);
			}
		}else if(msgType.equals("jumpToRegisterActivity")){
			if(jsonObject != null){
				String regionCode = JsonUtil.getString(jsonObject, "curRegionCode");
				jumpToRegisterActivity(regionCode);
			}
		}else if(msgType.equals("jumpToBindPhoneActivity")){
			if(jsonObject != null){
				String regionCode = JsonUtil.getString(jsonObject, "curRegionCode");
				jumpToBindingPhoneActivity(regionCode);
			}
		}else if(msgType.equals("jumpToShareActivity")){
			if(jsonObject != null){
				LogUtil.d(TAG, "jsonObject ===" + jsonObject.toString());
				// The ShareInfo is built from the whole parameter object, and "extend" is copied
				// into its extra field before sharing starts.
				ShareInfo shareInfo = new ShareInfo(jsonObject);
				shareInfo.setExtra(JsonUtil.getString(jsonObject, "extend"));
				jumpToShareBoardActivity(shareInfo);
			}
		}else if(msgType.equals("webShareInfo")){
			if(jsonObject != null){
				LogUtil.d(TAG, "webShareInfo jsonObject ===" + jsonObject.toString());
				ShareInfo shareInfo = new ShareInfo(jsonObject);
				shareInfo.setExtra(JsonUtil.getString(jsonObject, "extend"));
				// Stores the share info on the host activity instead of sharing now;
				// jumpToOperateResultActivity later reads it back from the same host. Hosts that
				// do not implement ShareInfoHost ignore the message.
				if(mActivity instanceof ShareInfoHost) {
				    ((ShareInfoHost) mActivity).setShareInfo(shareInfo);
				}
			}
		}else if(msgType.equals("getTopicInfo")){
			if(jsonObject != null){
				// The page sends "topicId" with a capital I; the HTTP request built from it uses
				// "topicid".
				int topicID = JsonUtil.getInt(jsonObject, "topicId");
				String regionCode = JsonUtil.getString(jsonObject, "curRegionCode");
				getTopicInfo(topicID, regionCode);
			}
		}else if(msgType.equals("jumpToTopicActivity") ){
			if(jsonObject != null){
				int topicID = JsonUtil.getInt(jsonObject, "topicId");
				String regionCode = JsonUtil.getString(jsonObject, "curRegionCode");
				jumpToTopicActivity(topicID, regionCode);
			}
		}else if(msgType.equals("jumpToTopicIntro")){
			if(jsonObject != null){
				int topicID = JsonUtil.getInt(jsonObject, "topicId");
				String regionCode = JsonUtil.getString(jsonObject, "curRegionCode");
				jumpToTopicIntroActivity(topicID, regionCode);
			}
		}else if(msgType.equals("playVideo")){
			if(jsonObject != null){
				String title = JsonUtil.getString(jsonObject, "title");
				String url = JsonUtil.getString(jsonObject, "url");
				String regionCode = JsonUtil.getString(jsonObject, "curRegionCode");
				playVideo(title, url, regionCode);
			}
		}else if(msgType.equals("subscribeTopic")){
			if(jsonObject != null){
				int topicID = JsonUtil.getInt(jsonObject, "topicId");
				String  position = JsonUtil.getString(jsonObject, "position");
				String regionCode = JsonUtil.getString(jsonObject, "curRegionCode");
				subscribeTopic(topicID, position, regionCode);
			}
		}else if(msgType.equals("cancelTopic") ){
			if(jsonObject != null){
				int topicID = JsonUtil.getInt(jsonObject, "topicId");
				String regionCode = JsonUtil.getString(jsonObject, "curRegionCode");
				cancelTopic(topicID, regionCode);
			}
		}else if(msgType.equals("checkUpdate")){
			checkInviteUpdate();
		}else if(msgType.equals("clipText") ){
			if(jsonObject != null){
				String label = JsonUtil.getString(jsonObject, "label");
				String text = JsonUtil.getString(jsonObject, "text");
				String toast = JsonUtil.getString(jsonObject, "toast");
				clipText(label, text, toast);
			}
		}else if(msgType.equals("doReserve")){
			if(jsonObject != null){
				int appid = JsonUtil.getInt(jsonObject, "appID");
				String regionCode = JsonUtil.getString(jsonObject, "curRegionCode");
				doReserve(appid, regionCode);
			}
		}else if(msgType.equals("checkReserve")){
			if(jsonObject != null){
				String appIds = JsonUtil.getString(jsonObject, "appIDs");
				String regionCode = JsonUtil.getString(jsonObject, "curRegionCode");
				checkReserve(appIds, regionCode);
			}
		}else if(msgType.equals("jumpToOperateResultActivity")){
			if(jsonObject != null){
				OperateModel.OperateResult result2 = new OperateModel.OperateResult(jsonObject);
				String regionCode = JsonUtil.getString(jsonObject, "curRegionCode");
				int appid2 = JsonUtil.getInt(jsonObject, "appID");
				jumpToOperateResultActivity(appid2, result2, regionCode);
			}
		}else if(msgType.equals("jumpToDynamicInfoActivity")){
			if(jsonObject != null){
				int dynId = JsonUtil.getInt(jsonObject, "dynId");
				String regionCode = JsonUtil.getString(jsonObject, "curRegionCode");
				jumpToDynamicInfoActivity(dynId, regionCode);
			}
		}else if(msgType.equals("jumpToBindWechatActivity")){
			if(jsonObject != null){
				String regionCode = JsonUtil.getString(jsonObject, "curRegionCode");
				jumpToBindWechatActivity(regionCode);
			}
		}else if(msgType.equals("viewImages")){
			if(jsonObject != null){
				// A missing or non-array "imglist" leaves the list empty; the photo screen is
				// still opened with that empty list and the given position.
				List<String> images = new ArrayList<String>();
				try {
					JSONArray jarray = jsonObject.getJSONArray("imglist");
					if (jarray != null) {
		                for (int i=0; i < jarray.length(); i++) {
		                    try {
										images.add(jarray.getString(i));
									} catch (JSONException e) {
									}
		                } 
		            } 
				} catch (JSONException e1) {
				}
				int position = JsonUtil.getInt(jsonObject, "position");
				viewImages(images, position);
			}
		}else if( msgType.equals("closeWindow") ){
			closeWindow();
		}else if( msgType.equals("jumpToEssayInfoActivity") ){
			if(jsonObject != null){
				int articleID = JsonUtil.getInt(jsonObject, "articleId");
				String regionCode = JsonUtil.getString(jsonObject, "curRegionCode");
				jumpToEssayInfoActivity(articleID, regionCode);
			}
		}else if( msgType.equals("jumpToWeekMonthCardTabActivity") ){
			if(jsonObject != null){
				String regionCode = JsonUtil.getString(jsonObject, "curRegionCode");
				jumpToWeekMonthCardTabActivity(regionCode);
			}
		}else if( msgType.equals("jumpToVipCenterActivity") ){
			if(jsonObject != null){
				String regionCode = JsonUtil.getString(jsonObject, "curRegionCode");
				jumpToVipCenterActivity(regionCode);
			}
		}else if( msgType.equals("jumpToVipPrivilegeActivity") ){
			if(jsonObject != null){
				String regionCode = JsonUtil.getString(jsonObject, "curRegionCode");
				jumpToVipPrivilegeActivity(regionCode);
			}
		}else if( msgType.equals("openTicketGameChoiceDialog") ){
			if(jsonObject != null){
				int supportType = JsonUtil.getInt(jsonObject, "supportType");
				String regionCode = JsonUtil.getString(jsonObject, "curRegionCode");
				openTicketGameChoiceDialog(supportType, regionCode);
			}
		}else if( msgType.equals("jumpToArticleTab") ){
			// Always opens main tab index 2; this message takes no parameters.
			jumpToMainTab(2);
		}else if( msgType.equals("jumpToEssayEditActivity") ){
			if(jsonObject != null){
				String regionCode = JsonUtil.getString(jsonObject, "curRegionCode");
				jumpToEssayEditActivity(regionCode);
			}
		}else if( msgType.equals("jumpToGameInfoActivityComment") ){
			if(jsonObject != null){
				int appID = JsonUtil.getInt(jsonObject, "appID");
				String regionCode = JsonUtil.getString(jsonObject, "curRegionCode");
				jumpToGameInfoActivityComment(appID, regionCode);
			}
		}else if( msgType.equals("jumpToGameCircleInfoActivity") ){
			if(jsonObject != null){
				int circleID = JsonUtil.getInt(jsonObject, "circleId");
				String regionCode = JsonUtil.getString(jsonObject, "curRegionCode");
				jumpToGameCircleInfoActivity(circleID, regionCode);
			}
		}else if( msgType.equals("jumpToUserInfoActivity") ){
			if(jsonObject != null){
				String regionCode = JsonUtil.getString(jsonObject, "curRegionCode");
				jumpToUserInfoActivity(regionCode);
			}
		}else if( msgType.equals("jumpToExchangeActivity")  ) {
			if(jsonObject != null){
				String regionCode = JsonUtil.getString(jsonObject, "curRegionCode");
				jumpToExchangeActivity(regionCode);
			}
		}else if( msgType.equals("jumpToUserHomepageActivity")  ) {
			if(jsonObject != null){
				long userID=JsonUtil.getLong(jsonObject, "userID");
	    			String regionCode = JsonUtil.getString(jsonObject, "curRegionCode");
				jumpToUserHomepageActivity(userID,regionCode);
			}
		}else if( msgType.equals("jumpToApplyModeratorActivity")  ) {
			if(jsonObject != null){
				String regionCode = JsonUtil.getString(jsonObject, "curRegionCode");
				int circleID = JsonUtil.getInt(jsonObject, "circleId");
				jumpToApplyModeratorActivity(circleID,regionCode);
			}
		}else if( msgType.equals("onInitMenu")  ) {
			// Only keys present in the message change a flag; the exact string "false" hides that
			// menu item and any other value shows it. The flags live on the application object, so
			// they outlast this page.
			if(jsonObject != null){
				if(jsonObject.has("shareTab")){
					if(JsonUtil.getString(jsonObject, "shareTab").equals("false")){
						GameBoxApplication.getInstance().setHideShareTab(true);
					}else{
						GameBoxApplication.getInstance().setHideShareTab(false);
					}
				}
				
				if(jsonObject.has("refreshTab")){
					if(JsonUtil.getString(jsonObject, "refreshTab").equals("false")){
						GameBoxApplication.getInstance().setHideRefreshTab(true);
					}else{
						GameBoxApplication.getInstance().setHideRefreshTab(false);
					}
				}
				
				if (jsonObject.has("subscribeTab")){
					if (JsonUtil.getString(jsonObject, "subscribeTab").equals("false")) {
						GameBoxApplication.getInstance().setHideSubscribeTab(true);
					} else {
						GameBoxApplication.getInstance().setHideSubscribeTab(false);
					}
				}	
			}
		}
		
		
		// Only the get* branches set both values, so only they produce an immediate callback to
		// the page.
		if(resultType!=null && result!=null){
			And2JS(resultType, result);
		}
		
		return result;
	}

	/**
	 * Internal URLs are not opened directly: the login URL is loaded instead, with an encrypted
	 * post body that carries the target URL and the user's identity. Other URLs open as they are.
	 * Null or empty URLs do nothing.
	 */
	@JavascriptInterface
	public void jumpToWebActivity(String url) {
		
		if (url==null || url.equals("")){
			return;
		}
		Intent intent = new Intent(mActivity, WebActivity.class);
		if(GameBoxApplication.getInstance().isInternalUrl(url)){
			WebActivity.setPageId2("22");
			intent.putExtra("weburlkey", GameBoxApplication.getBbsLoginUrl());
			StringBuilder post = new StringBuilder();
			// The post body is "loginName|userName|url|bbsId"; the login name part is left empty
			// when the user name is empty, giving for example "|" + "|" + url + "|0" for a user
			// with no account.
			post.append(TextUtils.isEmpty(GameBoxApplication.getUserName())?"":GameBoxApplication.getLoginName());
			post.append("|");
			post.append(GameBoxApplication.getUserName());
			post.append("|");
			post.append(url);//要跳转的url
			post.append("|");
			// 0 is sent when the session is logged out or no account is loaded, otherwise the
			// account's bbs id.
			post.append(UserSession.isLoggedOut(GameBoxApplication.getInstance())?0:(GameBoxApplication.getUserAccount() != null ? GameBoxApplication.getUserAccount().getBbsId() : 0));
			try {
				// Encrypted with AES keyed by the registration id; if encryption throws, the post
				// extra is simply absent and the activity still starts.
				intent.putExtra("postcontentkey", CryptoUtil.encrypt(CipherType.AES,
	                     post.toString(), GameBoxApplication.getRegistrationId()));
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.e(TAG, "post参数加密失败");
			}
		}else{
			WebActivity.setPageId2("16");
			intent.putExtra("weburlkey", url);
		}
		mActivity.startActivity(intent);
	}

    /**
     * An empty title is replaced by a fixed default; the list screen receives appID, 0, the region
     * code and the title.
     */
    @JavascriptInterface
    public void jumpToArchivesListActivity( int  archivesType, int appID, int modelID,  String searchWords,  String topbarTitle, String regionCode){
    		if (TextUtils.isEmpty(topbarTitle)) {
    			topbarTitle = "文章";
    		}
    		MessageArchivesListActivity.launch(mActivity,  appID, 0, regionCode, topbarTitle);
    }
    
	/**
	 * The GameInfo2 passed on carries only the app id. As in most handlers below, "regioncode" is
	 * added only when non-empty, so the target screen sees no extra rather than an empty string.
	 */
	@JavascriptInterface
	public void jumpToGameInfoActivity(int appID, String regionCode) {

        GameInfo2 gameInfo2 = new GameInfo2();
        gameInfo2.setAppId(appID);
		Intent intent = new Intent(mActivity, GameInfoActivity.class);
        intent.putExtra("gameinfokey", gameInfo2);
        if (!TextUtils.isEmpty(regionCode)) {
            intent.putExtra("regioncode", regionCode);
        }
		mActivity.startActivity(intent);
	}

	@JavascriptInterface
    public void jumpToGameListActivity(int tagID, String searchWords, String topbarTitle, String regionCode) {

		Intent intent = new Intent(mActivity, GameListTabActivity.class);
		intent.putExtra("GameTagCheckedKey", tagID);
        if (!TextUtils.isEmpty(searchWords)) {
        	intent.putExtra("GameSearchWords", searchWords);
        }
        if (!TextUtils.isEmpty(regionCode)) {
        	intent.putExtra("regioncode", regionCode);
        }
        if (!TextUtils.isEmpty(topbarTitle)) {
        	intent.putExtra("TopbarTitle", topbarTitle);
        }
		mActivity.startActivity(intent);
	}
	
	/**
	 * The show-game flag is always true when a gift pack page is opened from web content.
	 */
	@JavascriptInterface
    public void jumpToGiftPackInfoActivity(long pk, String regionCode) {

	    GiftPack giftPack = new GiftPack();
	    giftPack.setGiftPackId(pk);
		Intent intent = new Intent(mActivity, GiftPackInfoActivity.class);
		intent.putExtra("GiftPackinfokey", giftPack);
		intent.putExtra("GiftPackinfoShowGamekey", true);
		if (!TextUtils.isEmpty(regionCode)) {
			intent.putExtra("regioncode", regionCode);
		}
		mActivity.startActivity(intent);
	}

	@JavascriptInterface
    public void jumpToGiftPackListActivity(int appID, int tagID, int modelID, String searchWords, String topbarTitle ,String regionCode) {

		Intent intent = new Intent(mActivity, GiftPackListActivity.class);
	    intent.putExtra("AppID", appID);
	    intent.putExtra("GiftPackTagName", tagID);
	    intent.putExtra("GiftPackModuleID", modelID);
	    if (!TextUtils.isEmpty(searchWords)) {
	    	intent.putExtra("GiftPackSearchWords", searchWords);
	    }
	    if (!TextUtils.isEmpty(regionCode)) {
	    	intent.putExtra("regioncode", regionCode);
	    }
        if (!TextUtils.isEmpty(topbarTitle)) {
        	intent.putExtra("TopbarTitle", topbarTitle);
        }
	    mActivity.startActivity(intent);
	}
	
	@JavascriptInterface
	public void jumpToGameGiftPackListActivity(int modelID ,String topbarTitle,String regionCode){
		Intent intent = new Intent(mActivity, GameGiftPackListActivity.class);
		intent.putExtra("GameGiftPackModuleID", modelID);
		if (!TextUtils.isEmpty(regionCode)) {
			intent.putExtra("regioncode", regionCode);
		}
		if (!TextUtils.isEmpty(topbarTitle)) {
			intent.putExtra("TopbarTitle", topbarTitle);
		}
		mActivity.startActivity(intent);
	}

	@JavascriptInterface
	public void jumpToTicketInfoActivity(int appID, int ticketID, int platType, String regionCode) {

		TicketInfo ticketInfo = new TicketInfo();
		ticketInfo.setAppId(appID);
		ticketInfo.setId(ticketID);
		ticketInfo.setPlatType(platType);
		Intent intent = new Intent(mActivity, TicketInfoActivity.class);
		intent.putExtra("TicketInfokey", ticketInfo);
		if (!TextUtils.isEmpty(regionCode)) {
			intent.putExtra("regioncode", regionCode);
		}
		mActivity.startActivity(intent);
	}

	@JavascriptInterface
	public void jumpToTicketListActivity(String regionCode) {
        
		Intent intent = new Intent(mActivity, TicketListActivity.class);
		if (!TextUtils.isEmpty(regionCode)) {
			intent.putExtra("regioncode", regionCode);
		}
		mActivity.startActivity(intent);
	}

	@JavascriptInterface
	public void addToDownload(int appID, int packetID, String regionCode) {

		getGameAddToDownload(appID, packetID, regionCode);
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing download manager screen forward and finishes the
	 * activities above it in the task instead of stacking a second copy.
	 */
	@JavascriptInterface
	public void jumpToDownloadActivity(int pageIndex) {

		Intent intent = new Intent(mActivity, DownloadManageActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mActivity.startActivity(intent);
	}
	
	/**
	 * Three cases: a token and a loaded account give the full profile with isLogin 1; a token
	 * without an account, or no token at all, give the same default object with isLogin 0. The
	 * logged-in object also has commentAuth, commentBindPhone, cpsAppid, signKey and possibly
	 * bindwechat, which the defaults omit, and bbsId and cpsUserID are numbers there but empty
	 * strings in the defaults, so the page must handle both shapes.
	 */
	@JavascriptInterface
	public String getUserInfo() {

		JSONObject jsonObject = null;
		if (!TextUtils.isEmpty(UserSession.getToken(GameBoxApplication.getInstance()))) {
			UserAccount userAccount = GameBoxApplication.getUserAccount();
			if (userAccount != null) {
				jsonObject = new JSONObject();
		        try {
		                jsonObject.put("isLogin", 1);
		        } catch (Exception e) {
		        }
		        try {
	                jsonObject.put("userID", userAccount.getUserId());
		        } catch (Exception e) {
		        }
		        try {
	                jsonObject.put("userName", userAccount.getUserName());
		        } catch (Exception e) {
		        }
		        try {
	                jsonObject.put("userNickName", userAccount.getNickname());
		        } catch (Exception e) {
		        }
		        try {
	        		// The avatar URL is exposed only for accounts using a custom icon; every other
	        		// icon type reports an empty string.
	        		if (userAccount.getIconType() == UserAccount.CUSTOM_ICON && userAccount.getAvatarUrl() != null) {
		                jsonObject.put("userIcon", userAccount.getAvatarUrl());
	        		} else {
		                jsonObject.put("userIcon", "");
	        		}
		        } catch (Exception e) {
		        }
		        try {
		                jsonObject.put("userPhoneNumber", userAccount.getPhone() != null ? userAccount.getPhone() : "");
		        } catch (Exception e) {
		        }
		        try {
		        		// Derived from the phone: null or empty gives 0, anything else gives 1.
		        		jsonObject.put("hasBinding", (TextUtils.isEmpty(userAccount.getPhone())) ? 0 : 1);
		        } catch (Exception e) {
		        }
		        try {
		                jsonObject.put("hasIdentified", userAccount.getCertificationState());
		        } catch (Exception e) {
		        }
		        try {
		                jsonObject.put("commentAuth", userAccount.getCertificationMode());
		        } catch (Exception e) {
		        }
		        try {
		                jsonObject.put("commentBindPhone", userAccount.getBindPhoneMode());
		        } catch (Exception e) {
		        }
				try {
	                jsonObject.put("bbsId", userAccount.getBbsId());
		        } catch (Exception e) {
		        }
				try {
	                jsonObject.put("cpsUserID", userAccount.getCpsUserId());
		        } catch (Exception e) {
		        }
				try {
					jsonObject.put("cpsUserName", userAccount.getCpsUserName());
				}  catch (Exception e) {
				}
				try {
					jsonObject.put("longtk", userAccount.getLongToken());
				} catch (Exception e) {
				}
				try {
					jsonObject.put("cpsAppid", cpsAppID);
				} catch (Exception e) {
				}
				try {
					// The signature covers six strings in this fixed order: user id, app key, user
					// name, packet id, version code, device id. Changing the order or any value
					// changes the signature the page receives.
					jsonObject.put("signKey",
	                        UserSession.sign(new String[] {Long.toString(userAccount.getUserId()), GameBoxApplication.getInstance().getAppKey(), userAccount.getUserName(),
	                                PacketConfig.getPacketId(), String.valueOf(DeviceUtils.getVersionCode(mActivity)), DeviceUtils.getDeviceId(mActivity)}));
				} catch (Exception e) {
				}
				try {
		        	// Added only when a third-party account exists; its own JSON text is parsed so
		        	// it nests as an object rather than a string.
		        	if (userAccount.getThirdPartyAccount() != null){
			                jsonObject.put("bindwechat", new JSONObject(userAccount.getThirdPartyAccount().toJson()));
		        	}
		        } catch (JSONException e) {
		        }
			} else {
				jsonObject = new JSONObject();
		        try {
		                jsonObject.put("isLogin", 0);
		        } catch (Exception e) {
		        }
		        try {
		                jsonObject.put("userID", 0);
		        } catch (Exception e) {
		        }
		        try {
		                jsonObject.put("userName", "");
		        } catch (Exception e) {
		        }
		        try {
		                jsonObject.put("userNickName", "");
		        } catch (Exception e) {
		        }
		        try {
	        		jsonObject.put("userIcon", "");
		        } catch (Exception e) {
		        }
		        try {
	                jsonObject.put("userPhoneNumber", "");
		        } catch (Exception e) {
		        }
		        try {
		        		jsonObject.put("hasBinding", 0);
		        } catch (Exception e) {
		        }
		        try {
		                jsonObject.put("hasIdentified", 0);
		        } catch (Exception e) {
		        }
				try {
	                jsonObject.put("bbsId", "");
		        } catch (Exception e) {
		        }
		        try {
	                jsonObject.put("cpsUserID", "");
		        } catch (Exception e) {
		        }
				try {
					jsonObject.put("cpsUserName", "");
				}  catch (Exception e) {
				}
				try {
					jsonObject.put("longtk", "");
				} catch (Exception e) {
				}
			}
		} else {
			jsonObject = new JSONObject();
	        try {
	                jsonObject.put("isLogin", 0);
	        } catch (Exception e) {
	        }
	        try {
	                jsonObject.put("userID", 0);
	        } catch (Exception e) {
	        }
	        try {
	                jsonObject.put("userName", "");
	        } catch (Exception e) {
	        }
	        try {
	                jsonObject.put("userNickName", "");
	        } catch (Exception e) {
	        }
	        try {
        		jsonObject.put("userIcon", "");
	        } catch (Exception e) {
	        }
	        try {
                jsonObject.put("userPhoneNumber", "");
	        } catch (Exception e) {
	        }
	        try {
	        		jsonObject.put("hasBinding", 0);
	        } catch (Exception e) {
	        }
	        try {
	                jsonObject.put("hasIdentified", 0);
	        } catch (Exception e) {
	        }
			try {
                jsonObject.put("bbsId", "");
	        } catch (Exception e) {
	        }
	        try {
                jsonObject.put("cpsUserID", "");
	        } catch (Exception e) {
	        }
			try {
				jsonObject.put("cpsUserName", "");
			}  catch (Exception e) {
			}
			try {
				jsonObject.put("longtk", "");
			} catch (Exception e) {
			}
		}
		
		return jsonObject.toString();
	}
	
	/**
	 * The version code is sent as a string, not a number.
	 */
	@JavascriptInterface
	public String getPackageInfo() {
		
		JSONObject jsonObject = new JSONObject();
        try {
                jsonObject.put("packageVersion", String.valueOf(DeviceUtils.getVersionCode(mActivity)));
        } catch (Exception e) {
        }
		try {
            jsonObject.put("packageId", PacketConfig.getPacketId());
        } catch (Exception e) {
        }
		try {
            jsonObject.put("packageName", mActivity.getPackageName());
        } catch (Exception e) {
        }
		
		return jsonObject.toString();
	}
	
	/**
	 * One object per installed game reported by the application; with none installed the result is
	 * "[]".
	 */
	@JavascriptInterface
	public String getGameInstalledList() {
		JSONArray jsonArray = new JSONArray();
		for( PackageQuery installedPacket: GameBoxApplication.getInstance().getInstalledGames()){
			JSONObject jsonObject = new JSONObject();
			try {
		            jsonObject.put("packageVersion", installedPacket.gameVer);
		    } catch (Exception e) {
		    }
			try {
                jsonObject.put("packageId", installedPacket.packetId);
		    } catch (Exception e) {
		    }
			try {
                jsonObject.put("packageName", installedPacket.packageName);
		    } catch (Exception e) {
		    }
			jsonArray.put(jsonObject);
		}
		
		return jsonArray.toString();
	}
	
	/**
	 * Each field has its own try, so a device query that throws only drops that key from the
	 * result.
	 */
	@JavascriptInterface
	public String getDeviceInfo() {
		
		JSONObject jsonObject = new JSONObject();
        try {
                jsonObject.put("deviceNumber", DeviceUtils.getDeviceId(mActivity));
        } catch (Exception e) {
        }
		try {
            jsonObject.put("deviceMuf", DeviceUtils.getManufacturer());
        } catch (Exception e) {
        }
		try {
            jsonObject.put("deviceType", DeviceUtils.getModel());
        } catch (Exception e) {
        }
		try {
            jsonObject.put("deviceNetwork", DeviceUtils.getNetworkName(mActivity));
        } catch (Exception e) {
        }
		try {
            jsonObject.put("deviceSystemID", DeviceUtils.getAndroidId(mActivity));
        } catch (Exception e) {
        }
		try {
			jsonObject.put("deviceEmulator", GameBoxApplication.getInstance().isEmulator(mActivity));
		} catch (Exception e) {
		}
		
		return jsonObject.toString();
	}
	
	/**
	 * Falls back to the application context when the activity is null or finishing, so the launch
	 * still has a Context.
	 */
	@JavascriptInterface
	public void launchApp(String packageName) {
		PackageUtils.launchApp( mActivity != null && !mActivity.isFinishing() ? mActivity : GameBoxApplication.getInstance(), packageName);
	}
	
	@JavascriptInterface
	public void jumpToWalletActivity(String regionCode) {
    
        Intent intent = new Intent(mActivity, WalletInfoActivity.class);
        if (!TextUtils.isEmpty(regionCode)) {
                intent.putExtra("regioncode", regionCode);
        }
        mActivity.startActivity(intent);
	}
    
    @JavascriptInterface
    public void jumpToPaySelectionActivity(String extend, String regionCode) {
		Intent intent = new Intent(mActivity, ChooseAmountActivity.class);
		intent.putExtra("paymentextendkey", extend);
		if (!TextUtils.isEmpty(regionCode)) {
            intent.putExtra("regioncode", regionCode);
        }
		mActivity.startActivity(intent);
	}
    
	@JavascriptInterface
	public void jumpToPaymentActivity(int actID, int bill, int billType, String extend, String regionCode) {
    	
		// The application-wide pending flag is set before the payment screen starts, so it is
		// already set while that screen runs.
		GameBoxApplication.getInstance().setPayPending(true);
    	Intent intent = new Intent(mActivity, OutsidePaymentActivity.class);
    	intent.putExtra("paymentbillkey", bill);
    	intent.putExtra("paymentactidkey", actID);
    	intent.putExtra("paymenttypekey", billType);
    	intent.putExtra("paymentextendkey", extend);
        if (!TextUtils.isEmpty(regionCode)) {
            intent.putExtra("regioncode", regionCode);
        }
		mActivity.startActivity(intent);
	}
    
    @JavascriptInterface
    public void jumpToLoginActivity(String regionCode) {
    	
    	// Like the payment handler, sets its pending flag before starting the screen; registration
    	// and phone binding below do the same with their own flags.
    	GameBoxApplication.getInstance().setLoginPending(true);
    	Intent intent = new Intent(mActivity, LoginActivity.class);
        if (!TextUtils.isEmpty(regionCode)) {
                intent.putExtra("regioncode", regionCode);
        }
        mActivity.startActivity(intent);
	}
    
    @JavascriptInterface
    public void jumpToRegisterActivity(String regionCode) {
    	
    	GameBoxApplication.getInstance().setRegisterPending(true);
    	Intent intent = new Intent(mActivity, PhoneRegisterActivity.class);
        if (!TextUtils.isEmpty(regionCode)) {
                intent.putExtra("regioncode", regionCode);
        }
        mActivity.startActivity(intent);
	}
    
	/**
	 * Only logged-in users are sent to phone binding; when logged out nothing happens and the page
	 * gets no reply.
	 */
	@JavascriptInterface
	public void jumpToBindingPhoneActivity(String regionCode) {
			
		if (!UserSession.isLoggedOut(GameBoxApplication.getInstance())) {
			GameBoxApplication.getInstance().setPhoneBindingPending(true);
			Intent intent = new Intent(mActivity, BindingPhoneActivity.class);
			intent.putExtra("jumpFlag", true);
	        if (!TextUtils.isEmpty(regionCode)) {
	                intent.putExtra("regioncode", regionCode);
	        }
			mActivity.startActivity(intent);
		} 
	}

	/**
	 * Each share callback switches to the UI thread, shows a toast and replies "retFromShare" with
	 * status 1 for success, 0 for failure and 2 for cancel, together with the channel from
	 * getShareResume.
	 */
	@JavascriptInterface
	public void jumpToShareBoardActivity(ShareInfo shareInfo) {
        new ShareHelper(mActivity).share(shareInfo, new ShareHelper.ShareCallback() {
            
            @Override
            public void onSuccess(final ShareHelper.ShareResult result) {

                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        GameBoxApplication.showToast("分享成功");
                        And2JS("retFromShare", getShareResume(result, 1));
                    }
                });
            }
            
            @Override
            public void onFailture(final ShareHelper.ShareResult result, String reason) {
            	
            	mActivity.runOnUiThread(new Runnable() {
            		
					@Override
					public void run() {
						
            			GameBoxApplication.showToast("分享失败");
            			And2JS("retFromShare", getShareResume(result, 0));
					}
				});
            }
            
            @Override
            public void onCancle(final ShareHelper.ShareResult result) {
            	
            	mActivity.runOnUiThread(new Runnable() {
            		
					@Override
					public void run() {
						
		                GameBoxApplication.showToast("取消分享");
		                And2JS("retFromShare", getShareResume(result, 2));
					}
				});
            }
        });
	}
	
	@JavascriptInterface
	public void jumpToIdentityPageActivity(String regionCode) {
		
		Intent intent = new Intent(mActivity, UserInfoSetPrivateActivity.class);
		if (!TextUtils.isEmpty(regionCode)) {
            intent.putExtra("regioncode", regionCode);
    }
		mActivity.startActivity(intent);
	}
	
	/**
	 * Sends exactly one "retFromGetTopicInfo" per call: topic details on a JSON success, and the
	 * same keys with empty or zero values when the success payload is not JSON or the request
	 * fails.
	 */
	@JavascriptInterface
	public void getTopicInfo(final int topicid, String regionCode) {
		
		Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("topicid", "" + topicid);
        HttpClient.request(mActivity, ApiUrls.TOPIC_INFO, parameters, new ResponseCallback() {
        		@Override
            public void onSuccess(Object obj, String message) {
                JSONObject jsonObject = new JSONObject();
                if (obj instanceof JSONObject) {
                	FollowedUser topic = new FollowedUser((JSONObject)obj);
                	boolean isSubscribed = false;
                	List<FollowedUser> foucsedTopics = FollowManager.followedTopics;
            			// A topic counts as subscribed only when an entry in the followed list
            			// matches both its id and its app id; an empty or null list means not
            			// subscribed.
            			if (foucsedTopics!=null && FollowManager.followedTopics.size()>0){
                		for (FollowedUser focusedTopic : FollowManager.followedTopics) {
    		    		   if (focusedTopic.getId() == topic.getId()
    		    	           && focusedTopic.getAppId() == topic.getAppId()){
                			   isSubscribed = true;
                		   }
                	   }
            			}
                	try {
                        jsonObject.put("topicno", topic.getTopicNo());
                    } catch (Exception e) {
                    }
                    try {
                        jsonObject.put("name", topic.getName());
                    } catch (Exception e) {
                    }
                    try {
                        jsonObject.put("icon", topic.getIcon());
                    } catch (Exception e) {
                    }
                    try {
                        jsonObject.put("isSubscribed", isSubscribed ? 1 : 0);
                    } catch (Exception e) {
                    }
                    try {
                        jsonObject.put("iscancel", topic.canUnfollow() ? 1 : 0);
                    } catch (Exception e) {
                    }
                    try {
                        jsonObject.put("appid", topic.getAppId());
                    } catch (Exception e) {
                    }
                    try {
                        jsonObject.put("remark", topic.getRemark());
                    } catch (Exception e) {
                    }
                } else {
                	try {
                        jsonObject.put("topicno", "");
                    } catch (Exception e) {
                    }
                    try {
                        jsonObject.put("name", "");
                    } catch (Exception e) {
                    }
                    try {
                        jsonObject.put("icon", "");
                    } catch (Exception e) {
                    }
                    try {
                        jsonObject.put("isSubscribed", 0);
                    } catch (Exception e) {
                    }
                    try {
                        jsonObject.put("iscancel", 0);
                    } catch (Exception e) {
                    }
                    try {
                        jsonObject.put("appid", 0);
                    } catch (Exception e) {
                    }
                    try {
                        jsonObject.put("remark", "");
                    } catch (Exception e) {
                    }
                }
                And2JS("retFromGetTopicInfo", jsonObject.toString());
            }

            @Override
            public void onFailure(int statusCode, boolean isError, int reason, String message) {
                LogUtil.e(TAG, message);
                if (isError) {
                	GameBoxApplication.showToast(message);
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("topicno", "");
                } catch (Exception e) {
                }
                try {
                    jsonObject.put("name", "");
                } catch (Exception e) {
                }
                try {
                    jsonObject.put("icon", "");
                } catch (Exception e) {
                }
                try {
                    jsonObject.put("isSubscribed", 0);
                } catch (Exception e) {
                }
                try {
                    jsonObject.put("iscancel", 0);
                } catch (Exception e) {
                }
                try {
                    jsonObject.put("appid", 0);
                } catch (Exception e) {
                }
                try {
                    jsonObject.put("remark","");
                } catch (Exception e) {
                }
                And2JS("retFromGetTopicInfo", jsonObject.toString());
            }
        });
	}

	@JavascriptInterface
	public void jumpToTopicActivity(int topicId, String regionCode) {

		MessageDetailActivity.launch(mActivity, topicId);
	}
	
	/**
	 * Opens the introduction screen only after a successful JSON response; on failure only an
	 * error toast may appear and the page gets no reply.
	 */
	@JavascriptInterface
	public void jumpToTopicIntroActivity(int topicId, String regionCode) {
		
		Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("topicid", topicId+"");
        HttpClient.request(mActivity, ApiUrls.TOPIC_INFO, parameters, new ResponseCallback() {
            @Override
            public void onSuccess(Object obj, String message) {
                if (obj instanceof JSONObject) {
                	FollowedUser topic = new FollowedUser((JSONObject)obj);
                	MessageIntroduceActivity.start(mActivity, topic);
                }
            }
            @Override
            public void onFailure(int statusCode, boolean isError, int reason, String message) {
                LogUtil.e(TAG, message);
                if (isError) {
                	GameBoxApplication.showToast(message);
                }
            }
        });
	}
	
	/**
	 * Holds the most recent mobile-data warning dialog; each playVideo call on a non-wifi network
	 * replaces it.
	 */
	private UniversalTwoHorBtnDialog wifiDialog;
	
	@JavascriptInterface
	public void playVideo(String title, final  String url, final String regionCode) {
		
		// Network type 0 only shows a toast, type 1 opens the player directly, and any other type
		// asks for confirmation first in a dialog built on the UI thread. An empty URL does
		// nothing but log.
		if(!TextUtils.isEmpty(url)){
			// network type 0: no network, 1: wifi
			if (HttpHelper.getNetworkType(mActivity) == 0) {
				if (HttpHelper.getNetworkType(mActivity)== 0) {
					GameBoxApplication.showToast("网络不可用，请检查网络设置！");
				}
			} else if (HttpHelper.getNetworkType(mActivity) == 1) {
				Intent intent = new Intent();
				intent.putExtra("videourl", url);
				intent.putExtra("videotitle", title);
				intent.setClass(mActivity, GameVideoPlayActivity.class);
				intent.putExtra("regioncode", regionCode);
				mActivity.startActivity(intent);
			} else {
				
				mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
				wifiDialog = null;
				
				wifiDialog = new UniversalTwoHorBtnDialog(mActivity, "提示","您处于非WIFI环境，请注意数据流量消耗。", "继续播放", "取消",
						new UniversalTwoHorBtnDialog.TwoButtonDialogListener() {

							@Override
							public void onDialogRightButtonClick(
									UniversalTwoHorBtnDialog twoButtonDialog,
									View clickedButton) {
								
								Intent intent = new Intent();
								intent.putExtra("videourl", url);
								intent.putExtra("videotitle", title);
								intent.setClass(mActivity, GameVideoPlayActivity.class);
								intent.putExtra("regioncode", regionCode);
								mActivity.startActivity(intent);
								
								if (twoButtonDialog != null  && twoButtonDialog.isShowing()) {
									twoButtonDialog.dismiss();
								}
							}
							
							@Override
							public void onDialogLeftButtonClick(
									UniversalTwoHorBtnDialog twoButtonDialog,
									View clickedButton) {

								if (twoButtonDialog != null  && twoButtonDialog.isShowing()) {
									twoButtonDialog.dismiss();
								}
							}
						});
				wifiDialog.show();
				}
				});
			}
			// The report is sent for every non-empty URL, whichever branch ran, including when
			// there is no network or the user later cancels the dialog.
			VideoReporter.report(mActivity, 0, url, title, 9);
					
		}else{
			LogUtil.i(TAG, "video url is null---");
		}
	}
	
	/**
	 * Runs on the UI thread. When logged out it shows a toast, opens login and sends no reply.
	 * Otherwise it sends exactly one "retFromSubscribeTopic": at once with isSubscribed 1 when the
	 * topic is already followed, or after the follow request finishes.
	 */
	@JavascriptInterface
	public void subscribeTopic(final int topicId, final String position, final String regionCode) {
		
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				if (UserSession.isLoggedOut(mActivity)) {
					GameBoxApplication.showToast(R.string.tips_please_login);
					LoginActivity.start(mActivity,regionCode);
				} else {
					boolean isSubscribed = false;
					List<FollowedUser> foucsedTopics = FollowManager.followedTopics;
					if (foucsedTopics!=null && FollowManager.followedTopics.size()>0){
						for (FollowedUser focusedTopic : FollowManager.followedTopics){
							// Unlike getTopicInfo, only the topic id is compared here; the app id
							// is ignored.
							if (focusedTopic.getId()==topicId){
								isSubscribed = true;
							}
						}
					}
				
					if(!isSubscribed){
						// The topic is followed with app id 0 and the page's position string.
						FollowManager.follow(mActivity, topicId, 0, position, new FollowCallback() {
							@Override
							public void onFailure() {
								jsonCallback();
							}
							
							@Override
							public void onSuccess() {
								jsonCallback();
							}
							
							// Shared by success and failure: it re-reads the followed list, so the
							// reply reports the list's state after the request, not which callback
							// ran.
							private void jsonCallback (){
								boolean isSubscribed = false;
								List<FollowedUser> foucsedTopics = FollowManager.followedTopics;
								if (foucsedTopics!=null && FollowManager.followedTopics.size()>0){
									for (FollowedUser focusedTopic : FollowManager.followedTopics){
										if (focusedTopic.getId()==topicId){
											isSubscribed = true;
										}
									}
								}
								JSONObject jsonObject = new JSONObject();
				                try {
				                        jsonObject.put("topicid", topicId);
				                } catch (Exception e) {
				                }
				                try {
					            	jsonObject.put("isSubscribed", isSubscribed ? 1:0);
					            } catch (Exception e) {
					            }
				                And2JS("retFromSubscribeTopic", jsonObject.toString());
							}
						});
					}else{
						JSONObject jsonObject = new JSONObject();
						try {
		                        jsonObject.put("topicid", topicId);
		                } catch (Exception e) {
		                }
		                try {
			            	jsonObject.put("isSubscribed", isSubscribed? 1:0);
			            } catch (Exception e) {
			            }
		                And2JS("retFromSubscribeTopic", jsonObject.toString());
					}				
				}
						
			}
		}); 
		
	}
	
	/**
	 * Mirrors subscribeTopic: logged-out users get login and no reply; otherwise exactly one
	 * "retFromCancleTopic" is sent, at once with isSubscribed 0 when the topic is not followed, or
	 * after the unfollow request using the re-read followed list. The page must listen for that
	 * exact spelling.
	 */
	@JavascriptInterface
	public void cancelTopic(final int topicId, String regionCode) {

		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (UserSession.isLoggedOut(mActivity)) {
					GameBoxApplication.showToast(R.string.tips_please_login);
					LoginActivity.start(mActivity,regionCode); 
				} else {
					
					boolean isSubscribed = false;
					List<FollowedUser> foucsedTopics = FollowManager.followedTopics;
					if (foucsedTopics!=null && FollowManager.followedTopics.size()>0){
						for (FollowedUser focusedTopic : FollowManager.followedTopics){
							if (focusedTopic.getId()==topicId){
								isSubscribed = true;
							}
						}
					}
				
					if(isSubscribed){
						FollowManager.unfollow(mActivity, topicId, 0, new FollowCallback() {
							
							@Override
							public void onFailure() {
								jsonCallback();	
							}
							
							@Override
							public void onSuccess() {
								jsonCallback();	
							}
							
							private void jsonCallback (){
								boolean isSubscribed = false;
								List<FollowedUser> foucsedTopics = FollowManager.followedTopics;
								if (foucsedTopics!=null && FollowManager.followedTopics.size()>0){
									for (FollowedUser focusedTopic : FollowManager.followedTopics){
										if (focusedTopic.getId()==topicId){
											isSubscribed = true;
										}
									}
								}
								JSONObject jsonObject = new JSONObject();
				                try {
				                        jsonObject.put("topicid", topicId);
				                } catch (Exception e) {
				                }
				                try {
					            	jsonObject.put("isSubscribed", isSubscribed ? 1:0);
					            } catch (Exception e) {
					            }
				                And2JS("retFromCancleTopic", jsonObject.toString());								
							}
						});
					}else{
						JSONObject jsonObject = new JSONObject();
						try {
		                        jsonObject.put("topicid", topicId);
		                } catch (Exception e) {
		                }
		                try {
			            	jsonObject.put("isSubscribed", isSubscribed? 1:0);
			            } catch (Exception e) {
			            }
		                And2JS("retFromCancleTopic", jsonObject.toString());
					}			
				}	
			}
		});  
	}
	
	/**
	 * Only an update whose status equals 3 opens the dialog; a missing update or any other status
	 * does nothing, and the page gets no reply either way.
	 */
	@JavascriptInterface
	public void checkInviteUpdate() {

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				UpdateInfo updateInfo = GameBoxApplication.getInstance().getUpdateInfo();
				if (updateInfo != null) {
					
					int techainchecktype = updateInfo.getStatus();
					if(techainchecktype == 3){
						new UpdateDialog(mActivity,
														updateInfo, false, null).show();
					}
				}
			}
		});
	}

	/**
	 * An empty label becomes a fixed default and a null text becomes an empty string, so the copy
	 * always receives non-null values; the toast appears only when one is supplied.
	 */
	@JavascriptInterface
	public void clipText(final String label_, final String text_,
			final String toast_) {
		
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				
				String label = label_;
				if (TextUtils.isEmpty(label)) {
					label = "ewlabel";
				}
				String text = text_;
				if (text == null) {
					text = "";
				}
				StringUtils.copyToClipboard(mActivity, label, text);
				if (!TextUtils.isEmpty(toast_)) {
					GameBoxApplication.showToast(toast_);
				}
				
			}
		});
		
	}
	
	/**
	 * Each path sends exactly one "retFromReserve": 0 with a login prompt when logged out or no
	 * account is loaded, 0 and the phone-binding screen when the account has no phone, or 1 or 0
	 * after the reserve request.
	 */
	@JavascriptInterface
	public void doReserve(final int appid, String regionCode) {
		
		UserAccount userAccount = GameBoxApplication.getUserAccount();
		if (!UserSession.isLoggedOut(mActivity) && (userAccount != null )) {
			if (userAccount.getPhone() != null && !TextUtils.isEmpty(userAccount.getPhone())) {
				Map<String, String> parameters = new HashMap<String, String>();
		        parameters.put("regioncode", regionCode);
	            parameters.put("appid", Integer.toString(appid));
	            // Reserve requests are sent with type "2", the app id and the region code as
	            // given.
	            parameters.put("type", "2");
	            HttpClient.request(mActivity, ApiUrls.RESERVE, parameters, new ResponseCallback() {
	                
	                @Override
	                public void onSuccess(Object obj, String message) {
	                		
	                			// The reply and the status notification are posted before the
	                			// response body is examined, so the page hears of success even
	                			// when the body is not JSON.
	                			mActivity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										And2JS("retFromReserve", getReserveResume(1));
										StatusListener.notifyStatusChanged(mActivity, appid);
									}
								});
								
	                    if (obj instanceof JSONObject){
	                    		
	                    		// When the response carries no operate object the id stays 0 and
	                    		// the follow request is still made, with source "100"; its outcome
	                    		// is not reported to the page.
	                    		OperateModel operateModel = new OperateModel((JSONObject) obj);
	                    		int operateID = 0;
	                    		if (operateModel.getOperate() != null) {
	                    			operateID = operateModel.getOperate().getId();
	                    		}
	                    		FollowManager.follow(mActivity, operateID, appid, "100", new FollowCallback() {
	                				
	                					@Override
	                					public void onFailure() {
	                					}
	                					
	                					@Override
	                					public void onSuccess() {
	                						
	                					}
	                				});
	                    }
	                }

	                @Override
	                public void onFailure(int statusCode, boolean isError, int reason, String message) {
	                		
		            mActivity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								And2JS("retFromReserve", getReserveResume(0));
							}
						});
		           
	                    LogUtil.e(TAG, message);
	                    if (isError) {
	                    	GameBoxApplication.showToast(message);
	                    }
	                }
	            });
			} else {
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						And2JS("retFromReserve", getReserveResume(0));
					}
				});							
				Intent intent = new Intent(mActivity, BindingPhoneActivity.class);
				intent.putExtra("jumpFlag", true);
				intent.putExtra("regioncode", regionCode);
				mActivity.startActivity(intent);
			}
		} else {
			GameBoxApplication.showToast(R.string.tips_please_login);
			LoginActivity.start(mActivity,regionCode);
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					And2JS("retFromReserve", getReserveResume(0));
				}
			});
		}
		
	}
	
	/**
	 * A missing appIds becomes "" and an empty region becomes "0". The page can get three shapes
	 * of "retFromCheckReserve": the server's JSON object as it is, {"subappids":""} for a non-JSON
	 * success, or an empty string on failure.
	 */
	@JavascriptInterface
	public void checkReserve(String appIds, String regionCode) {
		Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("appids", appIds==null?"":appIds);
        parameters.put("regioncode", TextUtils.isEmpty(regionCode)?"0":regionCode);
        HttpClient.request(mActivity, ApiUrls.CHECK_RESERVE, parameters, new ResponseCallback() {
            @Override
            public void onSuccess(final Object obj, String message) {
                    if (obj instanceof JSONObject) {
                    	mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								And2JS("retFromCheckReserve", obj.toString());
							}
						});
                    } else {
                    	mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								JSONObject jsonObject = new JSONObject();
		                        try {
		                                jsonObject.put("subappids", "");
		                        } catch (Exception e) {
		                        }
		                        And2JS("retFromCheckReserve", jsonObject.toString());
							}
						});
                    }
            }
            @Override
            public void onFailure(int statusCode, boolean isError, int reason, String message) {
                LogUtil.e(TAG, message);
                mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						And2JS("retFromCheckReserve", "");
					}
				});
            }
        });
	}
	
	/**
	 * Uses the share info a host activity stored from an earlier "webShareInfo" message; without
	 * one the screen starts through the overload that takes no share info. Both calls pass request
	 * code 1001.
	 */
	@JavascriptInterface
	public void jumpToOperateResultActivity(int appid, OperateModel.OperateResult result, String regionCode){

		ShareInfo shareInfo = null;
		if(mActivity instanceof ShareInfoHost){
			 shareInfo = ((ShareInfoHost) mActivity).getShareInfo();
		}
		if(shareInfo == null){
			PublicOperateResultActivity.start(mActivity, appid, result, regionCode , 1001);
		} else {
			PublicOperateResultActivity.start(mActivity, appid, result, shareInfo, regionCode, 1001);
		}
	}
	
	@JavascriptInterface
	public void jumpToDynamicInfoActivity(int dynId, String regionCode){
		DynamicInfoActivity.launch(mActivity, dynId, regionCode);
	}
	
	@JavascriptInterface
	public void jumpToBindWechatActivity(String regionCode) {
	    BindWechatActivity.start(mActivity , regionCode);
	}
	
	@JavascriptInterface
	public void jumpToEssayInfoActivity(int articleId, String regionCode){
		// Ids of 0 or less, such as a missing articleId read as 0, open nothing.
		if (articleId > 0) {
			
			EssayInfoActivity.openById(mActivity, articleId , regionCode);
		}
	}
	
	@JavascriptInterface
	public void jumpToWeekMonthCardTabActivity(String regionCode){
		WeekMonthCardTabActivity.startWithBenefit(mActivity,0,regionCode);
	}
	
	@JavascriptInterface
	public void jumpToVipCenterActivity(String regionCode){
		VipCenterActivity.start(mActivity,regionCode);
	}
	@JavascriptInterface
	public void jumpToVipPrivilegeActivity(String regionCode){
		VipPrivilegeActivity.start(mActivity,regionCode);
	}
	
	@JavascriptInterface
	public void openTicketGameChoiceDialog(final int supportType, final String regionCode){
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new TicketGameChoiceDialog(mActivity, supportType, regionCode).show();
			}
		});
	}
	
	@JavascriptInterface
	public void jumpToMainTab(int index){
		BaseActivity.finishToMainTab(index);
	}
	
	@JavascriptInterface
	public void jumpToEssayEditActivity(String regionCode){
		EssayEditActivity.startWithRegion(mActivity, regionCode);
	}
	
	@JavascriptInterface
	public void jumpToGameInfoActivityComment(int appID, String regionCode) {

        GameInfo2 gameInfo2 = new GameInfo2();
        gameInfo2.setAppId(appID);
		Intent intent = new Intent(mActivity, GameInfoActivity.class);
        intent.putExtra("index", 1);
        intent.putExtra("gameinfokey", gameInfo2);
        if (!TextUtils.isEmpty(regionCode)) {
            intent.putExtra("regioncode", regionCode);
        }
		mActivity.startActivity(intent);
	}
	
	@JavascriptInterface
	public void jumpToGameCircleInfoActivity(int pk, String regionCode){
		GameCircleInfoActivity.startById(mActivity, pk, regionCode);
	}
	
	@JavascriptInterface
	public void jumpToUserInfoActivity(String regionCode){
        Intent intent=new Intent(mActivity,UserInfoActivity.class);
        // Unlike the other handlers, the region code is put even when null or empty.
        intent.putExtra("regioncode", regionCode);
        mActivity.startActivity(intent);
	}
	
	@JavascriptInterface
	public void jumpToExchangeActivity(String regionCode){
        ExchangeActivity.start(mActivity,regionCode, 2);
	}
	@JavascriptInterface
	public void jumpToUserHomepageActivity(long userID, String regionCode){
        UserHomepageActivity.launch(mActivity,userID, regionCode);
	}
	
	@JavascriptInterface
	public void jumpToApplyModeratorActivity(int circleID,String regionCode){
		// A positive id opens the form for that circle; 0 or less, including a missing key, opens
		// the general form.
		if (circleID>0){
			ApplyModeratorActivity.launchWithCircle(mActivity,circleID, regionCode);
		}else {
			ApplyModeratorActivity.launch(mActivity,regionCode);
		}
	}

	@JavascriptInterface
    public void viewImages(List<String> images, int position) {

        Intent intent = new Intent(mActivity, PhotoActivity.class);
        // The list is cast to ArrayList, so callers must pass one; JS2And builds it as an
        // ArrayList.
        intent.putStringArrayListExtra("photo", (ArrayList<String>) images);
        intent.putExtra("position", position);
        mActivity.startActivity(intent);
	}
	
	@JavascriptInterface
	public void closeWindow(){
		// The two base activity types are checked in this order and close through their own
		// closePage; any other activity is simply finished.
		if (mActivity instanceof com.cw.gamebox.ui.base.BaseActivity.SlideBaseActivity){
			((com.cw.gamebox.ui.base.BaseActivity.SlideBaseActivity)mActivity).closePage();
		}else if (mActivity instanceof com.cw.gamebox.ui.base.BaseActivity.FragmentActivity){
			((com.cw.gamebox.ui.base.BaseActivity.FragmentActivity)mActivity).closePage();
		}else{
			mActivity.finish();
		}
	}
	
	/**
	 * Asks the server for download info; an empty region is sent as "0" and the download URL as an
	 * empty string. A successful start is not replied to directly: the page learns of it through
	 * the listener's taskAdded events, while every rejected case sends taskAdded with status -1.
	 */
	private void getGameAddToDownload(final int appid, int packetid, String regionCode) {
		Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("regioncode", TextUtils.isEmpty(regionCode)?"0":regionCode);
        parameters.put("appid", Integer.toString(appid));
        parameters.put("gamepacketid", Integer.toString(packetid));
        parameters.put("downloadurl", "");
        HttpClient.request(mActivity, ApiUrls.GAME_DOWNLOAD_INFO, parameters, new ResponseCallback() {
            @Override
            public void onSuccess(Object obj, String message) {
                    if (obj instanceof JSONObject) {
                            GameInfo2 gameInfo = new GameInfo2((JSONObject)obj);
                            // When the installed version equals the server's version the page gets
                            // status -1 and nothing is downloaded. Any exception while reading or
                            // comparing the installed version is ignored and the download path
                            // continues.
                            if (!TextUtils.isEmpty(gameInfo.getPackageName())) {
                                try {
                                    String installedVersionName = PackageUtils.getPackageInfo(
                                            mActivity, gameInfo.getPackageName(), 0).versionName;
                                    GameActionHelper.VersionComparison compareResult = GameActionHelper.compareVersion(
                                            installedVersionName, gameInfo.getVersionName());
                                    if (compareResult.equals(
                                            GameActionHelper.VersionComparison.EQUAL)) {
                                        taskAdded(appid, TASK_STATUS_ADDED_FALSE, 0);
                                        return;
                                    }
                                } catch (Exception e) {
                                }
                            }
                            // A response without an app id is reported as -1; otherwise the
                            // download list is scanned for a task with the same app id.
                            if (gameInfo.getAppId() != 0) {
		                    		DownloadTask task = null;
		                    		boolean isExist = false;
		                    		for (DownloadItem item : DownloadManager.getInstance().getDownloadItems()) {
                                    task = item.getTask();
                                    if (task.getAppId() == gameInfo.getAppId()) {
                                        isExist = true;
                                        break;
                                    }
                                }
                                // An existing task is acted on again only when it is interrupted;
                                // an active existing task leads to no action and no reply from
                                // here. A game with no existing task is passed to
                                // GameActionHelper.
                                if (isExist) {
                                    if (task.isInterrupted()) {
                                        GameActionHelper.handleAction(mActivity,
                                                gameInfo,
                                                1, 0, 0 , message);
                                    }
                                } else {
                                    GameActionHelper.handleAction(mActivity,
                                            gameInfo,
                                            1, 0, 0, message);
                                }
                            } else {
                                taskAdded(appid, TASK_STATUS_ADDED_FALSE, 0);
                            }
                    } else {
                        taskAdded(appid, TASK_STATUS_ADDED_FALSE, 0);
                    }
            }
            @Override
            public void onFailure(int statusCode, boolean isError, int reason, String message) {
                LogUtil.e(TAG, message);
                taskAdded(appid, TASK_STATUS_ADDED_FALSE, 0);
                if (isError) {
                	GameBoxApplication.showToast(message);
                }
            }
        });
	}
	
	/**
	 * Every URL the WebView asks about is handed to an external ACTION_VIEW intent in a new task,
	 * and returning true stops the WebView from loading it itself, so links clicked in the page
	 * leave this WebView.
	 */
	@Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mActivity.startActivity(intent);
		
		return true;
    }
	
	@Override
	public void onPageFinished(WebView view, String url) {
		
		// JavaScript is switched on again at page start, page finish and load error, so the bridge
		// stays usable whatever the settings were before.
		view.getSettings().setJavaScriptEnabled(true);
		super.onPageFinished(view, url);
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		
		view.getSettings().setJavaScriptEnabled(true);
		super.onPageStarted(view, url, favicon);
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		
		view.getSettings().setJavaScriptEnabled(true);
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Pages with certificate errors are cancelled without asking the user.
        handler.cancel();
    }
	
	/**
	 * Maps the share channel to a fixed name, with "unknown" for any other channel; for example
	 * wxfriend with status 1 gives {"ShareChannel":"wxfriend","ShareStatus":1}.
	 */
	public static String getShareResume(ShareHelper.ShareResult result, int status) {
		
		JSONObject jsonObject = new JSONObject();
		String channel = "unknown" ;
		switch (result) {
		case qqfriend:
			channel = "qqfriend" ;
			break;

		case qqzone:
			channel = "qqzone" ;
			break;
			
		case wxcircle:
			channel = "wxcircle" ;
			break;

		case wxfriend:
			channel = "wxfriend" ;
			break;
			
		default:
			break;
		}
        
        try {
                jsonObject.put("ShareChannel", channel);
        } catch (Exception e) {
        }
		try {
                jsonObject.put("ShareStatus", status);
        } catch (Exception e) {
        }
		
		return jsonObject.toString();
	}
	
	/**
	 * For example status 0 gives {"reserveStatus":0}, the value sent for every unsuccessful
	 * reserve.
	 */
	public static String getReserveResume(int status) {

		JSONObject jsonObject = new JSONObject();
		try {
	                jsonObject.put("reserveStatus", status);
	        } catch (Exception e) {
	        }
		
		return jsonObject.toString();
	}
	
}
